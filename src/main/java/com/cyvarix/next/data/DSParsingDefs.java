/*
 * Collects the string names of JSON fields and values read when parsing section,
 * content-collection, content-item and profile payloads. The names are grouped into nested classes
 * by payload. Content also carries a second, lowercase snake_case set of names. AUTHORITY is taken
 * once from the configured market when the class is first loaded.
 */
package com.cyvarix.next.data;

import com.cyvarix.next.config.AppProperties;
import com.cyvarix.next.config.BaseMarket;

public final class DSParsingDefs {
    // No constructor
    private DSParsingDefs() {}
    
    /**
     * Static fields initialize in textual order, so appProperties must be declared before market,
     * and market before AUTHORITY.
     */
    private static AppProperties appProperties = AppProperties.getSingleInstance();
    private static BaseMarket market = appProperties.getMarket();
    
    public final static String AUTHORITY = market.getContentAuthority();
    
    /**
     * Keys of a section object, as read by parseSectionItem.
     */
    public final static class Section {
    	public static final String ANDROID_AD_ZONE = "Android Ad Zone";
    	
        public static final String METADATA 	= "MetaData";
        
        public static final String ID        	= "Id";
        public static final String SEQUENCE 	= "Sequence";
        public static final String NAME     	= "Name";
        public static final String HIDDEN   	= "Hidden";
        public static final String PATH     	= "Path";
        public static final String AD_ZONE  	= "AdZone";
        public static final String MARKET_ID	= "MarketId";
        public static final String PARENT_ID	= "ParentId";
        public static final String CHILD_COUNT	= "ChildCount";
        
        /**
         * Holds -1. The mapper drops sections whose own Id parses to this same value.
         */
        public static final int ROOT_PARENT_ID = -1;
    }
    
    /**
     * Keys of a content collection. The mapper reads TotalCount and Items for both top-level lists
     * and nested ChildContent.
     */
    public final static class ContentCollection {
    	public final static String LAYOUT       = "Layout";
        public final static String INDEX        = "Index";
        public final static String TIMESTAMPED  = "Timestamped";
        public final static String TOTAL_COUNT  = "TotalCount";
        public final static String ITEMS        = "Items";
        
    }
    
    /**
     * Top-level keys of a content item. The capitalized names in this first group are read
     * directly from the item's JSON.
     */
    public final static class Content {
		public static final String METADATA = "MetaData";
		public static final String TYPE = "Type";
		public static final String MIME_TYPE = "MimeType";
		public static final String SEQUENCE = "Sequence";
		public static final String DESCRIPTION = "Description";
		public static final String TITLE = "Title";
		/**
		 * Holds the same string as Section.ID and names the item's own id, which also becomes the
		 * parent id of its children.
		 */
		public static final String TRIBUNE_CONTENT_ID = "Id";
		public static final String CREDIT = "Credit";
		public static final String DISPLAY_TIME = "DisplayTime";
		public static final String CHILD_CONTENT = "ChildContent";
		public static final String RELATED_CONTENT = "RelatedContent";
		/**
		 * Names the nested object from which the mapper reads ProductAffiliateCode.
		 */
		public static final String SECTION = "Section";
		public static final String PRODUCT_AFFILIATE_CODE = "ProductAffiliateCode";
		
		private Content() {}
		
        /**
         * Names used inside a content item's MetaData array. Each entry has Key, Value and
         * optionally MimeType, and handleMetadataParse matches Key against these names
         * case-insensitively.
         */
        public final static class MetaData {
		    public static final String KEY = "Key";
		    public static final String VALUE = "Value";
		    public static final String LAST_MODIFIED_TIME = "LastModifiedTime";
		    public static final String CREATE_TIME = "CreateTime";
		    public static final String BODY = "Body";
		    public static final String BYLINE = "Byline";
		    public static final String URL = "Url";
		    public static final String THUMBNAIL = "Thumbnail";
		    public static final String THUMBNAIL_URL = "ThumbnailUrl";
		    public static final String ALTERNATE_THUMBNAIL_URL = "AlternateThumbnailUrl";
		    public static final String COLUMNIST_NAME = "AuthorName";
		    public static final String COLUMNIST_BIO = "AuthorBio";
		    public static final String COLUMNIST_EMAIL = "AuthorEmail";
		    public static final String COLUMNIST_FACEBOOK = "AuthorFacebook";
		    public static final String COLUMNIST_TWITTER = "AuthorTwitter";
		    public static final String COLUMNIST_THUMBNAIL = "AuthorThumbnailUrl";
		    public static final String COLUMNIST_ALT_THUMBNAIL = "AuthorAlternateThumbnailUrl";
		    public static final String MIME_TYPE = "MimeType";
		    public static final String SOURCE_NAME = "SourceName";
		    public static final String PUBLICATION = "Publication";
		    public static final String SOURCETYPE = "SourceType";
		    public static final String SUBSCRIPTION_TYPE = "SubscriptionType";
		    public static final String WEBURL = "WebUrl";
		    public static final String IMAGE = "Image";
		    /**
		     * Holds the same string as ALTERNATE_THUMBNAIL_URL, so either constant matches the
		     * same metadata key.
		     */
		    public static final String ALTTHUMBNAIL = "AlternateThumbnailUrl";
		    public static final String PHOTOSERVICEURL = "PhotoServiceImageUrl";
		    public static final String SLUG = "Slug";
		    public static final String ISOPINIONEDITORIAL = "IsOpinionEditorial";
		    
