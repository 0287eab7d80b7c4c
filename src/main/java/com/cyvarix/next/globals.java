package com.cyvarix.next;

import java.util.Arrays;
import java.util.List;

/**
 * Holds only static constants and one enum, with no instance state. The int and String constants
 * are compile-time constants, so javac copies their values into every class that reads them; after
 * changing one, rebuild those classes too or they keep the old value. The Boolean flags are boxed
 * objects, not constant variables, so they are read at run time instead. Message codes are grouped
 * by hundreds: general codes stay below 100, and each activity has its own hundred (photo gallery
 * 100s, article detail 200s, favorites 300s, weather 400s, post tweet 500s, tweets 600s, photos
 * 700s, search 800s, video list 900).
 */
public class globals {

	/**
	 * A nested enum is implicitly static. NONE stands for no pending action; reordering the
	 * constants changes their ordinal() values.
	 */
	public static enum PendingAction {
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE
    }

	// set to true if you want to enable logging, false otherwise
	public static final Boolean ENABLE_LOGS = false;
	
	// set to true if you want to enable Ads, false otherwise
	public static final Boolean ENABLE_ADS = true;
	
	// set to true if you want to delete the entire SharedPreferences objects when the app launches
	// keep in mind the SharedPreferences hold the Push Notifications setting as well, so will clear that too
	public final static Boolean REMOVE_SHARED_PREFERENCES_AT_APP_LAUNCH = false;

	// set to true if you want to delete the entire cache when the app launches
	public final static Boolean REMOVE_CACHE_AT_APP_LAUNCH = false;
	
	// Twitter OAuth 1.0 endpoint urls
	public static final String TWITTER_OAUTH_REQUEST_TOKEN_URL = "https://api.twitter.com/oauth/request_token";
	/**
	 * Per OAuth 1.0, the client first gets a request token from the URL above and sends the user
	 * to the authorize URL below with it. It then trades the authorized token and its verifier
	 * here for the access token.
	 */
	public static final String TWITTER_OAUTH_ACCESS_TOKEN_URL = "https://api.twitter.com/oauth/access_token";
	public static final String TWITTER_OAUTH_AUTHORIZE_URL = "https://api.twitter.com/oauth/authorize";
	
	// ad size configuration
	public static final String ADS_SIZE_CONFIG = "7x7";
	
	// result code for the authorize activity
	public static final int AUTHORIZE_ACTIVITY_RESULT_CODE = 0;
	
	// constants for Favorites database
	// increment it every time there's a change in database schema
	public static final int FAVORITES_DATABASE_SCHEMA_VERSION = 1;
	
	// constants for SharedPreferences
	public static final String SHARED_PREFERENCES_LAST_BOOT_VERSION = "cyvarix_newsapp_last_boot_version";
	public static final String SHARED_PREFERENCES_ARTICLE_TEXT_SIZE = "cyvarix_newsapp_article_text_size";
	public static final String SHARED_PREFERENCES_ENABLE_PUSH_NOTIFICATION = "cyvarix_newsapp_enable_push_notifications";
	/**
	 * SharedPreferences finds a value only by its exact key string, so renaming any key in this
	 * group leaves what was saved under the old name unread on existing installs.
	 */
	public static final String SHARED_PREFERENCES_REORDERED_ACTIVE_SECTIONS_COUNT = "cyvarix_newsapp_saved_reordered_active_sections_count";
	public static final String SHARED_PREFERENCES_REORDERED_INACTIVE_SECTIONS_COUNT = "cyvarix_newsapp_saved_reordered_inactive_sections_count";
	/**
	 * Ends in an underscore, unlike the full keys around it. Changing this text changes every key
	 * that starts with it, and entries saved under the old text are no longer found.
	 */
	public static final String SHARED_PREFERENCES_REORDERED_ACTIVE_SECTION_TITLE_PREFIX = "cyvarix_newsapp_saved_reordered_active_section_title_";
	public static final String SHARED_PREFERENCES_REORDERED_INACTIVE_SECTION_TITLE_PREFIX = "cyvarix_newsapp_saved_reordered_inactive_section_title_";
	public static final String SHARED_PREFERENCES_SHOW_HELP_OVERLAY = "cyvarix_newsapp_show_help_overlay";
	
