package com.cyvarix.next.util;

import android.text.TextUtils;
import android.text.format.Time;
import android.util.TimeFormatException;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A class for convenience methods and constants related to time.
 */
public final class TimeUtilities {

	/**
	 * Only static members; no instances.
	 */
	private TimeUtilities() {
	}

	/**
	 * 0 serves as the failure value, so a real epoch-zero time cannot be told apart from a failed
	 * parse.
	 */
	public static final int INVALID_TIMESTAMP = 0;

	/**
	 * SimpleDateFormat is not thread-safe, so every use of these shared instances synchronizes on
	 * them. Locale.US keeps the month names and AM/PM markers in English, which formatArticleDate
	 * relies on.
	 */
	private static final DateFormat sDateTimeFormat = 
			new SimpleDateFormat("MMMM d, yyyy - h:mm a z", Locale.US);

	private static final DateFormat sDateFormat = 
			new SimpleDateFormat("MMMM d, yyyy", Locale.US);

	/**
	 * Only this format is pinned to UTC. The two display formats use the device's default zone.
	 */
	private static final DateFormat sUtcDateFormat = 
			new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
	static {
		sUtcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}


	/** 
	 * return 0 if value passed in to displayTime is in any way invalid
	 * otherwise return a long representation of the input 
	 */
	public static long getTimestampFromISO8601String(String displayTime) throws TimeFormatException {
		// Any parse failure, null or empty input ends as INVALID_TIMESTAMP, not an exception.
		long timestamp = TimeUtilities.INVALID_TIMESTAMP;
		try {
			if (!TextUtils.isEmpty(displayTime)) {
				Time time = new Time();
				time.parse3339(displayTime);
				timestamp = time.normalize(false);
			}
		} catch(Exception e) {
		}

		return timestamp; 
	}

	public static String getDisplayDateInUTCFromTimestamp(long timestamp) {
		Date date = new Date(timestamp);
		synchronized (sUtcDateFormat) {
			// The output carries no zone suffix even though it is UTC.
			return sUtcDateFormat.format(date);
		}
	}

    /**
     * Format a date for display in the UI as a part of an article.  If the hour is 0, don't
     * show the time.
     *
     * @param time The time to format
     * @return The formatted date and time
     */
    public static String formatArticleDate(long time) {
        Date date = new Date(time);
        String ret;
        // getHours uses the default zone. An article stamped in the local midnight hour shows the
        // date only.
        if (date.getHours() == 0) {
            synchronized (sDateFormat) {
                ret = sDateFormat.format(date);
            }
        } else {
            synchronized (sDateTimeFormat) {
                ret = sDateTimeFormat.format(date);
            }
            // Turns "AM"/"PM" into "a.m."/"p.m.". This relies on the US locale set on the format.
            ret = ret.replace("AM", "a.m.").replace("PM", "p.m.");
        }
        return ret;
    }

    /**
     * A null or non-numeric string throws NumberFormatException.
     */
    public static String formatArticleDate(String timeMillis) throws NumberFormatException {
        return formatArticleDate(Long.parseLong(timeMillis));
    }
}
