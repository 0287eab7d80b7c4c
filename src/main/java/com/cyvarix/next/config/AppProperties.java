/*
 * Keeps process-wide state that activities hand to each other: market configuration, analytics
 * setup, Twitter OAuth data, references to shared widgets, selected sections, articles and gallery
 * photos, and loaded custom typefaces. The single instance is built lazily through a holder class
 * and reached only through getSingleInstance. Most members are getter and setter pairs over
 * mutable fields, with no locking around them. The list setters clear the held list and refill it
 * with newly built items. Their getters return the held list itself. setOmniture must have run at
 * least once before getOmniture returns a non-null object.
 */
package com.cyvarix.next.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Editable;
import android.widget.ImageView;
import android.widget.TextView;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.PhotoItem;
import com.cyvarix.next.data.dataobjects.SectionItem;
import com.cyvarix.next.util.MarketFactory;
import com.cyvarix.next.util.TimeUtilities;

import java.util.ArrayList;
import java.util.Hashtable;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

/**
 * A final class with a private constructor, so the holder's INSTANCE is the only object ever
 * built.
 */
public final class AppProperties {
	
	/**
	 * The JVM initializes this nested class once, on first access to INSTANCE, which happens in
	 * the first getSingleInstance call. Construction waits until then and runs exactly once.
	 */
	private static class SingletonHolder { 
		private static final AppProperties INSTANCE = new AppProperties();
	}
	 
	/**
	 * Keys for addTypeface and getTypeface. GEORGIA is key 0.
	 */
	public interface CustomFont {
		 static final Integer GEORGIA = 0;
			//other fonts would go here with a sequential number
	}

	/**
	 * The "nothing selected" value. mSelectedArticle, mRearrangeSectionsListDividerIndex and
	 * mPhotoGalleryActivityShownPhotoIndex start at it.
	 */
	public static final int INVALID_INDEX = -1;	
	private boolean appExitRequest = false;

	/**
	 * Stays null until the first setOmniture call.
	 */
	private ADMS_Measurement mOmniture = null;

	/**
	 * The last page name sent to analytics. Callers compare against it to skip sending the same
	 * name twice in a row.
	 */
	private String mLastOmniturePageName = null;

	/**
	 * The Twitter fields are static, so their values belong to the class and not to the instance.
	 * The instance setters below write these same static fields.
	 */
	public static Boolean mTwitterLoggedIn = false;

	public static String mTwitterOAuthRequestToken = null;

	public static String mTwitterOAuthRequestTokenSecret = null;

	public static String mTwitterOAuthVerifier = null;

	public static CommonsHttpOAuthProvider mTwitterOAuthProvider = null;

	public static CommonsHttpOAuthConsumer mTwitterOAuthConsumer = null;

	private boolean nextIsLoaded = false;

	private String mDeviceId;
	private String mDeviceVersion;
	private String mDeviceOs;
	private String mLanguage;

	/* Resources */
	private Resources mResources = null;
	/**
	 * Assigned once in the constructor and never reassigned, so the market is fixed for the life
	 * of the process.
	 */
	private BaseMarket mMarket = null;

	/* Base sections */
	private ArrayList<SectionItem> mSections = new ArrayList<SectionItem>();

	
	/* Section Title */
	private String mSectionTitle = null;

	
	/* Subsection Title */
	private String mSubsectionTitle = null;

	/* Gallery Title */
	private String mGalleryTitle = null;

	/* Save selected article index on Dashboard */
	private int mSelectedArticle = INVALID_INDEX;

	/* Active section indexes on Dashboard */
	private ArrayList<Integer> mActiveSectionsIndexes = new ArrayList<Integer>();

	/* Search */
	private Editable mSearchTerm = null;

	/* Rearrange Sections Dialog */
	private int mRearrangeSectionsListDividerIndex = INVALID_INDEX;
	
	/* Twitter Post Intent */
	private String mTweetPostTitle = null;

	
	/* Twitter Post Intent */
	private String mTweetPostLink = null;

	/* Twitter Login Logout Button */
	private ImageView mTwitterLoginLogoutButton = null; 
	
	/* Facebook Login Logout Button */
	private ImageView mFacebookLoginLogoutButton = null; 
	
	/* Weather Button Text */
	private TextView mWeatherButtonText = null;
	
	/* Selected articles feed for FeedArticlesPagerActivity */
	private ArrayList<ContentItem> mSelectedArticlesList = new ArrayList<ContentItem>();