	// whether the privacy policy has already been shown
	public static final String SHARED_PREFERENCES_DONE_SHOW_PRIVACY = "cyvarix_done_show_privacy";
	
	// time the splash ad was last shown
	public static final String SHARED_PREFERENCES_LAST_SPLASH_AD_TIME = "cyvarix_last_splash_ad_time";
		
	/**
	 * Uses the cyvarix_newsapp_ prefix, while the two keys just above use only cyvarix_.
	 * Each key is matched as a whole string, so aligning the prefixes would change which stored
	 * value is read.
	 */
	public static final String SHARED_PREFERENCES_SHOW_UPDATE_PROMPT = "cyvarix_newsapp_show_update_prompt";
	
	// custom font asset path
	public static final String CUSTOM_FONT_GEORGIA = "fonts/Georgia.ttf";
	
	// default article text size 
	public static final int DEFAULT_ARTICLE_TEXT_SIZE = 16;
	
	// article text size list for operations etc
	public static final int ARTICLE_TEXT_SIZE_12 = 12;
	public static final int ARTICLE_TEXT_SIZE_13 = 13;
	public static final int ARTICLE_TEXT_SIZE_14 = 14;
	public static final int ARTICLE_TEXT_SIZE_15 = 15;
	/**
	 * DEFAULT_ARTICLE_TEXT_SIZE is also 16, so the default sits inside the 12–18 range defined
	 * here.
	 */
	public static final int ARTICLE_TEXT_SIZE_16 = 16;
	public static final int ARTICLE_TEXT_SIZE_17 = 17;
	public static final int ARTICLE_TEXT_SIZE_18 = 18;
	
	// unique tag for footer views
	public static final int FOOTER_TAG = 2473453;
	
	// the maximum number of photos in photo albums to add to galleries
	public static final int MAX_PHOTOS_IN_GALERY = 1000;
	
	// message constants for the Handlers
	public static final int INITIALIZE_SECTIONS = 2;
	/**
	 * The general message codes in 2–69 are all distinct from each other across the blocks that
	 * follow; 1, 44–47 and 51–54 are the values in that range not taken in this class. Two names
	 * with one value either fail to compile as duplicate case labels in a switch or send both
	 * messages down the first matching branch.
	 */
	public static final int SHOW_CANNOT_LOAD_SECTIONS_TOAST = 3;
	public static final int SHOW_CANNOT_LOAD_SECTION_DATA_TOAST = 5;
	public static final int INITIALIZE_HEADLINES = 21;
	public static final int SETUP_UI_FOR_REORDERED_SECTIONS = 22;
	
	// message constants for parsing articles feed in thread and updating article in UI context
	public static final int UPDATE_SECTION_DATA = 4;
	public static final int PARSE_ARTICLES_FEED_AND_UPDATE_SECTION_DATA = 25;
	
	// the share article message constant
	public static final int SHARE_ARTICLE = 24;
	
	// the show article message constants
	public static final int SHOW_ARTICLE = 6;
	public static final int SHOW_ARTICLE_VIA_HEADLINES = 7;
	public static final int SHOW_SECTION_VIA_HEADLINES = 8;
	
	// message constants that just show the Twirl
	public static final int SHOW_TWIRL = 9;

	// message constants for hiding the Twirl and updating the subsection button
	public static final int HIDE_TWIRL = 10;
	public static final int UPDATE_SUBSECTION_BUTTON = 11;
	
	// message constants for showing favorites when invoked from its activity
	public static final int SHOW_FAVORITES = 12;
	
	// message constants for toasts to show
	public static final int SHOW_TOAST_ARTICLE_ADDED_TO_FAVORITES = 13;
	public static final int SHOW_TOAST_ARTICLE_ALREADY_IN_FAVORITES = 14;
	
	public static final int SHOW_TOAST_BLOG_ADDED_TO_FAVORITES = 15;
	public static final int SHOW_TOAST_BLOG_CANNOT_BE_ADDED_TO_FAVORITES = 16;
	public static final int SHOW_TOAST_BLOG_ALREADY_IN_FAVORITES = 17;
	public static final int SHOW_TOAST_CANNOT_REFRESH_ALL_BLOGS = 18;
	public static final int SHOW_TOAST_BLOG_REMOVED_FROM_FAVORITES = 19;
	public static final int SHOW_TOAST_CANNOT_SHOW_FAVORITES_NO_SD_CARD = 20;
	