		    /**
		     * Values of the SourceType metadata entry, compared case-insensitively. photogallery
		     * and premiumvideoplaylist decide whether a child count is also stored as a photo or
		     * video count.
		     */
		    public final static class SourceTypes{
		    	public static final String SOURCE_TYPE_STORY = "story";
		    	public static final String SOURCE_TYPE_PHOTO_GALLERY = "photogallery";
		    	public static final String SOURCE_TYPE_VIDEO_EMBEDDED = "embeddedvideo";
		    	public static final String SOURCE_TYPE_PHOTO = "photo";
		    	public static final String SOURCE_TYPE_VIDEO_PREMIUM = "premiumvideo";
		    	public static final String SOURCE_TYPE_VIDEO_PREMIUM_PLAYLIST = "premiumvideoplaylist";
		   }
        }

		/**
		 * From here on the names are lowercase snake_case and are spelled differently from the
		 * capitalized JSON keys above. For example, URL is "url" here but "Url" in MetaData, so
		 * the two sets cannot be swapped for each other.
		 */
		public static final String URL = "url";
		
		public static final String PUBLICATION = "publication";
		
		public static final String BODY = "body";
		
		public static final String ALTTHUMBNAIL = "alt_thumbnail_path";
		public static final String THUMBNAIL = "thumnail_path";
		public static final String IMAGE = "image_path";
		public static final String EXTRA_IMG_2 = "extra_img_2";
		public static final String EXTRA_IMG_3 = "extra_img_3";
		public static final String COLUMNIST_THUMBNAIL = "columnist_thumbnail";
		public static final String COLUMNIST_ALT_THUMBNAIL = "columnist_alt_thumbnail";
		public static final String COLUMNIST_NAME = "columnist_name";
		public static final String COLUMNIST_BIO = "columnist_bio";
		public static final String COLUMNIST_EMAIL = "columnist_email";
		public static final String COLUMNIST_TWITTER = "columnist_twiter";
		public static final String COLUMNIST_FACEBOOK = "columnist_facebook";
		public static final String CHILD_COUNT = "child_count";
		public static final String RELATED_COUNT = "related_count";
		public static final String CHILD_PHOTO_COUNT = "child_photo_count";
		public static final String CHILD_VIDEO_COUNT = "child_video_count";
		public static final String GEOCODES_COUNT = "geocodes_count";
		public static final String DATASOURCE_ROW = "datasource_row";

		public static final String ISOPINIONEDITORIAL = "is_opinion_editorial";
		public static final String ISGRAPHIC = "is_graphic";
		
		public static final String KEY_COMMENTS_COUNT = "comments_count";

		public static final String PHOTOSERVICEURL = "photo_service_url";
        
		public static final String GEOCODES = "Geocodes";
		
		public static final String DATE_MODIFIED = "date_modified";

		public static final String CHILD_INDEX = "child_index";
		public static final String RELATED_INDEX = "related_index";

		public static final String SLUG = "slug";
		public static final String T = "t";
		public static final String WEBURL = "web_url";
		public static final String BOOKMARKED = "bookmarked";
		
    	public static final String VIDEO_ID = "video_id";
		
		public static final String SHOW_BOOKMARK = "show_bookmark";
		
		public static final String BOOKMARK_TIMESTAMP = "bookmark_timestamp";
		
    }
    

    /**
     * Profile metadata uses the same Key and Value entry names as content metadata, kept in its
     * own class for parseProfileKeys.
     */
    public final static class Profile {
		public static final String METADATA = "MetaData";
		
		private Profile() {}
		
        public final static class MetaData {
		    public static final String KEY = "Key";
		    public static final String VALUE = "Value";
		}
    }
}