	/* Selected articles feed for FeedArticlesPagerActivity */
	private String mSelectedArticlesFeed = null;
	
	/**
	 * Stays 1.0 until setPixelDensity is called.
	 */
	private float mPixelDensity = 1.0f;


	/////////////////////////////
	/////Photo Gallery Stuff/////
	/////////////////////////////
	
	/* Selected gallery for PhotoGalleryActivity */					
	private ArrayList<PhotoItem> mSelectedGalleryPhotos = new ArrayList<PhotoItem>();
	
	/* Was PhotoGalleryActivity started from NEXT? */					
	private Boolean mPhotoGalleryActivityStartedFromNextActivity = false;  	

	/* Photo gallery shown photo index */					
	private int mPhotoGalleryActivityShownPhotoIndex = INVALID_INDEX;
	
	/* Is PhotoGalleryActivity showing favorite photos from SD? */					
	private Boolean mPhotoGalleryActivityShowingFavoritePhotosFromSD = false;  	

	/* Ads */
	private String mAdZone;
	/**
	 * The ad fields start as empty strings instead of null, so their getters return a non-null
	 * value before any setter runs.
	 */
	private String mLocaleZipForAds;

	/**
	 * Hashtable throws NullPointerException for a null key or value; addTypeface catches that
	 * exception.
	 */
	private Hashtable<Integer, Typeface> mCustomTypefaces = new Hashtable<Integer, Typeface>(1); //initial capacity of one font

	private AppProperties() {
		// MarketFactory.currentMarket() is called exactly once, on the first getSingleInstance
		// call.
		mMarket = MarketFactory.currentMarket();
		mAdZone = "";
		mLocaleZipForAds = "";
	}

	public static AppProperties getSingleInstance() { 
		return SingletonHolder.INSTANCE; 
	}
	
	/**
	 * Loads the named font file from the app's assets and stores it under the key, replacing any
	 * earlier font under the same key. A NullPointerException, such as from a null context or key,
	 * is swallowed and leaves no entry.
	 */
	public void addTypeface(Integer fontName, String fontFileName, Context context){ //adds a font under a key as defined in the CustomFont interface
		try{
			mCustomTypefaces.put(fontName, Typeface.createFromAsset(context.getAssets(),  fontFileName));
		}
		catch (NullPointerException npe){
		}
	}
	
	/**
	 * Returns null for a key that was never added or whose load hit the swallowed exception.
	 */
	public Typeface getTypeface(Integer fontName){
		return mCustomTypefaces.get(fontName);
	}
	
	public void setAppExitRequest(boolean appExitRequest) {
		this.appExitRequest = appExitRequest;
	}

	/**
	 * False until some caller sets it; nothing in this class resets it.
	 */
	public boolean getAppExitRequest() {
		return appExitRequest;
	}

	public BaseMarket getMarket() {
		return mMarket;
	}

	public void setAdZone(String adZone) {
		this.mAdZone = adZone;
	}

	public String getAdZone() {
		return mAdZone;
	}

	public void setLocaleZipForAds(String zip) {
		this.mLocaleZipForAds = zip;
	}

	public String getLocaleZipForAds() {
		return mLocaleZipForAds;
	}
	
	
	public void setPixelDensity(float pixelDensity) {
		this.mPixelDensity = pixelDensity;
	}

	/**
	 * The value is stored as given; no range is enforced.
	 */
	public float getPixelDensity() {
		return mPixelDensity;
	}
	
	
	// *****************
	// Section Title.
	// *****************
	public void setSectionTitle(String mSectionTitle) {
		this.mSectionTitle = mSectionTitle;
	}

	public String getSectionTitle() {
		return mSectionTitle;
	}
	
	// *****************
	// Subsection Title.
	// *****************
	public void setSubsectionTitle(String subsectionTitle) {
		this.mSubsectionTitle = subsectionTitle;
	}
	
	public String getSubsectionTitle() {
		return mSubsectionTitle;
	}
	
	// *****************
	// Gallery Title.
	// *****************
	public void setGalleryTitle(String mGalleryTitle) {
		this.mGalleryTitle = mGalleryTitle;
	}

	public String getGalleryTitle() {
		return mGalleryTitle;
	}
	
	
	// ***************************
	// Omniture
	// ***************************
	public void setLastOmniturePageName(String lastOmniturePageName) {
		this.mLastOmniturePageName = lastOmniturePageName;
	}

	public String getLastOmniturePageName() {
		return mLastOmniturePageName;
	}