	public static final int SHOW_TOAST_NO_PHOTO_GALLERIES_ALL_SECTIONS_INACTIVE = 23;
	
	// error on screen
	public static final int SHOW_TOAST_CANNOT_ACCESS_SD_CARD = 26;
	public static final int SHOW_TOAST_ERROR_ACCESSING_SD_CARD = 27;
	public static final int SHOW_TOAST_ERROR_ADDING_ARTICLE_TO_FAVORITES = 28;
	// message constants for the share handler
	public static final int SHARE_TWEET = 34;
	public static final int SHOW_TWITTER_PEOPLE_LIST = 35;
	public static final int UPDATE_TWEET_DETAIL_VIEW_THUMB = 36;
	
	// message constants for showing the toast in the Share Twitter
	public static final int SHOW_TOAST_CANNOT_LOAD_TWITTER_PEOPLE_SECTION_DATA = 29;
	public static final int SHOW_TOAST_CANNOT_LOAD_TWITTER_LISTS_SECTION_DATA = 30;
	public static final int SHOW_TOAST_CANNOT_LOAD_TWITTER_DATA = 31;
	public static final int SHOW_TOAST_CANNOT_LOAD_TWITTER_MASTER_DATA = 32;
	// article cannot be saved to favorites because there is no SD card
	public static final int SHOW_TOAST_ARTICLE_NOT_SAVED_TO_FAVORITES_NO_SDCARD = 33;
	
	// message constants to show the toasts for Facebook login and posting
	public static final int SHOW_TOAST_FACEBOOK_LOGIN_SUCCESS = 37;
	public static final int SHOW_TOAST_FACEBOOK_LOGGED_OUT = 38;
	public static final int SHOW_TOAST_FACEBOOK_LOGIN_FAILED = 39;
	public static final int SHOW_TOAST_FACEBOOK_POST_SUCCESS = 40;
	public static final int SHOW_TOAST_FACEBOOK_POST_FAILED = 41;
	
	// message constants to show the toasts for Twitter login
	public static final int SHOW_TOAST_TWITTER_LOGIN_SUCCESS = 42;
	public static final int SHOW_TOAST_TWITTER_LOGIN_FAILED = 43;
	
	// message constant for updating the current weather data
	public static final int UPDATE_CURRENT_WEATHER_DATA = 48;
	
	// message constants for showing and updating subscriptions
	public static final int SHOW_SUBSCRIPTIONS = 49;
	public static final int UPDATE_SUBSCRIPTIONS = 50;
	
	// message constants for updating the breaking news when on the root screen
	public static final int PARSE_BREAKING_NEWS_AND_UPDATE_UI = 55;
	public static final int SHOW_CANNOT_LOAD_BREAKING_NEWS_DATA_TOAST = 56;
	public static final int UPDATE_BREAKING_NEWS_DATE = 57;
	
	// removes the splash screen when the app loads up
	public static final int REMOVE_SPLASH_SCREEN = 58;
	
	// message constants for showing the no stories toast when the sections have just finished loading up
	// with 0 stories
	public static final int SHOW_NO_STORIES_TOAST = 59;
	
	// request codes for activities
	public static final int ACTIVITY_PHOTOGALLERY = 1;
	/**
	 * A request code is handed back unchanged to onActivityResult, and only codes of 0 or more
	 * produce a result at all. The values run 1–11 plus 100, declared out of numeric order, and
	 * are kept distinct so each caller can be told apart.
	 */
	public static final int ACTIVITY_ARTICLEDETAIL = 2;
	public static final int ACTIVITY_FAVORITES = 3;
	public static final int ACTIVITY_WEATHER = 4;
	public static final int ACTIVITY_TWEETS = 6;
	public static final int ACTIVITY_POSTTWEET = 5;
	public static final int ACTIVITY_APPINFO = 10;
	public static final int ACTIVITY_APPINFO_PRIVACY_POLICY = 11;
	public static final int ACTIVITY_PHOTOS = 7;
	public static final int ACTIVITY_VIDEO = 9;
	public static final int ACTIVITY_STARTUP = 100;
	public static final int ACTIVITY_SEARCH = 8;

