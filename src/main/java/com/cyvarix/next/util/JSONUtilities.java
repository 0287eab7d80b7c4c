/*
 * Reads typed values out of org.json objects and arrays without letting JSONException escape. The
 * scalar getters return the caller's default when the object or key is null, the key is empty or
 * the key is absent. When the key exists but cannot be converted, they return the fixed class
 * default (empty string, -1 or false) instead. The object and array getters return null when the
 * value is missing or cannot be read. The timestamp getter reads the value as a string and passes
 * it to TimeUtilities, turning a TimeFormatException into -1.
 */
package com.cyvarix.next.util;

import android.util.TimeFormatException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JSONUtilities {

    /**
     * These fields are package-visible and not final, so any class in this package can change
     * these fallbacks for every caller.
     */
    static String DEFAULT_DEFAULT_STRING_VALUE = "";
    static int DEFAULT_DEFAULT_INT_VALUE = -1;
    /**
     * This is declared as an int and widens to -1L when passed to the long getters.
     */
    static int DEFAULT_DEFAULT_LONG_VALUE = -1;
    static boolean DEFAULT_DEFAULT_BOOLEAN_VALUE = false;
    /**
     * This is declared as an int and becomes -1.0 when passed as a double.
     */
    static int DEFAULT_DEFAULT_DOUBLE_VALUE = -1;

    private JSONUtilities() {
        super();
    }

    public static String getStringElement(JSONObject obj, String name) {

        return getStringElement(obj, name, DEFAULT_DEFAULT_STRING_VALUE);
    }

    public static String getStringElement(JSONObject obj, String name, String defaultVal) {

        String elementValue = defaultVal;

        // An empty name returns defaultVal without consulting the object.
        if (obj != null && name != null && name.length() >= 1) {

            if (obj.has(name)) {

                try {
                    elementValue = obj.getString(name);
                } catch (JSONException e) {
                    e.printStackTrace();
                    elementValue = DEFAULT_DEFAULT_STRING_VALUE;
                }

            }
        }

        return elementValue;
    }

    public static int getIntegerElement(JSONObject obj, String name) {

        return getIntegerElement(obj, name, DEFAULT_DEFAULT_INT_VALUE);
    }

    /**
     * For example, with {"a":"x"}, name "a" fails to convert and gives -1, while name "b" gives
     * defaultVal.
     */
    public static int getIntegerElement(JSONObject obj, String name, int defaultVal) {
        int elementValue = defaultVal;

        if (obj != null && name != null && name.length() >= 1) {

            if (obj.has(name)) {

                try {
                    elementValue = obj.getInt(name);
                } catch (JSONException e) {
                    e.printStackTrace();
                    elementValue = DEFAULT_DEFAULT_INT_VALUE;
                }

            }
        }

        return elementValue;
    }

    public static long getLongElement(JSONObject obj, String name) {

        return getLongElement(obj, name, DEFAULT_DEFAULT_LONG_VALUE);
    }

    public static long getLongElement(JSONObject obj, String name, long defaultVal) {

        long elementValue = defaultVal;

        if (obj != null && name != null && name.length() >= 1) {

            if (obj.has(name)) {

                try {
                    elementValue = obj.getLong(name);
                } catch (JSONException e) {
                    e.printStackTrace();
                    elementValue = DEFAULT_DEFAULT_LONG_VALUE;
                }

            }
        }

        return elementValue;
    }

    public static boolean getBooleanElement(JSONObject obj, String name) {

        return getBooleanElement(obj, name, Boolean.valueOf(DEFAULT_DEFAULT_BOOLEAN_VALUE));
    }

    /**
     * defaultVal must not be null, because both default paths unbox it and a null Boolean throws
     * NullPointerException.
     */
    public static boolean getBooleanElement(JSONObject obj, String name, Boolean defaultVal) {

        // Unlike the other getters, this is left unassigned here and set on each of the four paths
        // below.
        boolean elementValue;

        if (obj != null && name != null && name.length() >= 1) {

            if (obj.has(name)) {

                try {
                    elementValue = obj.getBoolean(name);
                } catch (JSONException e) {
                    e.printStackTrace();
                    elementValue = DEFAULT_DEFAULT_BOOLEAN_VALUE;
                }

            } else {
                elementValue = defaultVal;
            }
        } else {
            elementValue = defaultVal;
        }

        return elementValue;
    }

    public static double getDoubleElement(JSONObject obj, String name) {

        return getDoubleElement(obj, name, DEFAULT_DEFAULT_DOUBLE_VALUE);
    }

    public static double getDoubleElement(JSONObject obj, String name, double defaultVal) {

        double elementValue = defaultVal;

        if (obj != null && name != null && name.length() >= 1) {

            if (obj.has(name)) {

                try {
                    elementValue = obj.getDouble(name);
                } catch (JSONException e) {
                    e.printStackTrace();
                    elementValue = DEFAULT_DEFAULT_DOUBLE_VALUE;
                }

            }
        }

        return elementValue;
    }

    public static long getTimestampFromStringElement(JSONObject obj, String name) {

        long elementValue = DEFAULT_DEFAULT_LONG_VALUE;

        // A missing or unconvertible key gives an empty string, which is still passed to the
        // parser.
        String displayTime = getStringElement(obj, name);

        try {
            elementValue = TimeUtilities.getTimestampFromISO8601String(displayTime);
        } catch (TimeFormatException e) {
            e.printStackTrace();
            elementValue = DEFAULT_DEFAULT_LONG_VALUE;
        }

        return elementValue;
    }

    public static JSONObject getJsonObject(JSONObject obj, String name) {

        JSONObject elementValue = null;

        if (obj != null && name != null && name.length() >= 1) {

            try {
                // has() guards the lookup so an absent key leaves null, and the catch covers a
                // value that is present but not an object.
                if (obj.has(name)) {
                    elementValue = obj.getJSONObject(name);
                }
            } catch (JSONException e) {
                elementValue = null;
            }

        }

        return elementValue;
    }

    public static JSONArray getJsonArray(JSONObject obj, String name) {

        JSONArray elementValue = null;

        if (obj != null && name != null && name.length() >= 1) {

            try {
                if (obj.has(name)) {
                    elementValue = obj.getJSONArray(name);
                }
            } catch (JSONException e) {
                elementValue = null;
            }

        }

        return elementValue;
    }

    /**
     * A pos outside 0..length-1 returns null without touching the array.
     */
    public static JSONObject getJsonObjectFromArray(JSONArray obj, int pos) {

        JSONObject elementValue = null;

        if (obj == null) {
            elementValue = null;
        } else if (pos >= 0 && pos < obj.length()) {

            try {
                // Elements must be JSONObjects, because a failed cast throws ClassCastException,
                // which this catch does not handle.
                elementValue = (JSONObject) obj.get(pos);
            } catch (JSONException e) {
                elementValue = null;
            }

        }

        return elementValue;
    }

}
