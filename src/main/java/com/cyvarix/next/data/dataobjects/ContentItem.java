/*
 * Holds one content item as a mutable bean: text fields, web and image URLs, long timestamps,
 * counts, columnist and blog details, child items, photos and two decoded thumbnail bitmaps. Every
 * getter returns the stored field and every setter stores its argument as given, so the child
 * array and photo list are shared with whoever passed or fetched them. The two bitmap setters own
 * the bitmaps they hold and recycle the old one when a different one replaces it.
 * LastModifiedComparator orders items by last_modified so the most recently modified comes first.
 */
package com.cyvarix.next.data.dataobjects;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Comparator;

public class ContentItem
{


    /**
     * Kept apart from contentId: set_id/get_id use this field while set_content_id/get_content_id
     * use contentId, so setting one leaves the other unchanged.
     */
    private String _id;
    private String type;
    private String web_url;
    private String img_url;
    private String mime_type;
    private String credit;
    private String extra_img2;
    private String extra_img3;
    private String url;
    private String title;
    private String subhead;
    private String brief;
    private String thumbnail_url;
    private String alternate_thumbnail_url;
    private String body;
    private String slug;
    private long created_on;
    /**
     * The only field LastModifiedComparator reads; left at 0 when never set, which places the item
     * after every item with a positive value.
     */
    private long last_modified;
    private long pub_date;
    private long timestamp;
    private String photoservice_url;
    /**
     * Boxed and defaulting to false, but setBookmarked accepts null, after which getBookmarked
     * returns null and unboxing it to a boolean throws NullPointerException.
     */
    private Boolean bookmarked = false;
    private String subscription_type;
    /**
     * Counts such as child_count are set on their own and are not derived from childContentItems
     * or photos, so child_count can differ from the array length.
     */
    private int child_count;
    private int related_count;
    /**
     * Same boxed-Boolean rule as bookmarked: false by default, null only if set to null.
     */
    private Boolean is_graphic = false;
    private int child_photo_count;
    private int child_video_count;
    private int comments_count;
    /**
     * Primitive, unlike bookmarked and is_graphic, so it can never be null.
     */
    private boolean is_opinion_editorial =  false;
    private int geocodes_count;
    /**
     * Dimensions default to 0 until set; nothing here checks them against the bitmap actually
     * stored.
     */
    private int thumbnail_width;
    private int thumbnail_height;
    private int lead_thumbnail_width;
    private int lead_thumbnail_height;
    private String columnist_name;
    private String columnist_email;
    private String columnist_bio;
    private String columnist_facebook;
    private String columnist_twitter;
    private String columnist_thumbnail;
    private String columnist_alternate_thumbnail;
    private String article_type;
    private String parent_id;
    private String contentId;

    private String productAffiliateCode;

    /**
     * Starts as an empty array, so get_childContentItems returns a non-null array until
     * set_childContentItems is given null.
     */
    private ContentItem[] childContentItems = new ContentItem[0];
    /**
     * These two string fields start as empty strings rather than null, unlike thumbnail_url and
     * the other String fields, so their getters return non-null until a null is set.
     */
    private String thumbnail = "";
    private String lead_thumbnail = "";


    /**
     * Decoded images; within this class they are only replaced through their setters, which
     * recycle the previous bitmap.
     */
    private Bitmap thumbnailbitmap = null;
    private Bitmap lead_thumbnailbitmap = null;


    /**
     * Stored only; LastModifiedComparator ignores it, so sorting with that comparator does not
     * follow sequence.
     */
    private int sequence;
    private String source_type;
    private String publication;
    private String video_id;

    private String blog_uuid;
    private String blog_name;
    private String blog_url;
    private String blog_tagline;
    private String blog_type;


    private String guid;


    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String get_content_id() {
        return contentId;
    }

    /**
     * The parameter is named _id but the value goes to contentId; the _id field is untouched.
     */
    public void set_content_id(String _id) {
        this.contentId = _id;
    }

    public String get_title() {
        return title;
    }