	// constants for Facebook connection
	// list of requested permissions
	static final List<String> PERMISSIONS = Arrays.asList("publish_actions", "basic_info");
	
	// message constants for Facebook Session Callback handler
	public static final int ACTIVITY_FACEBOOK_CALLBACK_RESULT = 64206;
	
	// main menu item indexes
	public static final int MAIN_MENU_SECTIONS = 0;
	/**
	 * Indexes run 0–6 with no gaps, and index 5 covers both settings and video, as the name says.
	 * Inserting an item means moving every later constant up by one to keep the run contiguous.
	 */
	public static final int MAIN_MENU_NEWS = 1;
	public static final int MAIN_MENU_PHOTOS = 2;
	public static final int MAIN_MENU_TWEETS = 3;
	public static final int MAIN_MENU_FAVORITES = 4;
	public static final int MAIN_MENU_SETTINGS_OR_VIDEO = 5;
	public static final int MAIN_MENU_ON_SALE = 6;
	
	// refresh time interval
	public static final int ADD_REFRESH_TIME_INTERVAL = 5000;
		
	// message constants for dialogs, callbacks and list updates
	public static final int SHOW_BAD_CONNECTION_DIALOG = 66;
	/**
	 * With the codes above, these fill 60–69 completely. They are declared out of numeric order,
	 * so check every value in the class before picking a new one.
	 */
	public static final int SHOW_PRIVACY_DIALOG = 65;
	public static final int EVTENO_CALLBACK = 64;
	public static final int TRIGGER_SPLASH_AD = 67;
	public static final int SHOW_TOAST_MUST_BE_ONLINE_SECTION_FAILED = 68;
	public static final int INCREMENT_PAGE_INDEX = 69;
	public static final int UPDATE_LISTVIEW_DATA = 62;
	public static final int SHOW_TOAST_ERROR_LOADING_VIDEO = 63;
	public static final int SHOW_SPLASH_DIALOG = 61;
	public static final int PLAY_VIDEO_VIA_INTENT = 60;
	
	// photo gallery specific constants
	// time interval for the captions when playing slideshow, in milliseconds
	// 5 seconds
	public static final int PHOTOGALLERY_MENU_SLIDESHOW_CAPTIONS_INTERVAL = 5000;
	
	// time interval gap between each photo when playing slideshow, in milliseconds
	// 7 seconds
	public static final int PHOTOGALLERY_MENU_SLIDESHOW_PHOTO_INTERVAL = 7000;
	
	// time interval, in milliseconds, to auto slide out the menus on PhotoGalleryActivity
	// 6 seconds
	public static final int PHOTOGALLERY_MENU_SLIDEOUT_TIMEOUT = 6000;
	
	// intent message construct for Next activity
	public static final String START_PHOTOGALLERYACTIVITY_FROM_NEXTACTIVITY = "com.cyvarix.next.START_PHOTOGALLERYACTIVITY_FROM_NEXTACTIVITY";
	
	/**
	 * Intent actions match by exact string, so the sender and the receiver of this broadcast must
	 * both use this same value.
	 */
	public static final String BROADCAST_MESSAGE_NEXT_ACTIVITY_UPDATE_FAVOTITE_PHOTOS_GRID_VIEW = "com.cyvarix.next.broadcastmessagenextactivityupdatefavoritephotosgridview";
	
	// message constants for showing a photo
	public static final int PHOTOGALLERYACTIVITY_SHOW_PHOTO = 100;
	/**
	 * The photo gallery block uses every value from 100 to 120; 117–120 are declared out of order
	 * further down.
	 */
	public static final int PHOTOGALLERYACTIVITY_SHOW_TOAST_CANNOTLOADPHOTO = 101;
	
	// message constants for showing or hiding the menus
	public static final int PHOTOGALLERYACTIVITY_MENUS_SLIDEOUT = 102;
	public static final int PHOTOGALLERYACTIVITY_MENUS_SLIDEIN = 103;
	
