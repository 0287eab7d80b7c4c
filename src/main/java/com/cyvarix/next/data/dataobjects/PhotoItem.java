/*
 * Mutable record for one photo: ids, text, URLs and dates, all held as strings, with getters and
 * setters that return and store each value as given.
 */
package com.cyvarix.next.data.dataobjects;

public class PhotoItem {

    private String uuid;
    private String parent_id;
    private String title;
    private String body;
    private String url;
    private String brief;
    private String credit;
    /**
     * Dates are Strings here, unlike the long timestamps of ContentItem, so moving a value between
     * the two classes needs a conversion.
     */
    private String created_on;
    private String type;
    private String pub_date;
    private String thumbnail;
    /**
     * file_url, thumbnail, url and photoservice_url are separate fields; setting one does not fill
     * in any other.
     */
    private String file_url;
    private String photoservice_url;

    private String slug;


    /**
     * Returns uuid, the value stored by set_uuid; the getter and setter names differ, and there is
     * no separate content-id field.
     */
    public String get_content_id() {
        return uuid;
    }

    public void set_uuid(String uuid) {
        this.uuid = uuid;
    }

    public String get_parent_id() {
        return parent_id;
    }

    public void set_parent_id(String parent_id) {
        this.parent_id = parent_id;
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

    public void set_credit(String credit) {
        this.credit = credit;
    }

    public String get_created_on() {
        return created_on;
    }

    public void set_created_on(String created_on) {
        this.created_on = created_on;
    }

    public String get_type() {
        return type;
    }

    public void set_type(String type) {
        this.type = type;
    }

    public String get_pub_date() {
        return pub_date;
    }

    public void set_pub_date(String pub_date) {
        this.pub_date = pub_date;
    }

    public String get_thumbnail() {
        return thumbnail;
    }

    public void set_thumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String get_slug() {
        return slug;
    }

    public void set_slug(String slug) {
        this.slug = slug;
    }

    public String get_file_url() {
        return file_url;
    }

    public void set_file_url(String file_url) {
        this.file_url = file_url;
    }

    /**
     * These accessor names use the getX_y form, unlike the get_x form of the other accessors in
     * this class.
     */
    public String getPhotoservice_url() {
        return photoservice_url;
    }

    public void setPhotoservice_url(String photoservice_url) {
        this.photoservice_url = photoservice_url;
    }
}