	/**
	 * The first call sets the language to "English", takes the shared ADMS_Measurement instance,
	 * and configures it from OmnitureGlobals. Every call then clears its variables and sets the
	 * channel and props 6 and 7. For app "X" at version "2.1", the channel is "X:product" and prop
	 * 6 is "X:2.1". Because "English" is set only on the first call, a later setLanguage value is
	 * what prop 7 carries from then on.
	 */
	public void setOmniture(Context context) {
		if (mOmniture == null) {
			setLanguage("English");	
			
			mOmniture = ADMS_Measurement.sharedInstance(context);

			mOmniture.configureMeasurement("YOUR_REPORT_SUITE_ID", 	OmnitureGlobals.OAM_TRACKING_SERVER);
			mOmniture.setReportSuiteIDs("YOUR_REPORT_SUITE_ID");
			mOmniture.setDebugLogging(OmnitureGlobals.OAM_LOGCAT);
			mOmniture.setTrackingServer(OmnitureGlobals.OAM_TRACKING_SERVER);
			mOmniture.setSSL(OmnitureGlobals.OAM_SSL);
		}
		// Clearing first stops props from the previous tracked page from carrying over to the next
		// one.
		mOmniture.clearVars();
		
		mOmniture.setChannel(getMarket().getOAMAppName() + ":product");
		
		String appVersion = "";
		try {
			// If the package lookup fails, prop 6 stays cleared for this call, but prop 7 is still
			// set below.
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			mOmniture.setProp(6, getMarket().getOAMAppName() + ":" + appVersion); //Prop 6: app id/version
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mOmniture.setProp(7, this.getLanguage()); //Prop 7: language
		
	}

	/**
	 * Returns null until setOmniture has run once.
	 */
	public ADMS_Measurement getOmniture() {
		return mOmniture;
	}

	public void setDeviceId(String deviceId) {
		this.mDeviceId = deviceId;
	}

	public String getDeviceId() {
		return mDeviceId;
	}

	public void setDeviceVersion(String deviceVersion) {
		this.mDeviceVersion = deviceVersion;
	}

	public String getDeviceVersion() {
		return mDeviceVersion;
	}

	public void setDeviceOs(String deviceOs) {
		this.mDeviceOs = deviceOs;
	}

	public String getDeviceOs() {
		return mDeviceOs;
	}

	public void setLanguage(String language) {
		this.mLanguage = language;
	}
	
	public String getLanguage() {
		return mLanguage;
	}

	public void setResources(Resources mResources) {
		this.mResources = mResources;
	}
	
	public Resources getResources() {
		return mResources;
	}

	/**
	 * Copies name, uuid, hasGalleries and id of each entry into a new SectionItem; other fields
	 * keep their defaults. The argument must be a different list from the held one, because the
	 * clear runs before the copy. A null argument throws after the clear, leaving the held list
	 * empty.
	 */
	public void setSections(ArrayList<SectionItem> sections) {
		mSections.clear();
		for(int i =0; i <sections.size();i++){
			SectionItem sectionItem = new SectionItem();
		
			sectionItem.setmName(sections.get(i).getmName());
			sectionItem.setUuid(sections.get(i).getUuid());
			sectionItem.setHasGalleries(sections.get(i).hasGalleries());
			sectionItem.setmId(sections.get(i).getmId());
			mSections.add(sectionItem);
		}
	}

	/**
	 * Returns the live held list, so a caller's edits change the shared state.
	 */
	public ArrayList<SectionItem> getSections() {
		return mSections;
	}
	
	// *****************
	// Selected Article.
	// *****************
	public void setSelectedArticle(int mSelectedArticle) {
		this.mSelectedArticle = mSelectedArticle;
	}

	public int getSelectedArticle() {
		return mSelectedArticle;
	}
	
	// *****************
	// Search Term.
	// *****************
	public void setSearchTerm(Editable mSearchTerm) {
		this.mSearchTerm = mSearchTerm;
	}

	public Editable getSearchTerm() {
		return mSearchTerm;
	}
	
	// *********************************************
	// Index of Rearrange Sections List Divider
	// *********************************************
	public void setRearrangeSectionsListDividerIndex(int mRearrangeSectionsListDividerIndex) {
		this.mRearrangeSectionsListDividerIndex = mRearrangeSectionsListDividerIndex;
	}

	public int getRearrangeSectionsListDividerIndex() {
		return mRearrangeSectionsListDividerIndex;
	}

	// **********************************************
	// Active Sections
	// **********************************************

	public void setActiveSectionsIndexes(ArrayList<Integer> mActiveSectionsIndexes) {
		// Clears before copying, so passing the list returned by getActiveSectionsIndexes would
		// leave it empty. Each element is unboxed and boxed again, adding an equal Integer value.
		this.mActiveSectionsIndexes.clear();
		for(int i =0; i < mActiveSectionsIndexes.size();i++){
			this.mActiveSectionsIndexes.add(mActiveSectionsIndexes.get(i).intValue());
		}
	}

	public ArrayList<Integer> getActiveSectionsIndexes() {
		return mActiveSectionsIndexes;
	}
	
	
	// ***************************
	// Twitter Post Intent
	// ***************************

	public void setTweetPostTitle(String mTweetPostTitle) {
		this.mTweetPostTitle = mTweetPostTitle;
	}

	public String getTweetPostTitle() {
		return mTweetPostTitle;
	}
	// ***************************
	// Twitter Post Intent
	// ***************************

	public void setTweetPostLink(String mTweetPostLink) {
		this.mTweetPostLink = mTweetPostLink;
	}

	public String getTweetPostLink() {
		return mTweetPostLink;
	}
	
	// ***************************
	// Twitter Logged Login Logout Button
	// ***************************
	public void setTwitterLoginLogoutButton(ImageView mTwitterLoginLogoutButton) {
		this.mTwitterLoginLogoutButton = mTwitterLoginLogoutButton;
	}

	public ImageView getTwitterLoginLogoutButton() {
		return mTwitterLoginLogoutButton;
	}

	// ***************************
	// Facebook Logged Login Logout Button
	// ***************************
	public void setFacebookLoginLogoutButton(ImageView facebookLoginLogoutButton) {
		this.mFacebookLoginLogoutButton = facebookLoginLogoutButton;
	}

	public ImageView getFacebookLoginLogoutButton() {
		return mFacebookLoginLogoutButton;
	}
	
	// ***************************
	// Weather Button Text
	// ***************************
	public void setWeatherButtonText(TextView mWeatherButtonText) {
		this.mWeatherButtonText = mWeatherButtonText;
	}

	public TextView getWeatherButtonText() {
		return mWeatherButtonText;
	}
	
	// *****************************************
	// Browse Articles Activity Exchange Data
	// *****************************************

	/* Selected articles feed for FeedArticlesPagerActivity */
	public void setSelectedArticlesList(ArrayList<ContentItem> selectedArticlesList) {
		// Builds a new ContentItem for each entry and copies the listed fields one by one; any
		// field not listed keeps ContentItem's default. As with the other list setters, the
		// argument must not be the held list itself.
		mSelectedArticlesList.clear();
		for(int i =0; i < selectedArticlesList.size();i++){
			ContentItem selectedArticleItem = selectedArticlesList.get(i);

			ContentItem articleItem = new ContentItem();
			articleItem.set_content_id(selectedArticleItem.get_content_id());
			articleItem.setParent_id(selectedArticleItem.getParent_id());
			articleItem.set_title(selectedArticleItem.get_title());
			articleItem.set_body(selectedArticleItem.get_body());
			articleItem.set_url(selectedArticleItem.get_url());
			articleItem.setWeb_url(selectedArticleItem.getWeb_url());
			articleItem.set_brief(selectedArticleItem.get_brief());
			articleItem.set_credit(selectedArticleItem.get_credit());
			articleItem.set_created_on(selectedArticleItem.get_created_on());
			articleItem.set_type(selectedArticleItem.get_type());
			articleItem.set_slug(selectedArticleItem.get_slug());
			articleItem.set_subhead(selectedArticleItem.get_subhead());
			articleItem.set_thumbnail_width(selectedArticleItem.get_thumbnail_width());
			articleItem.set_thumbnail_height(selectedArticleItem.get_thumbnail_height());
			articleItem.set_lead_thumbnail_width(selectedArticleItem.get_lead_thumbnail_width());
			articleItem.set_lead_thumbnail_height(selectedArticleItem.get_lead_thumbnail_height());
			articleItem.set_article_type(selectedArticleItem.get_article_type());
			articleItem.set_last_modified(selectedArticleItem.get_last_modified());
			articleItem.setThumbnail_url(selectedArticleItem.getThumbnail_url());
			articleItem.setAlternate_thumbnail_url(selectedArticleItem.getAlternate_thumbnail_url());

			Bitmap thumbnail = selectedArticleItem.get_thumbnailbitmap();
			// The field is set to null before the check, so a source with no thumbnail yields a
			// copy whose thumbnail is null. A present bitmap is passed through Bitmap.createBitmap
			// before it is stored.
			articleItem.set_thumbnailbitmap(null);
			if (thumbnail != null){
				thumbnail = Bitmap.createBitmap(thumbnail);
				articleItem.set_thumbnailbitmap(thumbnail);
			}
			Bitmap lead_thumbnail = selectedArticleItem.get_lead_thumbnailbitmap();
			articleItem.set_lead_thumbnailbitmap(null);
			
			if (lead_thumbnail != null){
				lead_thumbnail = Bitmap.createBitmap(lead_thumbnail);
				articleItem.set_lead_thumbnailbitmap(lead_thumbnail);
			}

			articleItem.set_blog_uuid(selectedArticleItem.get_blog_uuid());
			articleItem.set_blog_name(selectedArticleItem.get_blog_name());
			articleItem.set_blog_url(selectedArticleItem.get_blog_url());
			articleItem.set_blog_tagline(selectedArticleItem.get_blog_tagline());
			articleItem.set_blog_type(selectedArticleItem.get_blog_type());
			articleItem.set_guid(selectedArticleItem.get_guid());
			articleItem.set_num_photos(selectedArticleItem.get_num_photos());
			mSelectedArticlesList.add(articleItem);
		}
	}

	/**
	 * The live held list is returned, as with getSections.
	 */
	public ArrayList<ContentItem> getSelectedArticlesList() {		
		return mSelectedArticlesList;
	}

	
	// ***************************
	// Selected Articles Feed
	// ***************************

	public void setSelectedArticlesFeed(String mSelectedArticlesFeed) {
		this.mSelectedArticlesFeed = mSelectedArticlesFeed;
	}

	public String getSelectedArticlesFeed() {
		return mSelectedArticlesFeed;
	}

	
	
	// ***************************
	// Selected Gallery Photos
	// ***************************
	public void setSelectedGalleryPhotos(ArrayList<ContentItem> mSelectedGalleryPhotos) {
		
		// Converts each ContentItem into a PhotoItem. The content id becomes the uuid, and get_url
		// feeds both the url and file_url fields. The thumbnail URL becomes the thumbnail. Both
		// dates are reformatted on the way.
		PhotoItem photoItem;		
		this.mSelectedGalleryPhotos.clear();
		
		ContentItem photoItemOriginal;
		for(int i =0; i < mSelectedGalleryPhotos.size();i++){
			
			photoItem = new PhotoItem();

			photoItemOriginal = mSelectedGalleryPhotos.get(i);
						
			photoItem.set_uuid(photoItemOriginal.get_content_id());
			photoItem.set_parent_id(photoItemOriginal.getParent_id());
			photoItem.set_title(photoItemOriginal.get_title());
			photoItem.set_body(photoItemOriginal.get_body());
			photoItem.set_url(photoItemOriginal.get_url());
			photoItem.set_brief(photoItemOriginal.get_brief());
			photoItem.set_credit(photoItemOriginal.get_credit());
			// Dates are stored already formatted by TimeUtilities.formatArticleDate, not as the
			// raw source values.
			photoItem.set_created_on(TimeUtilities.formatArticleDate(photoItemOriginal.get_created_on()));
			photoItem.set_type(photoItemOriginal.get_type());
			photoItem.set_pub_date(TimeUtilities.formatArticleDate(photoItemOriginal.get_pub_date()));
			photoItem.set_thumbnail(photoItemOriginal.getThumbnail_url());
			photoItem.set_slug(photoItemOriginal.get_slug());
			photoItem.set_file_url(photoItemOriginal.get_url());
			photoItem.setPhotoservice_url(photoItemOriginal.getPhotoservice_url());
			
			
			this.mSelectedGalleryPhotos.add(photoItem);
		}
	}

	/**
	 * Returns the held list of converted PhotoItems, not the ContentItems that were passed in.
	 */
	public ArrayList<PhotoItem> getSelectedGalleryPhotos() {
		return mSelectedGalleryPhotos;
	}
	
	
	// *****************************************************************
	// Was PhotoGalleryActivity started from NEXT or Favorites Activity?
	// *****************************************************************
	
	public void setPhotoGalleryActivityStartedFromNextActivity(Boolean mPhotoGalleryActivityStartedFromNextActivity) {
		this.mPhotoGalleryActivityStartedFromNextActivity = mPhotoGalleryActivityStartedFromNextActivity;
	}

	/**
	 * Boxed Boolean: storing null here makes auto-unboxing at a caller throw NullPointerException.
	 */
	public Boolean getPhotoGalleryActivityStartedFromNextActivity() {
		return mPhotoGalleryActivityStartedFromNextActivity;
	}

	
	// ***************************
	// Photo Gallery shown photo index
	// ***************************

	public void setPhotoGalleryActivityShownPhotoIndex(int mPhotoGalleryActivityShownPhotoIndex) {
		this.mPhotoGalleryActivityShownPhotoIndex = mPhotoGalleryActivityShownPhotoIndex;
	}

	/**
	 * Holds INVALID_INDEX until a photo index is set.
	 */
	public int getPhotoGalleryActivityShownPhotoIndex() {
		return mPhotoGalleryActivityShownPhotoIndex;
	}

	
	// **************************************************
	// Photogallery is showing favorite photos from SD.
	// **************************************************
	
	public void setPhotoGalleryActivityShowingFavoritePhotosFromSD(Boolean mPhotoGalleryActivityShowingFavoritePhotosFromSD) {
		this.mPhotoGalleryActivityShowingFavoritePhotosFromSD = mPhotoGalleryActivityShowingFavoritePhotosFromSD;
	}

	/**
	 * Boxed Boolean, with the same null rule as the other Boolean getters.
	 */
	public Boolean getPhotoGalleryActivityShowingFavoritePhotosFromSD() {
		return mPhotoGalleryActivityShowingFavoritePhotosFromSD;
	}
	
	
	// *****************
	// Twitter Data
	// *****************

	public void setTwitterOAuthVerifier(String mTwitterOAuthVerifier) {
		// These Twitter accessors read and write the static fields, so every holder of the
		// instance sees one shared value.
		this.mTwitterOAuthVerifier = mTwitterOAuthVerifier;
	}

	public String getTwitterOAuthVerifier() {
		return mTwitterOAuthVerifier;
	}

	public void setTwitterOAuthRequestTokenSecret(String mTwitterOAuthRequestTokenSecret) {
		this.mTwitterOAuthRequestTokenSecret = mTwitterOAuthRequestTokenSecret;
	}

	public String getTwitterOAuthRequestTokenSecret() {
		return mTwitterOAuthRequestTokenSecret;
	}

	public void setTwitterOAuthRequestToken(String mTwitterOAuthRequestToken) {
		this.mTwitterOAuthRequestToken = mTwitterOAuthRequestToken;
	}

	public String getTwitterOAuthRequestToken() {
		return mTwitterOAuthRequestToken;
	}

	/**
	 * A null stored here comes back as null from getTwitterLoggedIn, so a caller that unboxes it
	 * would throw.
	 */
	public void setTwitterLoggedIn(Boolean mTwitterLoggedIn) {
		this.mTwitterLoggedIn = mTwitterLoggedIn;
	}

	public Boolean getTwitterLoggedIn() {
		return mTwitterLoggedIn;
	}

	public void setTwitterOAuthProvider(CommonsHttpOAuthProvider mTwitterOAuthProvider) {
		this.mTwitterOAuthProvider = mTwitterOAuthProvider;
	}

	public CommonsHttpOAuthProvider getTwitterOAuthProvider() {
		return mTwitterOAuthProvider;
	}

	public void setTwitterOAuthConsumer(CommonsHttpOAuthConsumer mTwitterOAuthConsumer) {
		this.mTwitterOAuthConsumer = mTwitterOAuthConsumer;
	}

	public CommonsHttpOAuthConsumer getTwitterOAuthConsumer() {
		return mTwitterOAuthConsumer;
	}

	/**
	 * False until setNextIsLoaded(true); nothing in this class resets it.
	 */
	public boolean nextIsLoaded() {
		return nextIsLoaded;
	}
	
	public void setNextIsLoaded(boolean loaded) {
		this.nextIsLoaded = loaded;
	}
	
	/**
	 * Returns null until setSelectedArticleItem is called. This is separate from the int index
	 * kept by getSelectedArticle.
	 */
	public ContentItem getSelectedArticleItem() {
		return mSelectedArticleItem;
	}
	
	public void setSelectedArticleItem(ContentItem mSelectedArticle) {
		this.mSelectedArticleItem = mSelectedArticle;
	}
	
	/**
	 * Holds the ContentItem reference exactly as passed, with no field-by-field copy, unlike
	 * setSelectedArticlesList.
	 */
	private ContentItem mSelectedArticleItem;



}