	// message constants for playing the next slide in the slideshow mode
	public static final int PHOTOGALLERYACTIVITY_SLIDESHOW_NEXT_PHOTO = 104;

	// message constants for showing and hiding the photo info box
	public static final int PHOTOGALLERYACTIVITY_SHOW_PHOTO_INFO = 105;
	public static final int PHOTOGALLERYACTIVITY_HIDE_PHOTO_INFO = 106;
	
	// message constants for setting the Start/Stop slideshow button in the menu bar
	public static final int PHOTOGALLERYACTIVITY_SET_BUTTON_TO_PLAY = 107;
	public static final int PHOTOGALLERYACTIVITY_SET_BUTTON_TO_PAUSE = 108;
	
	// message constants when the slideshow is started or stopped
	public static final int PHOTOGALLERYACTIVITY_SLIDESHOW_SLIDEIN_CAPTIONS = 109;
	public static final int PHOTOGALLERYACTIVITY_SLIDESHOW_SLIDEOUT_CAPTIONS = 110;

	// message constant from the thread to indicate that the photo has been added or removed from favorites
	public static final int PHOTOGALLERYACTIVITY_SHOW_TOAST_PHOTO_SAVED_TO_FAVORITES = 111;
	public static final int PHOTOGALLERYACTIVITY_SHOW_TOAST_PHOTO_ALREADY_SAVED_TO_FAVORITES = 112;
	
	// photo cannot be added to the favorites because there is no SD card installed
	public static final int PHOTOGALLERYACTIVITY_SHOW_TOAST_PHOTO_NOT_SAVED_TO_FAVORITES_NO_SDCARD = 113;
	
	// share photo via Facebook
	public static final int PHOTOGALLERYACTIVITY_SHARE_PHOTO = 114;
	public static final int PHOTOGALLERYACTIVITY_SHOW_TOAST_FACEBOOK_POST_SUCCESS = 115;
	public static final int PHOTOGALLERYACTIVITY_SHOW_TOAST_FACEBOOK_POST_FAILED = 116;
	public static final int PHOTOGALLERYACTIVITY_SHOW_TOAST_FACEBOOK_POST_CANCELED = 120;
	
	// photo is ready to be shown
	public static final int PHOTOGALLERYACTIVITY_PHOTO_READY = 117;
	
	// photo removed from favorites
	public static final int PHOTOGALLERYACTIVITY_SHOW_TOAST_PHOTO_REMOVED_FROM_FAVORITES = 119;
	
	// error, not save to disk
	public static final int PHOTOGALLERYACTIVITY_SHOW_TOAST_PHOTO_NOT_SAVED_ERROR = 118;
	
	// message constants for the callback for the sdcard checker
	public static final int SDCARDERROR_NOSDCARD = 0;
	/**
	 * Success is 1, not 0: a result of 0 means no SD card, so a check for zero tests for a missing
	 * card rather than for success.
	 */
	public static final int SDCARDERROR_SUCCESS = 1;
	public static final int SDCARDERROR_ERROR = 2;
	
	// message constants for the Article Detail Activity intent actions
	public static final int ARTICLEDETAILACTIVITY_SHOW_ARTICLE = 200;
	
	// toast messages for the Twitter Post Activity for authentication
	public static final int POSTTWEETACTIVITY_SHOW_TOAST_TWITTER_POST_SUCCESS = 500;
	public static final int POSTTWEETACTIVITY_SHOW_TOAST_TWITTER_LOGIN_SUCCESS = 501;
	public static final int POSTTWEETACTIVITY_SHOW_TOAST_TWITTER_LOGIN_FAILED = 502;
	public static final int POSTTWEETACTIVITY_SHORTEN_LINK = 503;
	public static final int POSTTWEETACTIVITY_COMPOSE_TWEET = 504;
	public static final int POSTTWEETACTIVITY_POST_TWEET = 505;
		
	// message constants for the Article Detail Activity intent actions for favorites
	public static final int ARTICLEDETAILACTIVITY_SHOW_TOAST_ARTICLE_SAVED_TO_FAVORITES = 201;
	public static final int ARTICLEDETAILACTIVITY_SHOW_TOAST_ARTICLE_ALREADY_SAVED_TO_FAVORITES = 202;
	public static final int ARTICLEDETAILACTIVITY_SHOW_TOAST_ARTICLE_NOT_SAVED_TO_FAVORITES_NO_SDCARD = 203;
	
