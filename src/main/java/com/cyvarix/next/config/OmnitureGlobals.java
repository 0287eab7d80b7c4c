/*
 * Holds the constants for analytics reporting: an on/off switch, SSL and console-logging flags,
 * the account and tracking server that hits are sent to, app type labels, and the page and video
 * event names sent for each screen. Names ending in " / " are prefixes that a caller completes by
 * appending a detail string, while the others are reported whole. The class has only static
 * constants, with no instance state or methods.
 */
package com.cyvarix.next.config;

/**
 * This class is going to be for OAM config for most part
 */
public class OmnitureGlobals {

	// this turns OAM on and off
	public static final Boolean ENABLE_OAM = true;
	/**
	 * These flags are Boolean objects, not compile-time constants, so they are read at run time.
	 * The String fields below are constants that the compiler copies into every class that reads
	 * them, so changing one takes effect only after those classes are recompiled.
	 */
	public static final Boolean OAM_SSL = false;
	public static final Boolean OAM_LOGCAT = false;
	
	public static final String OAM_ACCOUNT = "tribmobileapp";
	public static final String OAM_TRACKING_SERVER = "122.2o7.net";
	public static final String OAM_APP_TYPE = "Android";
	public static final String OAM_SUB_TYPE = "product";
	
	// Pagenames
	public static final String OAM_APP_PAGENAME_WEBVIEW = "Weblink / ";
	public static final String OAM_APP_PAGENAME_HEADLINES = "Headlines";
	public static final String OAM_APP_PAGENAME_BREAKING_NEWS = "Breaking News";
	/**
	 * Example of the prefix pattern: appending a detail string X gives "Breaking News / X", while
	 * the list screen uses the bare "Breaking News" above.
	 */
	public static final String OAM_APP_PAGENAME_BREAKING_NEWS_DETAIL= "Breaking News / ";
	
	/**
	 * Both search names are prefixes, so the reported name depends on whatever is appended after
	 * "Search / Articles / " or "Search / Photos / ".
	 */
	public static final String OAM_APP_PAGENAME_SEARCH_ARTICLES = "Search / Articles / ";
	public static final String OAM_APP_PAGENAME_SEARCH_PHOTOS = "Search / Photos / ";
	
	/**
	 * All settings names are complete, with no trailing separator, and are reported unchanged.
	 */
	public static final String OAM_APP_PAGENAME_SETTINGS_PRIVACY = "Settings / Privacy";
	public static final String OAM_APP_PAGENAME_SETTINGS_F = "Settings / Facebook account management";
	public static final String OAM_APP_PAGENAME_SETTINGS_T = "Settings / Twitter account management";
	public static final String OAM_APP_PAGENAME_SETTINGS_FS = "Settings / Article font size";
	public static final String OAM_APP_PAGENAME_SETTINGS_REORDER = "Settings / Reorder sections";
	public static final String OAM_APP_PAGENAME_SETTINGS_VERSION = "Settings / Version";
	public static final String OAM_APP_PAGENAME_SETTINGS_PUSH_NOTIFICATIONS = "Settings / Push Notifications";
	public static final String OAM_APP_PAGENAME_SETTINGS_MANAGE_S = "Settings / Manage subscriptions";
	public static final String OAM_APP_PAGENAME_SETTINGS_MANAGE_PI = "Settings / Manage profile info";
	public static final String OAM_APP_PAGENAME_SETTINGS_CORRECTIONS = "Settings / Corrections";
	public static final String OAM_APP_PAGENAME_SETTINGS_TOS = "Settings / Terms of Service";
	public static final String OAM_APP_PAGENAME_SETTINGS_SIGNIN = "Settings / Sign In";
	public static final String OAM_APP_PAGENAME_SETTINGS_FEATURES = "Settings / Features";
	
	public static final String OAM_APP_PAGENAME_SETTINGS_QA = "Settings / Advertising Inquiries";
	public static final String OAM_APP_PAGENAME_SETTINGS_QS = "Settings / Subscription Inquiries";
	public static final String OAM_APP_PAGENAME_SETTINGS_QG = "Settings / General Issues & Questions";
	public static final String OAM_APP_PAGENAME_SETTINGS_QF = "Settings / Feature Requests";
	
