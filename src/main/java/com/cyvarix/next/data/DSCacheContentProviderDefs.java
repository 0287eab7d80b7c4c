/*
 * Defines the contract of the app's cache content provider: one authority, table names, content
 * URIs, MIME types, and the column and key names that callers put into ContentValues and
 * selections. The authority comes from the market returned by the AppProperties singleton when the
 * class is loaded, and every URI and MIME string here is built from it. Three nested holders cover
 * content items, global preferences stored as key/value rows, and sections. The content and
 * sections holders each also offer a variant of their base URI carrying notify=false.
 * DSCacheStoreHelper uses these names to address the tables.
 */
package com.cyvarix.next.data;

import android.net.Uri;
import android.provider.BaseColumns;

import com.cyvarix.next.config.AppProperties;
import com.cyvarix.next.config.BaseMarket;

public final class DSCacheContentProviderDefs {
    /**
     * Static fields initialise in the order written, so appProperties must be set before market
     * and market before AUTHORITY; moving these lines would hand a null to the next initialiser.
     */
    private static AppProperties appProperties = AppProperties.getSingleInstance();
    private static BaseMarket market = DSCacheContentProviderDefs.appProperties.getMarket();
    public static final String AUTHORITY = DSCacheContentProviderDefs.market.getContentAuthority();
    public static final String CONTENT_TABLE = "content";
    public static final String CONTENT_FTS_TABLE = "content_fts";
    public static final String SECTIONS_TABLE = "sections";
    public static final String GLOBAL_PREFERENCES_TABLE = "global_preferences";
    /**
     * Appended as "?notify=false" to the CONTENT_URI_NO_NOTIFICATION variants, which otherwise
     * share the path of their plain CONTENT_URI.
     */
    public static final String PARAMETER_NOTIFY = "notify";
    
    /**
     * Both bases follow Android's cursor MIME convention with "vnd." plus the authority; for an
     * authority A, the content collection type below becomes
     * "vnd.android.cursor.dir/vnd.A.content".
     */
    private static final String ITEM_MIME_BASE = "vnd.android.cursor.item/vnd." + AUTHORITY;
    private static final String DIR_MIME_BASE = "vnd.android.cursor.dir/vnd." + AUTHORITY;
    
    /**
     * Private constructor: the class only holds constants and its nested holders.
     */
    private DSCacheContentProviderDefs()
    {
    }
    
    /**
     * Contract for the content table. BaseColumns supplies _ID, the row id that
     * deleteContentForIdList selects on, which is separate from TRIBUNE_CONTENT_ID, the item's own
     * "id" column.
     */
    public static final class ContentDefs implements BaseColumns
    {
        private ContentDefs()
        {
        }
        
        /**
         * Base URI for content rows; DSCacheStoreHelper uses it for inserts, deletes and bookmark
         * updates.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/content");
        /**
         * Same /content path as CONTENT_URI, with the notify query parameter set to false.
         */
        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri.parse("content://" + AUTHORITY + "/content?" + PARAMETER_NOTIFY + "=false");
        public static final Uri CONTENTANDMETADATA_URI = Uri.parse("content://" + AUTHORITY + "/content_and_metadata");
        public static final Uri CONTENTANDSECTIONCONTENTMAP_URI = Uri.parse("content://" + AUTHORITY + "/content_and_sectioncontentmap");
        public static final Uri CONTENTANDCHILDCONTENTMAP_URI = Uri.parse("content://" + AUTHORITY + "/content_and_childcontentmap");
        public static final Uri RELATEDANDRELEVANTCONTENT_URI = Uri.parse("content://" + AUTHORITY + "/related_and_relevant_content");
        
        /**
         * Sub-paths under /content, so they share the same prefix as CONTENT_URI.
         */
        public static final Uri CONTENT_IMAGE_URI = Uri.parse("content://" + AUTHORITY + "/content/image");
        public static final Uri CONTENT_THUMB_URI = Uri.parse("content://" + AUTHORITY + "/content/thumbnail");
        