	// share photo via Facebook
	public static final int ARTICLEDETAILACTIVITY_SHARE_PHOTO = 204;
	public static final int ARTICLEDETAILACTIVITY_SHOW_TOAST_FACEBOOK_POST_SUCCESS = 205;
	public static final int ARTICLEDETAILACTIVITY_SHOW_TOAST_FACEBOOK_POST_FAILED = 206;
	public static final int ARTICLEDETAILACTIVITY_SHOW_TOAST_FACEBOOK_POST_CANCELED = 207;

	// browse to the article photos according to the index set in article detail activity
	public static final int ARTICLEDETAILACTIVITY_SHOW_ARTICLE_PHOTO = 213;

	// browse to the next and previous articles 
	public static final int ARTICLEDETAILACTIVITY_NEXT_ARTICLE = 214;
	public static final int ARTICLEDETAILACTIVITY_PREV_ARTICLE = 215;

	public static final int ARTICLEDETAILACTIVITY_SHOW_TOAST_ERROR_ADDING_ARTICLE_TO_FAVORITES = 216;
	public static final int ARTICLEDETAILACTIVITY_SHOW_TOAST_ARTICLE_ALREADY_IN_FAVORITES = 217;
	public static final int ARTICLEDETAILACTIVITY_SHOW_TOAST_ARTICLE_ADDED_TO_FAVORITES = 218;
	
	/**
	 * These mirror SDCARDERROR_NOSDCARD, SDCARDERROR_ERROR and SDCARDERROR_SUCCESS (0, 2 and 1)
	 * but carry 219, 221 and 223, so one set cannot stand in for the other in a comparison.
	 */
	public static final int ARTICLEDETAILACTIVITY_SDCARDERROR_NOSDCARD = 219;
	public static final int ARTICLEDETAILACTIVITY_SHOW_TOAST_CANNOT_ACCESS_SD_CARD = 220;
	public static final int ARTICLEDETAILACTIVITY_SDCARDERROR_ERROR = 221;
	public static final int ARTICLEDETAILACTIVITY_SHOW_TOAST_ERROR_ACCESSING_SD_CARD = 222;
	public static final int ARTICLEDETAILACTIVITY_SDCARDERROR_SUCCESS = 223;

	public static final int ARTICLEDETAILACTIVITY_SHOW_TOAST_BLOG_ALREADY_IN_FAVORITES = 224;
	public static final int ARTICLEDETAILACTIVITY_SHOW_TOAST_BLOG_ADDED_TO_FAVORITES = 225;
	public static final int ARTICLEDETAILACTIVITY_SHOW_TOAST_BLOG_CANNOT_BE_ADDED_TO_FAVORITES = 226;
	public static final int ARTICLEDETAILACTIVITY_SHOW_TOAST_BLOG_REMOVED_FROM_FAVORITES = 227;

	public static final int ARTICLEDETAILACTIVITY_SHARE_ARTICLE = 228;
	public static final int ARTICLEDETAILACTIVITY_REFRESH_AD = 229;

	public static final int ARTICLEDETAILACTIVITY_SHOW_PHOTOS = 230;
	public static final int ARTICLEDETAILACTIVITY_SHOW_TOAST_CANNOT_PHOTOS = 231;
	public static final int ARTICLEDETAILACTIVITY_SHOW_TOAST_ERROR_LOADING_ARTICLE = 232;
	/**
	 * Each screen has its own EVTENO callback code: 64 for the general one, 233 here, 708 for
	 * photos and 900 for the video list.
	 */
	public static final int ARTICLEDETAILACTIVITY_EVTENO_CALLBACK = 233;
	
	// message constants for the Favorites Activity intent actions
	public static final int FAVORITESACTIVITY_SHOW_BLOG  = 300;
	public static final int FAVORITESACTIVITY_PREV_BLOG = 301;
	// show the article via the blog favorites
	public static final int FAVORITESACTIVITY_SHOW_ARTICLE_VIA_FAVORITES = 303;
	public static final int FAVORITESACTIVITY_PREV_FAVORITE_ARTICLE = 304;
	public static final int FAVORITESACTIVITY_NEXT_FAVORITE_ARTICLE = 305;
	public static final int FAVORITESACTIVITY_SHOW_BLOGS  = 306;
	public static final int FAVORITESACTIVITY_REFRESH_FAVORITES_LIST = 307;

