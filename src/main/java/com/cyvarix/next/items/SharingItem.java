/*
 * A title and an icon for one sharing choice; both setters change this object and return it, so
 * calls can be chained.
 */
package com.cyvarix.next.items;

import android.graphics.drawable.Drawable;

/**
 * One row of the sharing dialog: a title and its icon. The setters return the item so a row can
 * be built in one expression.
 */
public class SharingItem
{
    private String title;
    /**
     * Null until set; nothing here supplies a default icon.
     */
    private Drawable drawableIcon;

    public String getTitle() {
        return title;
    }

    public SharingItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public Drawable getDrawableIcon() {
        return drawableIcon;
    }

    public SharingItem setDrawableIcon(Drawable drawableIcon) {
        this.drawableIcon = drawableIcon;
        return this;
    }
}