    public void set_title(String title) {
        this.title = title;
    }

    public String get_body() {
        return body;
    }

    public void set_body(String body) {
        this.body = body;
    }

    public String get_url() {
        return url;
    }

    public void set_url(String url) {
        this.url = url;
    }

    public String get_brief() {
        return brief;
    }

    public void set_brief(String brief) {
        this.brief = brief;
    }

    public String get_credit() {
        return credit;
    }

    public void set_credit(String c) {
        this.credit = c;
    }

    public String get_type() {
        return type;
    }

    public void set_type(String type) {
        this.type = type;
    }


    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getMime_type() {
        return mime_type;
    }

    public void setMime_type(String mime_type) {
        this.mime_type = mime_type;
    }

    public String getAlternate_thumbnail_url() {
        return alternate_thumbnail_url;
    }

    public void setAlternate_thumbnail_url(String alternate_thumbnail_url) {
        this.alternate_thumbnail_url = alternate_thumbnail_url;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }

    public String getWeb_url() {
        return web_url;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }

    public String getSubscription_type() {
        return subscription_type;
    }

    public void setSubscription_type(String subscription_type) {
        this.subscription_type = subscription_type;
    }

    public Boolean getBookmarked() {
        return bookmarked;
    }

    public void setBookmarked(Boolean bookmarked) {
        this.bookmarked = bookmarked;
    }

    public int getChild_count() {
        return child_count;
    }

    public void setChild_count(int child_count) {
        this.child_count = child_count;
    }

    public int getRelated_count() {
        return related_count;
    }

