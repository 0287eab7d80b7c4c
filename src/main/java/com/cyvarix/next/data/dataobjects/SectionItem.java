/*
 * Describes one section of a hierarchy: name, numeric ids for itself, its parent and its market,
 * path, ad zone, colour, uuid, type and flags, plus a list of child SectionItems and a
 * selected-subsection number. It also keeps references to Android views and a dialog tied to the
 * section, so holding the item also holds those views. As a Parcelable it writes only the name and
 * the active flag; all other fields come back at their defaults in the copy a Parcel rebuilds.
 */
package com.cyvarix.next.data.dataobjects;

import android.app.AlertDialog;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class SectionItem implements Parcelable {
    private String mName;
    private int mId;
    private int mChildCount;
    private int mParentId;
    private boolean mPrefetch;
    private long mLastUpdated;
    private int mSequence;
    private int mMarketId;
    private String mPath;
    private String mAdzone;
    private boolean mHidden;
    private String color;
    private String uuid;
    private String type;

    /**
     * UI objects set by callers; they are not parceled, so an unparceled item has them all null.
     */
    private RelativeLayout section_view;
    private Button subsection_button;
    private RelativeLayout twirly;
    private TextView errorView;

    /**
     * Starts empty, and setSubsections stores the caller's list itself, so later changes to that
     * list show up here.
     */
    private ArrayList<SectionItem> subsections = new ArrayList<SectionItem>();

    private boolean loading_data = false;
    private boolean has_galleries = false;

    /**
     * 0 from the public constructor and also 0 after unparceling, where the field default applies;
     * setSelectedSubsection stores any int without checking it against subsections.
     */
    private int selected_subsection;

    /**
     * Defaults to true and is one of only two fields carried through a Parcel.
     */
    private boolean mActive = true;

    private AlertDialog dialog = null;

    public SectionItem()
    {
        selected_subsection = 0;
    }

    public String getAdzone() {
        return mAdzone;
    }

    public void setAdzone(String adZone) {
        mAdzone = adZone;
    }

    public int getmChildCount() {
        return mChildCount;
    }

    public void setmChildCount(int mChildCount) {
        this.mChildCount = mChildCount;
    }

    public boolean ismHidden() {
        return mHidden;
    }

    public void setmHidden(boolean mHidden) {
        this.mHidden = mHidden;
    }

    public int getmId() {
        return mId;
    }

    public void setmId(int mId) {
        this.mId = mId;
    }

    public int getmMarketId() {
        return mMarketId;
    }

    public void setmMarketId(int mMarketId) {
        this.mMarketId = mMarketId;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String name) {
        this.mName = name;
    }

    public int getmParentId() {
        return mParentId;
    }

    public void setmParentId(int mParentId) {
        this.mParentId = mParentId;
    }

    public String getmPath() {
        return mPath;
    }

    public void setmPath(String mPath) {
        this.mPath = mPath;
    }

    public int getmSequence() {
        return mSequence;
    }

    public void setmSequence(int mSequence) {
        this.mSequence = mSequence;
    }

    public boolean ismPrefetch() {
        return mPrefetch;
    }

    public void setmPrefetch(boolean mPrefetch) {
        this.mPrefetch = mPrefetch;
    }

    public long getmLastUpdated() { return mLastUpdated; }
    public void setmLastUpdated(long t) { mLastUpdated = t; }

    public ArrayList<SectionItem> getSubsections() {
        return subsections;
    }

    public void setSubsections(ArrayList<SectionItem> subsections) {
        this.subsections = subsections;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public AlertDialog getSubsectionsDialog() {
        return dialog;
    }

    public void setSubsectionsDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public int getSelectedSubsection() {
        return selected_subsection;
    }

    public void setSelectedSubsection(int selected_subsection) {
        this.selected_subsection = selected_subsection;
    }

    public Button getSubsectionButton() {
        return subsection_button;
    }

    public void setSubsectionButton(Button subsection_button) {
        this.subsection_button = subsection_button;
    }

    public RelativeLayout getSectionView() {
        return section_view;
    }

    public void setSectionView(RelativeLayout section_view) {
        this.section_view = section_view;
    }

    public RelativeLayout getTwirly() {
        return twirly;
    }

    public void setTwirly(RelativeLayout twirly) {
        this.twirly = twirly;
    }

    public TextView getErrorView() {
        return errorView;
    }

    public void setErrorView(TextView errorView) {
        this.errorView = errorView;
    }

    public boolean getLoadingData() {
        return loading_data;
    }

    /**
     * Takes a boxed Boolean that is unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setLoadingData(Boolean loading_data) {
        this.loading_data = loading_data;
    }

    public boolean hasGalleries() {
        return has_galleries;
    }

    public void setHasGalleries(boolean hasGalleries) {
        this.has_galleries = hasGalleries;
    }

    public boolean isActive() { return mActive; }
    public void setActive(boolean active) { mActive = active; }

    @Override
    public int describeContents() {
        // 0 because the parcel holds only a string and a byte, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Write order must match the read order in SectionItem(Parcel): name first, then the
        // active byte; adding a field means adding it at the same position in both.
        out.writeString(mName);
        out.writeByte((byte) (mActive ? 1 : 0));     //if mActive == true, byte == 1
    }


    /**
     * Android looks up this public static final field named CREATOR to rebuild instances, so it
     * must keep that name and those modifiers.
     */
    public static final Parcelable.Creator<SectionItem> CREATOR
            = new Parcelable.Creator<SectionItem>() {
        @Override
        public SectionItem createFromParcel(Parcel in) {
            return new SectionItem(in);
        }

        @Override
        public SectionItem[] newArray(int size) {
            // Returns an array of nulls sized for the caller to fill.
            return new SectionItem[size];
        }
    };

    /**
     * Field initializers still run here, so subsections is a new empty list and loading_data and
     * has_galleries are false, while ids, counts, strings and views keep Java defaults of 0 or
     * null.
     */
    private SectionItem(Parcel in) {
        mName = in.readString();
        mActive = in.readByte() != 0;     //mActive == true if byte != 0
    }
}