        /**
         * Collection type and single-row type; both end in ".content" and differ only in their
         * dir/item base.
         */
        public static final String CONTENT_TYPE = DSCacheContentProviderDefs.DIR_MIME_BASE + ".content";
        public static final String CONTENT_ITEM_TYPE = DSCacheContentProviderDefs.ITEM_MIME_BASE + ".content";
        /**
         * Null means no ORDER BY is requested when callers use this default.
         */
        public static final String DEFAULT_SORT_ORDER = null;
        
        /**
         * Keywords for building a sort order, e.g. SEQUENCE + " " + ASCENDING gives "sequence
         * ASC".
         */
        public static final String ASCENDING = "ASC";
        public static final String DESCENDING = "DESC";
        
        /**
         * Column names are used verbatim in SQL selections and ContentValues, so each string must
         * match the stored schema exactly as spelled here, including the less usual spellings
         * further down.
         */
        public static final String BODY = "body";
        public static final String CREDIT = "credit";
        public static final String DESCRIPTION = "description";
        public static final String IMAGE = "image_path";
        public static final String ALTTHUMBNAIL = "alt_thumbnail_path";
        public static final String COLUMNIST_THUMBNAIL = "columnist_thumbnail";
        public static final String COLUMNIST_ALT_THUMBNAIL = "columnist_alt_thumbnail";
        public static final String PHOTOSERVICEURL = "photo_service_url";
        public static final String THUMBNAIL = "thumnail_path";
        public static final String SEQUENCE = "sequence";
        public static final String DISPLAY_TIME = "display_time";
        public static final String TYPE = "type";
        public static final String URL = "url";
        public static final String VIDEO_ID = "video_id";
        public static final String WEBURL = "web_url";
        public static final String DATE_MODIFIED = "date_modified";
        public static final String PUBLICATION = "publication";
        public static final String GEOCODES_COUNT = "geocodes_count";
        public static final String CHILD_COUNT = "child_count";
        public static final String CHILD_PHOTO_COUNT = "child_photo_count";
        public static final String CHILD_VIDEO_COUNT = "child_video_count";
        public static final String RELATED_COUNT = "related_count";
        public static final String PRODUCT_AFFILIATE_CODE = "product_affiliate_code";
        public static final String MIME_TYPE = "mime_type";
        public static final String SOURCE_TYPE = "source_type";
        public static final String COLUMNIST_NAME = "columnist_name";
        public static final String COLUMNIST_BIO = "columnist_bio";
        public static final String COLUMNIST_TWITTER = "columnist_twiter";
        public static final String COLUMNIST_EMAIL = "columnist_email";
        public static final String COLUMNIST_FACEBOOK = "columnist_facebook";
        
        /**
         * Used with TRIBUNE_CONTENT_ID in updateContentItemFavorited and alone in
         * deleteContentUnderParent, so rows are addressed by their parent as well as their id.
         */
        public static final String PARENT_ID = "parent_id";
        /**
         * Holds the item's content id, not the row's _ID; PullContentItemFromCache looks items up
         * by this value.
         */
        public static final String TRIBUNE_CONTENT_ID = "id";
        public static final String CHILD_INDEX = "child_index";
        public static final String RELATED_INDEX = "related_index";
        public static final String CHILD_CONTENT = "ChildContent";
        public static final String METADATA = "MetaData";
        public static final String RELATED_CONTENT = "RelatedContent";
        public static final String GEOCODES = "Geocodes";
        public static final String SLUG = "slug";
        public static final String ISGRAPHIC = "is_graphic";
        public static final String ISOPINIONEDITORIAL = "is_opinion_editorial";
        
        public static final String EXTRA_IMG_2 = "extra_img_2";
        public static final String EXTRA_IMG_3 = "extra_img_3";
        /**
         * updateContentItemFavorited writes this as integer 1 or 0, and
         * deleteContentUnderParentNotBookmarked selects rows where it equals "0".
         */
        public static final String BOOKMARKED = "bookmarked";
        public static final String KEY_COMMENTS_COUNT = "comments_count";
        public static final String TITLE = "title";
        
        /**
         * Item type names kept as constants so every comparison uses the same spelling and
         * capitalisation.
         */
        public static final class Types {

            public static final String ARTICLE = "Article";
            public static final String BLOG = "BlogPost";
            public static final String COLUMN = "Column";
            public static final String COLUMNIST = "Columnist";
            public static final String GALLERY = "Gallery";
            public static final String PHOTO = "Photo";
            public static final String VIDEO = "Video";
        }
    }
    