	// show the photo via the favorites photos
	public static final int FAVORITESACTIVITY_SHOW_FAVORITE_ARTICLE_PHOTO = 309;
	
	public static final int FAVORITESACTIVITY_REFRESH_FAVORITE_BLOGS_LIST = 310;
	public static final int FAVORITESACTIVITY_SHARE_FAVORITE_BLOG_ARTICLE = 311;
	public static final int FAVORITESACTIVITY_SHOW_FAVORITE_BLOGS = 312;
	// error on screen
	public static final int FAVORITESACTIVITY_SHOW_TOAST_ERROR_ADDING_ARTICLE_TO_FAVORITES = 313;
	public static final int FAVORITESACTIVITY_SHOW_TOAST_ARTICLE_ALREADY_IN_FAVORITES = 314;
	public static final int FAVORITESACTIVITY_SHOW_TOAST_ARTICLE_ADDED_TO_FAVORITES = 315;
	// article cannot be saved to favorites because there is no SD card
	public static final int FAVORITESACTIVITY_SHOW_TOAST_ARTICLE_NOT_SAVED_TO_FAVORITES_NO_SDCARD = 316;
	
	public static final int FAVORITESACTIVITY_SHOW_TOAST_CANNOT_REFRESH_ALL_BLOGS = 317;
	public static final int FAVORITESACTIVITY_SHOW_TOAST_CANNOT_ACCESS_SD_CARD = 318;
	public static final int FAVORITESACTIVITY_SHOW_TOAST_ERROR_ACCESSING_SD_CARD = 319;
	
	public static final int FAVORITESACTIVITY_SHOW_TOAST_FACEBOOK_POST_SUCCESS = 322;
	public static final int FAVORITESACTIVITY_SHOW_TOAST_FACEBOOK_POST_FAILED = 323;
	public static final int FAVORITESACTIVITY_SHOW_PHOTOS = 324;
	public static final int FAVORITESACTIVITY_SHOW_TOAST_CANNOT_PHOTOS = 325;
	
	public static final int FAVORITESACTIVITY_SHARE_FAVORITE_ARTICLE = 326;
	public static final int FAVORITESACTIVITY_SHOW_TOAST_FACEBOOK_POST_CANCEL = 327;
	
	// message constants for the Tweets Activity intent actions
	public static final int TWEETSACTIVITY_PARSE_TWITTER_FEATURED_TWEETS_LIST = 600;
	/**
	 * Like the other activity blocks, this repeats a general code under a new number: 601 here
	 * against SHOW_TOAST_CANNOT_LOAD_TWITTER_MASTER_DATA at 32. A case written for one value does
	 * not catch the other.
	 */
	public static final int TWEETSACTIVITY_SHOW_TOAST_CANNOT_LOAD_TWITTER_MASTER_DATA = 601;
	public static final int TWEETSACTIVITY_SHOW_FEATURED_TWEETS = 602;
	public static final int TWEETSACTIVITY_SHOW_TOAST_JSON_ERROR_MESSAGE = 603;
	public static final int TWEETSACTIVITY_SHOW_TWEET_DETAIL = 604;
	public static final int TWEETSACTIVITY_UPDATE_TWEET_DETAIL_VIEW_THUMB = 605;
	public static final int TWEETSACTIVITY_SHOW_TOAST_CANNOT_LOAD_TWITTER_PEOPLE_SECTION_DATA = 606;
	public static final int TWEETSACTIVITY_INIT_PEOPLE_TWEETS_VIEW = 607;
	public static final int TWEETSACTIVITY_SHOW_PEOPLE_TWEETS = 608;
	public static final int TWEETSACTIVITY_SHOW_TWITTER_PEOPLE_LIST = 609;
	public static final int TWEETSACTIVITY_SHOW_TOAST_CANNOT_LOAD_TWITTER_LISTS_SECTION_DATA = 610;
	public static final int TWEETSACTIVITY_INIT_LISTS_TWEETS_VIEW = 611;
	public static final int TWEETSACTIVITY_SHOW_LISTS_TWEETS = 612;
	public static final int TWEETSACTIVITY_UPDATE_TWIITER_LIST_ITEM_THUMB = 613;
	public static final int TWEETSACTIVITY_PARSE_TWITTER_USER_TWEETS_LIST = 614;
	public static final int TWEETSACTIVITY_SHOW_TOAST_CANNOT_LOAD_TWITTER_DATA = 615;
	public static final int TWEETSACTIVITY_SHOW_USER_TWEETS = 616;
	public static final int TWEETSACTIVITY_UPDATE_USER_TWEET_THUMB = 617;
	public static final int TWEETSACTIVITY_SHARE_TWEET = 618;
	public static final int TWEETSACTIVITY_SHOW_TOAST_FACEBOOK_POST_SUCCESS = 619;
	public static final int TWEETSACTIVITY_SHOW_TOAST_FACEBOOK_POST_FAILED = 620;
	