    public void setRelated_count(int related_count) {
        this.related_count = related_count;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getExtra_img2() {
        return extra_img2;
    }

    public void setExtra_img2(String extra_img2) {
        this.extra_img2 = extra_img2;
    }

    public String getExtra_img3() {
        return extra_img3;
    }

    public void setExtra_img3(String extra_img3) {
        this.extra_img3 = extra_img3;
    }

    public String getPhotoservice_url() {
        return photoservice_url;
    }

    public void setPhotoservice_url(String photoservice_url) {
        this.photoservice_url = photoservice_url;
    }

    public Boolean getIs_graphic() {
        return is_graphic;
    }

    public void setIs_graphic(Boolean is_graphic) {
        this.is_graphic = is_graphic;
    }

    public int getChild_photo_count() {
        return child_photo_count;
    }

    public void setChild_photo_count(int child_photo_count) {
        this.child_photo_count = child_photo_count;
    }

    public int getChild_video_count() {
        return child_video_count;
    }

    public void setChild_video_count(int child_video_count) {
        this.child_video_count = child_video_count;
    }

    public int getComments_count() {
        return comments_count;
    }

    public void setComments_count(int comments_count) {
        this.comments_count = comments_count;
    }

    public int getGeocodes_count() {
        return geocodes_count;
    }

    public void setGeocodes_count(int geocodes_count) {
        this.geocodes_count = geocodes_count;
    }

    public boolean getIs_opinion_editorial() {
        return is_opinion_editorial;
    }

    public void setIs_opinion_editorial(boolean is_opinion_editorial) {
        this.is_opinion_editorial = is_opinion_editorial;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public long get_created_on() {
        return created_on;
    }

    public void set_created_on(long created_on) {
        this.created_on = created_on;
    }

    public long get_last_modified() {
        return last_modified;
    }

    public void set_last_modified(long last_modified) {
        this.last_modified = last_modified;
    }

    public long get_pub_date() {
        return pub_date;
    }

    public void set_pub_date(long pub_date) {
        this.pub_date = pub_date;
    }

    public long get_timestamp() {
        return timestamp;
    }

    public void set_timestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String get_slug() {
        return slug;
    }

    public void set_slug(String slug) {
        this.slug = slug;
    }

    public String get_subhead() {
        return subhead;
    }

    public void set_subhead(String subhead) {
        this.subhead = subhead;
    }

    public int get_thumbnail_width() {
        return thumbnail_width;
    }

    public void set_thumbnail_width(int thumbnail_width) {
        this.thumbnail_width = thumbnail_width;
    }

    public int get_thumbnail_height() {
        return thumbnail_height;
    }

    public void set_thumbnail_height(int thumbnail_height) {
        this.thumbnail_height = thumbnail_height;
    }

    public int get_lead_thumbnail_width() {
        return lead_thumbnail_width;
    }

    public void set_lead_thumbnail_width(int lead_thumbnail_width) {
        this.lead_thumbnail_width = lead_thumbnail_width;
    }

    public int get_lead_thumbnail_height() {
        return lead_thumbnail_height;
    }

    public void set_lead_thumbnail_height(int lead_thumbnail_height) {
        this.lead_thumbnail_height = lead_thumbnail_height;
    }

    public String getColumnist_bio() {
        return columnist_bio;
    }

    public void setColumnist_bio(String columnist_bio) {
        this.columnist_bio = columnist_bio;
    }

    public String getColumnist_email() {
        return columnist_email;
    }

    public void setColumnist_email(String columnist_email) {
        this.columnist_email = columnist_email;
    }

    public String getColumnist_name() {
        return columnist_name;
    }

    public void setColumnist_name(String columnist_name) {
        this.columnist_name = columnist_name;
    }

    public String getColumnist_facebook() {
        return columnist_facebook;
    }

    public void setColumnist_facebook(String columnist_facebook) {
        this.columnist_facebook = columnist_facebook;
    }

    public String getColumnist_twitter() {
        return columnist_twitter;
    }

    public void setColumnist_twitter(String columnist_twitter) {
        this.columnist_twitter = columnist_twitter;
    }

    public String getColumnist_thumbnail() {
        return columnist_thumbnail;
    }

    public void setColumnist_thumbnail(String columnist_thumbnail) {
        this.columnist_thumbnail = columnist_thumbnail;
    }

    public String getColumnist_alternate_thumbnail() {
        return columnist_alternate_thumbnail;
    }

    public void setColumnist_alternate_thumbnail(String columnist_alternate_thumbnail) {
        this.columnist_alternate_thumbnail = columnist_alternate_thumbnail;
    }

    public String get_article_type() {
        return article_type;
    }

    public void set_article_type(String article_type) {
        this.article_type = article_type;
    }

    public String get_thumbnail() {
        return thumbnail;
    }

    public void set_thumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String get_lead_thumbnail() {
        return lead_thumbnail;
    }

    public void set_lead_thumbnail(String lead_thumbnail) {
        this.lead_thumbnail = lead_thumbnail;
    }

    /**
     * Returns the held bitmap itself, or null if none was set.
     */
    public Bitmap get_thumbnailbitmap() {
        return thumbnailbitmap;
    }

    /**
     * Recycles the bitmap held so far before storing the new one, so any other holder of the old
     * bitmap must stop drawing it. Passing the bitmap already held keeps it as it is; passing null
     * recycles and clears.
     */
    public void set_thumbnailbitmap(Bitmap thumbnailbitmap) {

        // Nothing to recycle on the first assignment, after null was stored, or when the same bitmap
        // is set again.
        if (this.thumbnailbitmap != null && this.thumbnailbitmap != thumbnailbitmap)
        {
            this.thumbnailbitmap.recycle();
        }
        this.thumbnailbitmap = thumbnailbitmap;
    }


    /**
     * Returns the held lead bitmap itself, or null if none was set.
     */
    public Bitmap get_lead_thumbnailbitmap() {
        return lead_thumbnailbitmap;
    }

    /**
     * Follows the same recycle-then-replace rule as set_thumbnailbitmap for the lead bitmap; if
     * one Bitmap object is held in both fields, replacing either one recycles it for both.
     */
    public void set_lead_thumbnailbitmap(Bitmap lead_thumbnailbitmap) {

        if (this.lead_thumbnailbitmap != null && this.lead_thumbnailbitmap != lead_thumbnailbitmap)
        {
            // After recycle() the old bitmap's pixel memory is released and drawing it throws, so
            // other holders must drop their references first.
            this.lead_thumbnailbitmap.recycle();
        }
        this.lead_thumbnailbitmap = lead_thumbnailbitmap;
    }


    /**
     * photos and num_photos are set independently: setPhotos does not update num_photos and
     * set_num_photos does not touch the list, so the count can differ from photos.size().
     */
    private ArrayList<PhotoItem> photos = new ArrayList<>();
    private int num_photos = 0;


    /**
     * Returns the live list; adding to or clearing it changes this item's photos.
     */
    public ArrayList<PhotoItem> getPhotos() {
        return photos;
    }

    /**
     * Stores the given list itself; passing null makes getPhotos return null instead of the empty
     * default.
     */
    public void setPhotos(ArrayList<PhotoItem> photos) {
        this.photos = photos;
    }

    public int get_num_photos() {
        return num_photos;
    }

    public void set_num_photos(int num_photos) {
        this.num_photos = num_photos;
    }



    public String get_blog_uuid() {
        return blog_uuid;
    }

    public void set_blog_uuid(String blog_uuid) {
        this.blog_uuid = blog_uuid;
    }

    public String get_blog_name() {
        return blog_name;
    }

    public void set_blog_name(String blog_name) {
        this.blog_name = blog_name;
    }

    public String get_blog_url() {
        return blog_url;
    }

    public void set_blog_url(String blog_url) {
        this.blog_url = blog_url;
    }

    public String get_blog_tagline() {
        return blog_tagline;
    }

    public void set_blog_tagline(String blog_tagline) {
        this.blog_tagline = blog_tagline;
    }

    public String get_blog_type() {
        return blog_type;
    }

    public void set_blog_type(String blog_type) {
        this.blog_type = blog_type;
    }

    public String get_guid() {
        return guid;
    }

    public void set_guid(String guid) {
        this.guid = guid;
    }

    public String getPublication() {
        return publication;
    }

    public void setPublication(String publication) {
        this.publication = publication;
    }



    public String getSource_type() {
        return source_type;
    }

    public void setSource_type(String source_type) {
        this.source_type = source_type;
    }

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public String getProductAffiliateCode() {
        return productAffiliateCode;
    }

    public void setProductAffiliateCode(String productAffiliateCode) {
        this.productAffiliateCode = productAffiliateCode;
    }

    /**
     * Stores the array itself; null replaces the empty default, so code looping over
     * get_childContentItems() must then check for null.
     */
    public void set_childContentItems (ContentItem[] children)
    {
        this.childContentItems = children;
    }

    /**
     * Returns the stored array, so writing an element replaces that child on this item too.
     */
    public ContentItem[] get_childContentItems()
    {
        return childContentItems;
    }



    // Newest first; the difference is clamped to the int range.
    public static Comparator<ContentItem> LastModifiedComparator
            = new Comparator<ContentItem>() {
        // Scratch values stored as fields of this single static comparator object and overwritten
        // at the start of each compare call.
        int returnVal;
        long dif;

        @Override
        public int compare(ContentItem item1, ContentItem item2) {

                returnVal = 0;
                // Subtracting as long: item1 = 100 and item2 = 250 give dif = 150, which is
                // positive, so item1 sorts after item2 and the newer item comes first.
                dif = item2.get_last_modified() - item1.get_last_modified();
                // Clamping matters: dif = 3,000,000,000 exceeds Integer.MAX_VALUE (2,147,483,647),
                // and a bare (int) cast would give -1,294,967,296 and flip the order; clamping
                // returns Integer.MAX_VALUE instead.
                if ((dif > Integer.MAX_VALUE)) {
                    returnVal = Integer.MAX_VALUE;
                } else if ((dif < Integer.MIN_VALUE)) {
                    returnVal = Integer.MIN_VALUE;
                }
                else
                {
                    returnVal = (int)dif;
                }

            // Zero when both last_modified values match; a stable sort keeps such items in their
            // existing relative order.
            return returnVal;
        }
    };




}