    /**
     * Contract for global preferences. Each setting is one row whose PREF_KEY holds a name from
     * this class and whose PREF_VALUE holds the value as a string. setGlobalPrefValue updates the
     * row by key and inserts one when none matched.
     */
    public static final class GlobalPreferenceDefs implements BaseColumns
    {
        private GlobalPreferenceDefs()
        {
        }
        
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/global_preferences");
        
        public static final String CONTENT_TYPE = DSCacheContentProviderDefs.DIR_MIME_BASE + ".global_preferences";
        public static final String CONTENT_ITEM_TYPE = DSCacheContentProviderDefs.ITEM_MIME_BASE + ".global_preference";
        public static final String DEFAULT_SORT_ORDER = null;
        
        //keys
        public static final String PREF_KEY = "key";
        /**
         * PREF_KEY and this field are the table's two value columns; the constants below are not
         * columns but key strings stored in PREF_KEY, e.g. a row whose key is "appID".
         */
        public static final String PREF_VALUE = "value";
        
        /**
         * Key strings are matched exactly, so changing one here would stop lookups from finding
         * rows already stored under the old string.
         */
        public static final String MARKET_NAME = "marketName";
        public static final String APP_ID = "appID";
        public static final String USER_ID = "userId";
        /**
         * Some keys contain spaces; setGlobalPrefValue binds the key as a selection argument, so
         * they need no quoting there.
         */
        public static final String DEFAULT_AD_ZONE = "Default Ad Zone";
        public static final String LAUNCH_AD_ZONE = "Launch Ad Zone";
        public static final String IS_NETWORK_AVAILABLE = "isNetworkAvailable";
        public static final String IS_MARKET_VERSION = "isMarketVersion";
        public static final String AD_UNIT_ID = "Ad Unit ID";
        
        public static final String UPDATE_URL = "updateURL";
        public static final String BOOKMARK_CACHING_PERIOD = "bookmarkCachingPeriod";
        /**
         * The eight sync frequency keys form a grid of peak or off-peak, wifi or cellular, and
         * awake or sleep, each stored as its own row.
         */
        public static final String SYNC_FREQUENCY_PEAK_WIFI_AWAKE = "syncFrequencyPeakWifiAwake";
        public static final String SYNC_FREQUENCY_PEAK_WIFI_SLEEP = "syncFrequencyPeakWifiSleep";
        public static final String SYNC_FREQUENCY_PEAK_CELLULAR_AWAKE = "syncFrequencyPeakCellularNetworkAwake";
        public static final String SYNC_FREQUENCY_PEAK_CELLULAR_SLEEP = "syncFrequencyPeakCellularNetworkSleep";
                
        public static final String SYNC_FREQUENCY_OFF_PEAK_WIFI_AWAKE = "syncFrequencyOffPeakWifiAwake";
        public static final String SYNC_FREQUENCY_OFF_PEAK_WIFI_SLEEP = "syncFrequencyOffPeakWifiSleep";
        public static final String SYNC_FREQUENCY_OFF_PEAK_CELLULAR_AWAKE = "syncFrequencyOffPeakCellularNetworkAwake";
        public static final String SYNC_FREQUENCY_OFF_PEAK_CELLULAR_SLEEP = "syncFrequencyOffPeakCellularNetworkSleep";
                
        /**
         * The peak window is kept as five separate rows: days, begin hour and minute, end hour and
         * minute.
         */
        public static final String SYNC_PEAK_DAYS = "peakDays";
        public static final String SYNC_PEAK_BEGIN_HOUR = "peakBeginHour";
        public static final String SYNC_PEAK_BEGIN_MINUTE = "peakBeginMinute";
        public static final String SYNC_PEAK_END_HOUR = "peakEndHour";
        public static final String SYNC_PEAK_END_MINUTE = "peakEndMinute";
        
