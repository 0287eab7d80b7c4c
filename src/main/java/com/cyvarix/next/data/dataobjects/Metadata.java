/*
 * Holds a key, value and MIME type fixed at construction; isValid is true only when key and value
 * are non-null and the key equals one of ten exact, case-sensitive names, with the MIME type
 * ignored.
 */
package com.cyvarix.next.data.dataobjects;

public class Metadata
{
    private String mKey;
    private String mValue;
    private String mMimeType;


    public Metadata(String key, String value, String mimeType)
    {
        mKey = key;
        mValue = value;
        mMimeType = mimeType;
    }

    public String getKey () { return mKey; }
    public String getValue () { return mValue; }
    public String getMimeType () { return mMimeType; }

    public boolean isValid() {

        if (mKey == null || mValue == null) return false;

        if (mKey.equals("Body") || mKey.equals("Byline") || mKey.equals("PhotoServiceImageUrl") || mKey.equals("SourceName") || mKey.equals("Publication") || mKey.equals("WebUrl") || mKey.equals("Url") || mKey.equals("Slug") || mKey.equals("Image") || mKey.equals("AlternateThumbnailUrl"))
            return true;

        return false;

    }


    /**
     * Delegates to the instance method, so a null m throws NullPointerException instead of
     * returning false.
     */
    public static boolean isValid(Metadata m)
    {
        return m.isValid();
    }



}