	public static final String OAM_APP_PAGENAME_GRID = "Grid screen";
	/**
	 * Same text as OAM_APP_VIDEO_LIST below, so a reported value of "Video List" alone cannot tell
	 * which constant produced it.
	 */
	public static final String OAM_APP_PAGENAME_VIDEO_LIST = "Video List";
	public static final String OAM_APP_PAGENAME_PHOTOS_PHOTOTITLE = "Photos / ";
	public static final String OAM_APP_PAGENAME_PLAYING_VIDEO = "Video / Play Video";
		
	/**
	 * Latest, lists and sections each pair a bare list name with a " / " detail prefix; the bio
	 * and tweet names exist only as prefixes.
	 */
	public static final String OAM_APP_PAGENAME_TWEETS_LATEST = "Tweets / Latest";
	public static final String OAM_APP_PAGENAME_TWEETS_LATEST_DETAIL = "Tweets / Latest / ";
	public static final String OAM_APP_PAGENAME_TWEETS_LISTS = "Tweets / Lists";
	public static final String OAM_APP_PAGENAME_TWEETS_LISTS_DETAIL = "Tweets / Lists / ";
	public static final String OAM_APP_PAGENAME_TWEETS_SECTIONS = "Tweets / Sections";
	public static final String OAM_APP_PAGENAME_TWEETS_SECTIONS_DETAIL = "Tweets / Sections / ";
	public static final String OAM_APP_PAGENAME_TWEETS_BIO_ID = "Tweets / Bio / ";
	public static final String OAM_APP_PAGENAME_TWEETS_TWEET = "Tweets / Tweet / ";
	
	public static final String OAM_APP_PAGENAME_FAVORITES_ARTICLES = "Favorites / Articles";
	public static final String OAM_APP_PAGENAME_FAVORITES_ARTICLES_DETAIL = "Favorites / Articles / ";
	public static final String OAM_APP_PAGENAME_FAVORITES_BLOGS = "Favorites / Blogs";
	public static final String OAM_APP_PAGENAME_FAVORITES_BLOGS_DETAIL = "Favorites / Blogs / ";
	/**
	 * Unlike articles and blogs, photos has no detail prefix, so only the list page is named.
	 */
	public static final String OAM_APP_PAGENAME_FAVORITES_PHOTOS = "Favorites / Photos";
	
	public static final String OAM_APP_PAGENAME_WEATHER_CURRENT = "Weather / Current";
	public static final String OAM_APP_PAGENAME_WEATHER_FORECAST = "Weather / Forecast";
	public static final String OAM_APP_PAGENAME_WEATHER_HOURLY = "Weather / Hourly";

	public static final String OAM_APP_PAGENAME_SHARE_EMAIL = "Share (Email) screen";
	public static final String OAM_APP_PAGENAME_SHARE_FACEBOOK = "Share (Facebook) screen";
	public static final String OAM_APP_PAGENAME_SHARE_TWITTER = "Share (Twitter) screen";
	
	public static final String OAM_APP_PAGENAME_SPLASH = "Splash screen";
	public static final String OAM_APP_PAGENAME_SSOR_OVERLAY = "SSOR overlay screen";
	
	/**
	 * Video event names: only the start event carries the word "Video"; completion, milestone and
	 * exit are bare words.
	 */
	public static final String OAM_APP_VIDEO_START = "Video Start";
	public static final String OAM_APP_VIDEO_COMPLETE = "Complete";
	public static final String OAM_APP_VIDEO_MILESTONE = "Milestone";
	public static final String OAM_APP_VIDEO_USER_EXIT = "User Exit";
	public static final String OAM_APP_VIDEO_LIST = "Video List";
	public static final String OAM_APP_VIDEO_GALLERY = "Video Gallery";
	public static final String OAM_APP_COLUMN_LIST = "Nested Columns";
}