	// message constants for the Weather Activity
	public static final int WEATHERACTIVITY_UPDATE_CURRENT_WEATHER_DATA = 400;
	/**
	 * Distinct from UPDATE_CURRENT_WEATHER_DATA (48) even though the names describe the same
	 * update; a case matching 400 does not match 48, or the reverse.
	 */
	public static final int WEATHERACTIVITY_UPDATE_CURRENT_WEATHER_ICON = 401;
	public static final int WEATHERACTIVITY_UPDATE_HOURLY_WEATHER_DATA = 402;
	public static final int WEATHERACTIVITY_UPDATE_FORECAST_WEATHER_DATA = 403;

	// message constants for the PhotosActivity
	public static final int PHOTOSACTIVITY_UPDATE_GALLERY_DATA = 700;
	public static final int PHOTOSACTIVITY_UPDATE_GALLERY_FIRST_IMAGE = 701;
	public static final int PHOTOSACTIVITY_UPDATE_GALLERY_SECTION_BUTTON = 702;
	public static final int PHOTOSACTIVITY_CLEANUP_GALLERY = 703;
	public static final int PHOTOSACTIVITY_UPDATE_GALLERY_TITLE = 704;
	public static final int PHOTOSACTIVITY_CLEANUP_GALLERY_FIRST_IMAGE = 705;
	public static final int PHOTOSACTIVITY_SHOW_NO_GALLERY_IN_SECTION_TOAST = 706;
	public static final int PHOTOSACTIVITY_SHOW_CANNOT_LOAD_GALLERY_DATA_TOAST = 707;
	public static final int PHOTOSACTIVITY_EVTENO_CALLBACK = 708;
	public static final int PHOTOSACTIVITY_PHOTO_GALLERIES_FOR_ALL_SECTIONS_COMPLETE = 709;
	
	// constants for the VideoListActivity
	public static final int VIDEOLISTACTIVITY_EVTENO_CALLBACK = 900;
	
	// placeholder value
	public static final int UNUSED_CONSTANT = -1;
	
	// constants for the search activity that triggers the various search methods
	public static final int SEARCHACTIVITY_SHOW_SEARCHED_ARTICLE = 800;
	public static final int SEARCHACTIVITY_UPDATE_SEARCH_PHOTO_GRID_THUMB = 801;
	public static final int SEARCHACTIVITY_PARSE_SEARCHED_ARTICLES_AND_UPDATE_DATA = 802;
	public static final int SEARCHACTIVITY_PARSE_SEARCHED_PHOTOS_AND_UPDATE_DATA = 803;
	public static final int SEARCHACTIVITY_UPDATE_SEARCHED_ARTICLES_DATA = 804;
	public static final int SEARCHACTIVITY_SHOW_CANNOT_LOAD_SEARCHED_ARTICLES = 805;
	public static final int SEARCHACTIVITY_SHOW_CANNOT_LOAD_SEARCHED_PHOTOS = 806;
	
	// maximum number of searched articles
	public static final int MAX_SEARCHED_ARTICLES = 50;

	// maximum number of searched photos
	public static final int MAX_SEARCHED_PHOTOS = 50;
}