        public static final String BULK_UPLOAD_PERIOD = "bulkUploadPeriod";
        public static final String LOG_UPLOAD_PERIOD = "logUploadPeriod";
        public static final String LOCATION_UPDATE_PERIOD = "locationUpdatePeriod";
        public static final String CONTENT_REFRESH_PERIOD = "contentRefreshPeriod";
        public static final String CONTENT_WIFI_REFRESH_PERIOD = "contentWifiRefreshPeriod";
        public static final String CONFIG_PULL_FREQUENCY = "configPullFrequency";
        
        /**
         * Sleeping counterparts of the two refresh period keys above, stored as separate rows.
         */
        public static final String CONTENT_REFRESH_PERIOD_SLEEPING = "contentRefreshPeriodSleeping";
        public static final String CONTENT_WIFI_REFRESH_PERIOD_SLEEPING = "contentWifiRefreshPeriodSleeping";
        
        public static final String LOCKSCREEN_DEFAULT = "defaultLockscreen";
        public static final String LOCKSCREEN_UPDATED = "lockscreenUpdated";
        public static final String LOCKSCREEN_PULL_FREQUENCY = "lockScreenUpdateFrequency";
        
        public static final String IS_RELEVANCY_SYNC_COMPLETED = "isRelevancySyncCompleted";
        public static final String UPDATED_LAST_CHECK = "updateLastCheck";
        
        public static final String CONTENT_CACHING_PERIOD = "contentCachingPeriod";
        public static final String APP_UPDATE_CHECK_PERIOD = "appUpdateCheckPeriod";
        
        public static final String WALLPAPER_ENABLED = "isWallpaperEnabled";
        
        public static final String LOCATION_ENABLED = "locationEnabled";
        public static final String LOCATION_UPDATE_DISTANCE = "locatonUpdateDistance";
        
        public static final String RELAVANCY_UPDATE_PERIOD = "relevancyUpdatePeriod";
        
        public static final String MAX_SECTION_ARCTICLES = "maxSectionArcticles";
        public static final String MAX_RELEVANT_ARCTICLES = "maxRelevantArcticles";
        public static final String BASE_SOFT_SUPPORT_URL = "baseSoftSupportURL";
        
        public static final String SOFT_SUPPORT_MODE = "softSupportMode";
        public static final String SOFT_SUPPORT_MODE_OVERRIDE_MANIFEST = "softSupportOverride";
        
        public static final String AD_FREQUENCY = "adFrequency";
        public static final String SHOW_ADS = "showAds";
        public static final String CONTENT_PROFILE = "contentProfile";
        public static final String TRIBUNE_MARKET_ID = "tribuneMarketID";
        public static final String LAUNCHER_CONFIG_PATH = "launcherConfig";
    }
    
    /**
     * Contract for the sections table. Most column names are capitalised ("Name", "Id"), while the
     * last four are lowercase. updateSectionAccessed matches rows on TRIBUNE_SECTION_ID.
     */
    public static final class SectionsDefs implements BaseColumns
    {
        private SectionsDefs()
        {
        }
        
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/sections");
        /**
         * updateSectionAccessed uses this variant for both its update and its fallback insert.
         */
        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri.parse("content://" + AUTHORITY + "/sections?" + PARAMETER_NOTIFY + "=false");
        
        public static final String CONTENT_TYPE = DSCacheContentProviderDefs.DIR_MIME_BASE + ".sections";
        public static final String CONTENT_ITEM_TYPE = DSCacheContentProviderDefs.ITEM_MIME_BASE + ".section";
        public static final String DEFAULT_SORT_ORDER = null;
        
        public static final String NAME = "Name";
        /**
         * The section's own id, separate from the BaseColumns _ID row id.
         */
        public static final String TRIBUNE_SECTION_ID = "Id";
        public static final String TRIBUNE_MARKET_ID = "MarketId";
        public static final String PATH = "Path";
        public static final String TRIBUNE_PARENT_ID = "ParentId";
        public static final String SEQUENCE = "Sequence";        
        public static final String CHILD_COUNT = "ChildCount";
        public static final String ADZONE = "AdZone";
        public static final String PREFETCH = "prefetch";
        public static final String HIDDEN = "hidden";
        public static final String LAST_UPDATED = "last_updated";
        /**
         * Written as a long by updateSectionAccessed, holding the requestTime passed to
         * storeSectionContentArray.
         */
        public static final String LAST_ACCESSED = "last_accessed";
    }
}
