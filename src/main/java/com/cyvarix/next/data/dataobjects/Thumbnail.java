/*
 * Holds an image URL, a flag saying whether it has been fetched, and the bitmap itself. setBitmap
 * recycles the bitmap it replaces, so nothing may still draw that old bitmap afterwards.
 */
package com.cyvarix.next.data.dataobjects;

import android.graphics.Bitmap;

/**
 * An image URL and, once downloaded, its bitmap. Like ContentItem, the thumbnail owns its bitmap
 * and recycles the old one when a different one is set; setting null recycles and clears.
 */
public class Thumbnail
{
    private String url;
    /**
     * Set by callers separately from the bitmap; setBitmap never changes it.
     */
    private boolean downloaded = false;
    private Bitmap bitmap = null;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {

        // Nothing to recycle on the first assignment, after null was stored, or when the same
        // bitmap is set again.
        if (this.bitmap != null && this.bitmap != bitmap)
        {
            this.bitmap.recycle();
        }
        this.bitmap = bitmap;
    }
}
