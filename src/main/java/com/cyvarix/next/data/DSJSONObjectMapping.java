/*
 * Turns JSON payloads into a key/value map, SectionItem objects and ContentItem trees. Section
 * arrays are read entry by entry, and only sections that parse to a usable id are kept. A content
 * collection goes through parseContentJSONArray to parseGenericContentItem. That method first
 * applies the item's MetaData key/value entries through handleMetadataParse, then reads the
 * affiliate code from the nested Section object and the item's own scalar fields. For any
 * ChildContent it calls parseContentJSONArray again to build children. Profile and section parsing
 * pass JSONException to the caller, while content and metadata parsing catch it, log it and return
 * partial or null results.
 */
package com.cyvarix.next.data;

import com.cyvarix.next.data.DSParsingDefs.Content;
import com.cyvarix.next.data.DSParsingDefs.Content.MetaData;
import com.cyvarix.next.data.DSParsingDefs.ContentCollection;
import com.cyvarix.next.data.DSParsingDefs.Profile;
import com.cyvarix.next.data.DSParsingDefs.Section;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.Metadata;
import com.cyvarix.next.data.dataobjects.SectionItem;
import com.cyvarix.next.util.JSONUtilities;
import com.cyvarix.next.util.TimeUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DSJSONObjectMapping {
    
    /**
     * Builds a key-to-value map from the profile's MetaData array. A missing array, a non-object
     * entry, or an entry lacking Key or Value throws JSONException to the caller. When two entries
     * share a key, the later one replaces the earlier in the map.
     */
    public static HashMap<String, String> parseProfileKeys(final JSONObject jsonProfile) throws JSONException {
        final HashMap<String, String> metaMap = new HashMap<String, String>();
        final JSONArray jsonMetadata = jsonProfile.getJSONArray(Profile.METADATA);
        for (int i = 0; i < jsonMetadata.length(); i++) {
            final JSONObject jsonItem = jsonMetadata.getJSONObject(i);
            final String key = jsonItem.getString(Profile.MetaData.KEY);
            final String value = jsonItem.getString(Profile.MetaData.VALUE);
            metaMap.put(key, value);
        }
        
        return metaMap;
    }
    
    // Sections JSONArray
    public static ArrayList<SectionItem> parseSectionsJSONArray(final JSONArray jsonSections) throws JSONException {
        final ArrayList<SectionItem> list = new ArrayList<SectionItem>();

        // Each element must be a JSON object or getJSONObject throws, which aborts the whole list
        // instead of skipping that element.
        for (int i = 0; i < jsonSections.length(); i++) {
            final JSONObject jsonItem = jsonSections.getJSONObject(i);
            final SectionItem sectionItem = parseSectionItem(jsonItem);
            // Sections whose id comes back as -1 are left out, so the list can be shorter than the
            // input array; -1 is also the value of Section.ROOT_PARENT_ID.
            if (sectionItem.getmId() != -1)
                list.add(sectionItem);
        }
            
        return list;
    }
    
    // Section Item
    public static SectionItem parseSectionItem(final JSONObject jsonItem) {
    	// Fields are read through JSONUtilities getters rather than JSONObject getters, which is
    	// why this method declares no JSONException.
    	SectionItem sectionItem = new SectionItem();
        sectionItem.setAdzone(JSONUtilities.getStringElement(jsonItem, Section.AD_ZONE));
        sectionItem.setmChildCount(JSONUtilities.getIntegerElement(jsonItem, Section.CHILD_COUNT));
        sectionItem.setmHidden(JSONUtilities.getBooleanElement(jsonItem, Section.HIDDEN));
        sectionItem.setmId(JSONUtilities.getIntegerElement(jsonItem, Section.ID));
        sectionItem.setmMarketId(JSONUtilities.getIntegerElement(jsonItem, Section.MARKET_ID));
        sectionItem.setmName(JSONUtilities.getStringElement(jsonItem, Section.NAME));
        sectionItem.setmParentId(JSONUtilities.getIntegerElement(jsonItem, Section.PARENT_ID));
        sectionItem.setmPath(JSONUtilities.getStringElement(jsonItem, Section.PATH));
        sectionItem.setmSequence(JSONUtilities.getIntegerElement(jsonItem, Section.SEQUENCE));
    	
        return sectionItem;
    }

    /**
     * Overload with no parent, so no parent child count is written. It takes the same class-wide
     * lock as the three-argument form.
     */
    public synchronized static ArrayList<ContentItem> parseContentJSONArray(final JSONObject jsonContent, String section) {
    	return parseContentJSONArray(jsonContent, section, null);
    }
    
    // Content Array
    public synchronized static ArrayList<ContentItem> parseContentJSONArray(final JSONObject jsonContent, String section, ContentItem parent) {
        // Both overloads are synchronized static, so they share the lock on this class.
        // parseGenericContentItem calls back into this method for child content while that lock is
        // held, which works because Java monitors are reentrant.
        final ArrayList<ContentItem> list = new ArrayList<ContentItem>();
        
        try {
        	// The parent's child count comes from the collection's TotalCount, not from the number
        	// of items parsed, so it can differ from the size of the returned list.
        	if (parent != null)
                parent.setChild_count(JSONUtilities.getIntegerElement(jsonContent, ContentCollection.TOTAL_COUNT));
        	
            // A missing Items array or a non-object element throws JSONException, which is caught
            // below. Items already added are kept, so the result may be partial or empty but is
            // never null.
            final JSONArray jsonItems = jsonContent.getJSONArray(ContentCollection.ITEMS);
            for (int i = 0; i < jsonItems.length(); i++) {
                final JSONObject jsonItem = jsonItems.getJSONObject(i);
                final ContentItem contentItem = parseContentItem(jsonItem, section);
                
                list.add(contentItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return list;
    }
  
    public static ContentItem parseContentItem(final JSONObject jsonItem, String section) {
        return parseGenericContentItem(jsonItem, section);
    }
    
    private static ContentItem parseMetadataForContentItem(ContentItem contentItem, final JSONObject jsonItem){
    	// Entries are applied in array order, so when a key repeats the later value wins. A null
    	// list (no MetaData array, or a malformed one) leaves every metadata-driven field
    	// untouched.
    	List<Metadata> metadata = parseMetadata(jsonItem, Content.METADATA);
        if (metadata != null) {
            for (Metadata metadataItem : metadata) {
            	contentItem = handleMetadataParse(contentItem, metadataItem);
            }
        }
        
        // Fixed default thumbnail dimensions
        contentItem.set_thumbnail_width(100);
        contentItem.set_thumbnail_height(100);
        contentItem.set_lead_thumbnail_width(100);
        contentItem.set_lead_thumbnail_height(100);
        
        return contentItem;
    }
    
    private static ContentItem parseSectionForAffiliate(ContentItem contentItem, JSONObject content){
    	// The affiliate code sits inside the item's nested Section object, not at the top level of
    	// the item.
    	JSONObject section = JSONUtilities.getJsonObject(content, DSParsingDefs.Content.SECTION);
    	contentItem.setProductAffiliateCode(JSONUtilities.getStringElement(section, DSParsingDefs.Content.PRODUCT_AFFILIATE_CODE));
    	return contentItem;
    }

    
    public static ContentItem parseGenericContentItem(final JSONObject jsonItem, String section) {
    	ContentItem contentItem = new ContentItem();
        // String.valueOf turns a null section into the text "null", so the parent id is never a
        // Java null.
        contentItem.setParent_id(String.valueOf(section));

        // Metadata must be applied first, because the child-count block below reads the source
        // type, which only the SourceType metadata entry sets.
        contentItem = parseMetadataForContentItem(contentItem, jsonItem);
        
        contentItem = parseSectionForAffiliate(contentItem, jsonItem);

        contentItem.set_type(JSONUtilities.getStringElement(jsonItem, Content.TYPE));
        contentItem.setMime_type(JSONUtilities.getStringElement(jsonItem, Content.MIME_TYPE));
        contentItem.setSequence(JSONUtilities.getIntegerElement(jsonItem, Content.SEQUENCE));
        contentItem.set_brief(JSONUtilities.getStringElement(jsonItem, Content.DESCRIPTION));
        contentItem.set_title(JSONUtilities.getStringElement(jsonItem, Content.TITLE));
        contentItem.set_content_id(JSONUtilities.getStringElement(jsonItem, Content.TRIBUNE_CONTENT_ID));
        contentItem.set_credit(JSONUtilities.getStringElement(jsonItem, Content.CREDIT));
        // The publication date and the timestamp are both read from DisplayTime, so they hold
        // equal values.
        contentItem.set_pub_date(JSONUtilities.getTimestampFromStringElement(jsonItem, Content.DISPLAY_TIME));
        
        contentItem.set_timestamp(JSONUtilities.getTimestampFromStringElement(jsonItem, Content.DISPLAY_TIME));
        
        // ChildContent has the same shape as a top-level collection, with TotalCount plus Items.
        JSONObject childObj = JSONUtilities.getJsonObject(jsonItem, Content.CHILD_CONTENT);
    	if(childObj != null){
            try {
            	// TotalCount is read as a string and parsed. If it is missing, the JSONException
            	// is logged and the counts stay unset, but the child items are still parsed below.
            	String totalCount = childObj.getString(ContentCollection.TOTAL_COUNT);
            	contentItem.setChild_count(Integer.parseInt(totalCount));
            	// Example: a SourceType of "PhotoGallery" matches "photogallery"
            	// case-insensitively, so a TotalCount of "12" sets both the child count and the
            	// child photo count to 12. Other source types set only the child count.
            	if(contentItem.getSource_type() != null){
            		if(contentItem.getSource_type().equalsIgnoreCase(Content.MetaData.SourceTypes.SOURCE_TYPE_PHOTO_GALLERY))
            			contentItem.setChild_photo_count(contentItem.getChild_count());
            		else if(contentItem.getSource_type().equalsIgnoreCase(Content.MetaData.SourceTypes.SOURCE_TYPE_VIDEO_PREMIUM_PLAYLIST))
            			contentItem.setChild_video_count(contentItem.getChild_count());
                }
            }catch (JSONException e){
            	e.printStackTrace();
            }
        	// Children are parsed with this item's content id as their section, so each child's
        	// parent id is its parent's content id. Deeper ChildContent nests further through the
        	// same path.
        	ArrayList<ContentItem> childItems = parseContentJSONArray(childObj, contentItem.get_content_id());
        	// An empty child list leaves the child array unset instead of storing a zero-length
        	// array.
        	if(childItems.size() > 0)
        		contentItem.set_childContentItems(childItems.toArray(new ContentItem[childItems.size()]));
    	}
        
        return contentItem;
    }
    
    
    /**
     * Compares the entry key case-insensitively against a fixed set of names and copies the value
     * into the one matching field. Keys with no branch here, such as Byline or Slug, are ignored.
     * The same item is returned, so callers can reassign it in a loop.
     */
    public static ContentItem handleMetadataParse(ContentItem contentItem, Metadata metadataItem){

        if (metadataItem.getKey().equalsIgnoreCase(MetaData.LAST_MODIFIED_TIME)) {
            String value = metadataItem.getValue();
            // Only the two time keys are converted from ISO 8601 text into timestamps; every other
            // handled key stores the raw string.
            contentItem.set_last_modified(TimeUtilities.getTimestampFromISO8601String(value));
        }//end last modified time
        else if (metadataItem.getKey().equalsIgnoreCase(MetaData.CREATE_TIME)) {
            String value = metadataItem.getValue();
            contentItem.set_created_on(TimeUtilities.getTimestampFromISO8601String(value));
        }//end create time
        else if (metadataItem.getKey().equalsIgnoreCase(MetaData.URL)) {
            String value = metadataItem.getValue();
            contentItem.set_url(value);
        }//end url
        else if (metadataItem.getKey().equalsIgnoreCase(MetaData.ALTERNATE_THUMBNAIL_URL)) {
            String value = metadataItem.getValue();
            contentItem.setAlternate_thumbnail_url(value);
        }//end alternate thumbnail url
        else if (metadataItem.getKey().equalsIgnoreCase(MetaData.THUMBNAIL_URL)) {
            String value = metadataItem.getValue();
            contentItem.setThumbnail_url(value);
        }//end thumbnail url
        else if (metadataItem.getKey().equalsIgnoreCase(MetaData.PUBLICATION)) {
            String value = metadataItem.getValue();
            contentItem.setPublication(value);
        }//end publication
        else if (metadataItem.getKey().equalsIgnoreCase(MetaData.SOURCETYPE)) {
            String value = metadataItem.getValue();
            contentItem.setSource_type(value);
        }//end source_type
        else if (metadataItem.getKey().equalsIgnoreCase(MetaData.SUBSCRIPTION_TYPE)) {
            String value = metadataItem.getValue();
            contentItem.setSubscription_type(value);
        }//end subscription_type
        else if (metadataItem.getKey().equalsIgnoreCase(MetaData.WEBURL)) {
            String value = metadataItem.getValue();
            contentItem.setWeb_url(value);
        }//end web_url
        else if (metadataItem.getKey().equalsIgnoreCase(MetaData.BODY)) {
            String value = metadataItem.getValue();
            contentItem.set_body(value);
        }//end body
        else if (metadataItem.getKey().equalsIgnoreCase(MetaData.PHOTOSERVICEURL)) {
            String value = metadataItem.getValue();
            contentItem.setPhotoservice_url(value);
        }//end photo service url
        
        return contentItem;
    }
    
    public static List<Metadata> parseMetadata(JSONObject parentObj, String element) {
        // Returns null rather than an empty list when the parent or element name is null, when the
        // element is absent, or when it is not a JSON array.
        List<Metadata> metadata = null;
        
        if (parentObj == null || element == null || !parentObj.has(element))
            return metadata;
            
        JSONArray metadataObj = null;
        try {
            metadataObj = parentObj.getJSONArray(element);
        } catch (JSONException e) {
            e.printStackTrace();
            return metadata;
        }
        
        metadata = parseMetadata(metadataObj);
        
        return metadata;
    }
    
    public static List<Metadata> parseMetadata(JSONArray metadataObj) {
        List<Metadata> metadata = null;
        
        if (metadataObj == null)
            return metadata;
        else
            metadata = new ArrayList<Metadata>();
        
        // One element that is not a JSON object makes the whole call return null, discarding
        // entries already parsed, rather than skipping that element.
        for (int i = 0; i < metadataObj.length(); i++) {
            Metadata metadataItem = null;
            try {
                metadataItem = parseMetadata(metadataObj.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            // The single-object overload returns null only for null input, so this check does not
            // filter any element that reached it.
            if (metadataItem != null)
                metadata.add(metadataItem);
        }
        
        return metadata;
    }
    
    /**
     * Builds one entry. Key, Value and MimeType each fall back to an empty string when absent, so
     * a non-null object always yields a Metadata.
     */
    public static Metadata parseMetadata(JSONObject metadataObj) {
        Metadata metadata = null;
        
        if (metadataObj == null)
            return metadata;
        
        String key = "";
        if (metadataObj.has(MetaData.KEY))
            key = JSONUtilities.getStringElement(metadataObj, MetaData.KEY);
        
        String value = "";
        if (metadataObj.has(MetaData.VALUE))
            value = JSONUtilities.getStringElement(metadataObj, MetaData.VALUE);
        
        String mimeType = "";
        if (metadataObj.has(MetaData.MIME_TYPE))
            mimeType = JSONUtilities.getStringElement(metadataObj, MetaData.MIME_TYPE);
        
        metadata = new Metadata(key, value, mimeType);
        
        return metadata;
    }
}
