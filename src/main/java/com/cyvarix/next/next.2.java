package com.cyvarix.next;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cyvarix.next.config.AppProperties;
import com.cyvarix.next.config.BaseMarket;
import com.cyvarix.next.config.OmnitureGlobals;
import com.cyvarix.next.data.dataobjects.SectionItem;
import com.cyvarix.next.util.AppUtil;
import com.cyvarix.next.util.NetworkUtilities;
import com.comscore.instrumentation.InstrumentedActivity;
import com.flurry.android.FlurryAgent;
import com.xtify.sdk.api.NotificationsPreference;
import com.xtify.sdk.api.XtifySDK;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

public class next extends InstrumentedActivity 
{
	private static final String TAG = next.class.getSimpleName();
	
	/**
	 * These statics hold the most recently created instance and are read by the static helpers
	 * below.
	 */
	private static Context mContext = null;
	private static Activity mActivity;
	private static Resources mResources;
	
	static LocationManager locMgr;
	
	private static AppProperties appProperties = AppProperties.getSingleInstance();
	private static BaseMarket market = null;
	
	ExecutorService mExecutorService;
	
	private Boolean mOnDestroyTriggered;

	private ArrayList<SectionItem> mSections = new ArrayList<SectionItem>();
	
	private IndicatorView mScenesIndicator;
	private SectionedAdapter mSettingsListSectionedAdapter = null;

	private LinearLayout[] mBottomAdViewContainers;
	private LinearLayout mBottomGridAdViewContainer;
	
	private EditText mSearchView;
	
	private int mAdHeight;
	
	private int mSelectedSection;
	
	///////////////////////// BEGIN Local Properties /////////////////////////
	
	private Handler mMainHandler = new MainHandler();
	
	private String mAppVersion;
	
	ViewPager mViewPager = null;
		
	private int mDisplayWidth = 0;
	private int mDisplayHeight = 0;
	private float mPixelDensity = 1.0f;
	
	SharedPreferences mSettings;
  public static int mTextSize;

	///////////////////////// END Local Properties /////////////////////////

	private Integer[] mMenuGridViewIcons =
	{
			R.drawable.headlines_background,
			R.drawable.rss_background,
			R.drawable.photos_background,
			R.drawable.tweets_background,
			R.drawable.favorites_background,
			R.drawable.settings_background,
			R.drawable.onsale_background 
	};
	
	private ArrayList<Integer> mActiveSectionsIndexes = null;

	/**
	 * Matches exact phrases, ignoring case. A null condition gives partly cloudy.
	 */
	private int getWeatherIconSelectorInverted(String condition)
  {
    if (condition == null)
    {
      return R.drawable.weather_button_pcloudy_inverted;
    } else if (condition.equalsIgnoreCase("blowing dust")
        ||
        condition.equalsIgnoreCase("blowing sand")
        ||
        condition.equalsIgnoreCase("smoke")
        ||
        condition.equalsIgnoreCase("volcanic ash"))
    {
      return R.drawable.weather_button_windy_inverted;
    }
    //========== SNOWY ==========//
    else if (condition.equalsIgnoreCase("blowing Snow")
        ||
        condition.equalsIgnoreCase("frost")
        ||
        condition.equalsIgnoreCase("heavy snow")
        ||
        condition.equalsIgnoreCase("ice crystals")
        ||
        condition.equalsIgnoreCase("ice pellets")
        ||
        condition.equalsIgnoreCase("light snow")
        ||
        condition.equalsIgnoreCase("sleet")
        ||
        condition.equalsIgnoreCase("snow")
        ||
        condition.equalsIgnoreCase("snow showers"))
    {
      return R.drawable.weather_button_snow_inverted;
    }
    //========== SUNNY ==========//
    else if (condition.equalsIgnoreCase("clear")
        ||
        condition.equalsIgnoreCase("mostly clear"))
    {
      return R.drawable.weather_button_sun_inverted;
    }
    //========== CLOUDY ==========//
    else if (condition.equalsIgnoreCase("cloudy")
        ||
        condition.equalsIgnoreCase("mostly cloudy"))
    {
      return R.drawable.weather_button_cloudy_inverted;
    }
    else if (condition.equalsIgnoreCase("partly cloudy"))
    {
      return R.drawable.weather_button_pcloudy_inverted;
    }
    //========== FOGGY ==========//
    else if (condition.equalsIgnoreCase("haze")
        ||
        condition.equalsIgnoreCase("fog")
        ||
        condition.equalsIgnoreCase("freezing fog")
        ||
        condition.equalsIgnoreCase("ice fog")
        ||
        condition.equalsIgnoreCase("light fog")
        ||
        condition.equalsIgnoreCase("patchy fog"))
    {
      return R.drawable.weather_button_fog_inverted;
    }
    //========== RAINY ==========//
    else if (condition.equalsIgnoreCase("drizzle")
        ||
        condition.equalsIgnoreCase("freezing drizzle")
        ||
        condition.equalsIgnoreCase("freezing rain")
        ||
        condition.equalsIgnoreCase("freezing spray")
        ||
        condition.equalsIgnoreCase("heavy drizzle")
        ||
        condition.equalsIgnoreCase("heavy rain")
        ||
        condition.equalsIgnoreCase("light drizzle")
        ||
        condition.equalsIgnoreCase("light rain")
        ||
        condition.equalsIgnoreCase("rain")
        ||
        condition.equalsIgnoreCase("rain showers")
        ||
        condition.equalsIgnoreCase("water spouts"))
    {
      return R.drawable.weather_button_rain_highlight;
    }
    //========== TSTORM ==========//
    else if (condition.equalsIgnoreCase("thunderstorms"))
    {
      return R.drawable.weather_button_thunderstorms_inverted;
    }
    else
    {
      // Any condition not listed above falls back to the sun icon.
      return R.drawable.weather_button_sun_inverted;
    }
  }

	@Override
  public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		if (globals.ENABLE_LOGS)
		{
			Log.e(TAG, "onCreate");
		}
		
		mContext = this;
		mActivity = this;
		
		market = appProperties.getMarket();
		mSettings = getSharedPreferences(market.getSharedPreferencesFileName(), 0);
		
    // This must run after mContext and mActivity are set, because the push alert dialog is built
    // from the static mContext.
    getPushExtras(mActivity);

		if (appProperties.getTypeface(AppProperties.CustomFont.GEORGIA) == null) 
		{
			appProperties.addTypeface(AppProperties.CustomFont.GEORGIA, "fonts/Georgia.ttf", mContext);
		}

		setContentView(R.layout.main);
		
		mResources = getResources();
		
		DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        mDisplayWidth = metrics.widthPixels;
        mDisplayHeight = metrics.heightPixels;       
        mPixelDensity = metrics.density;
		
        // A 50 dp ad height converted to pixels. At density 2.0 this is 100 px, and at density 1.5
        // it is 75 px.
        mAdHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        
		appProperties.setPixelDensity(mPixelDensity);
        
        if (appProperties.getResources() == null) 
		{
			appProperties.setResources(mResources);
		}
        if (market.videosEnabled())
        {
        	// Slot 5 is the settings icon. When videos are enabled, the video icon takes its place
        	// in this instance's array.
        	mMenuGridViewIcons[5] = R.drawable.video_background;
        }
        mActiveSectionsIndexes = appProperties.getActiveSectionsIndexes();

		if (mActiveSectionsIndexes == null) 
		{
			mActiveSectionsIndexes = new ArrayList<Integer>();
			appProperties.setActiveSectionsIndexes(mActiveSectionsIndexes);
		} else 
		{
			// The list held by appProperties is cleared in place rather than replaced, so every
			// holder of that reference sees the same empty list.
			mActiveSectionsIndexes.clear();
		}

		// Preferences are wiped before the text size is read below, so a wiped launch always falls
		// back to the default.
		if (globals.REMOVE_SHARED_PREFERENCES_AT_APP_LAUNCH)
		{
			SharedPreferences settings = getSharedPreferences(market.getSharedPreferencesFileName(), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.clear();
			editor.commit();
		}

    // Defaults to 16 when no article text size has been saved.
    mTextSize = getSharedPreferences(market.getSharedPreferencesFileName(), Context.MODE_PRIVATE).getInt("cyvarix_newsapp_article_text_size", 16);
    mAppVersion = AppUtil.getAppVersionName(this);

    init_settings();
    init_twitter_webview();
    init_twitter_oath();

    mViewPager = (ViewPager)findViewById(R.id.my_scrollview);
    stop_event_propagation();

	if (OmnitureGlobals.ENABLE_OAM)
	{
		trackOmnitureEvent("Splash screen");
	}

    new GetProfile().execute();
    appProperties.setNextIsLoaded(true);
    String xtifyKey = market.getXtifyAppKey();
    // Push is started only when the market has a non-empty Xtify key.
    if (xtifyKey != null && xtifyKey.length() > 0)
    {
      XtifySDK.start(getApplicationContext(), xtifyKey, "YOUR_SENDER_ID");
      NotificationsPreference.setIcon(getApplicationContext(), R.drawable.ms_app_icon);
    }
  }
	
	private void trackOmnitureEvent(String eventName)
	{
		appProperties.setOmniture(this);
		
		String pageName = "Android / " + market.getOAMAppName() + " - " + eventName;
		
		// The same page name is never sent twice in a row. For example, a second "Android / <app>
		// - Splash screen" is dropped until another page has been tracked.
		if (!pageName.equals(appProperties.getLastOmniturePageName()))
		{
			appProperties.setLastOmniturePageName(pageName);
			appProperties.getOmniture().trackAppState(pageName);
		}
	}
	
	/**
	 * Passing override = true sends the page even when it repeats the last tracked name.
	 */
	private void trackOmnitureEvent(String eventName, boolean override)
	{
		appProperties.setOmniture(this);
		
		String pageName = "Android / " + market.getOAMAppName() + " - " + eventName;
		
		if (override || !pageName.equals(appProperties.getLastOmniturePageName()))
		{
			appProperties.setLastOmniturePageName(pageName);
			appProperties.getOmniture().trackAppState(pageName);
		}
	}

	// Whether we should process an article from a deep link
	boolean mHandleArticleView;

	// From activity
	public void getPushExtras(Activity a){
		// A deep link needs both ContentId and SectionId. Without them, an alert is shown only if
		// both the title and the content are present. In every other case the deep-link flag is
		// cleared.
		if (a.getIntent() != null){
			String xtifyTitle = null, xtifyMsg = null, contentID = null, sectionID = null;
			Bundle extras = a.getIntent().getExtras();
			if (extras != null){
				if (extras.containsKey("com.xtify.sdk.NOTIFICATION_TITLE"))
					xtifyTitle = extras.getString("com.xtify.sdk.NOTIFICATION_TITLE");
				if (extras.containsKey("com.xtify.sdk.NOTIFICATION_CONTENT"))
					xtifyMsg = extras.getString("com.xtify.sdk.NOTIFICATION_CONTENT");
				if (extras.containsKey("ContentId"))
					contentID = extras.getString("ContentId");
				if (extras.containsKey("SectionId"))
					sectionID = extras.getString("SectionId");
			}
			if (contentID != null && sectionID != null){
				mHandleDeepLinking = true;
				mDeepContentID = contentID;
				mDeepSectionID = sectionID;
			} else if (xtifyTitle != null && xtifyMsg != null){
				mHandleDeepLinking = false;
				showPushAlertDialog(xtifyTitle,xtifyMsg);
			} else {
				mHandleDeepLinking = false;
			}
		}
	}

	String mDeepContentID, mDeepSectionID;
	boolean mSectionView, mHeadlines, mHandleDeepLinking;

	/**
	 * Opens the section or subsection named by the stored deep-link section id. A top-level match
	 * breaks out of the loop and a subsection match returns, so only the first match is opened.
	 * Integer.valueOf throws NumberFormatException if the id is not numeric.
	 */
	private synchronized void handleDeepLinking(){
		int subsections_count;
		for (int i = 0 ; i < mSections.size() ; i++){
			subsections_count = mSections.get(i).getSubsections().size();
			if(mSections.get(i).getmId() == Integer.valueOf(mDeepSectionID)){
				mSelectedSection = i;
				getArticlesData(mSelectedSection,1);
				appProperties.setSectionTitle(mSections.get(mSelectedSection).getmName());
				appProperties.setSubsectionTitle(mSections.get(mSelectedSection).getmName());
				mScenesIndicator.setHighlighted(mSelectedSection);
				// Pager page 0 is the grid, so section i sits on page i + 1. For example, section
				// index 2 is shown on page 3.
				mViewPager.setCurrentItem(mSelectedSection+1,true);
				mHandleArticleView = true;
				doAdsViewSetup(0);
				break;
			} else {
				for (int ssi = 0 ; ssi < subsections_count ; ssi++){
					// Subsections are checked only when the parent section's own id did not match.
					if (((SectionItem) mSections.get(i).getSubsections().get(ssi)).getmId() == Integer.valueOf(mDeepSectionID)){
						mSelectedSection = i;
						mSections.get(mSelectedSection).setSelectedSubsection(ssi);
						// toggle the subsection view
						mMainHandler.sendEmptyMessage(11);
						getArticlesData(mSelectedSection, 1);
						appProperties.setSectionTitle(mSections.get(mSelectedSection).getmName());
						appProperties.setSubsectionTitle(((SectionItem) mSections.get(mSelectedSection).getSubsections().get(ssi)).getmName());
						appProperties.setAdZone(((SectionItem) mSections.get(mSelectedSection).getSubsections().get(ssi)).getAdzone());
						mScenesIndicator.setHighlighted(mSelectedSection);
						mViewPager.setCurrentItem(mSelectedSection + 1, true);
						mHandleArticleView = true;
						doAdsViewSetup(0);
						return;
					}
				}
			}
		}
	}

	/**
	 * Builds the dialog from the static context, so it belongs to whichever instance last ran
	 * onCreate.
	 */
	private static void showPushAlertDialog(String title, String message){
		AlertDialog d = new AlertDialog.Builder(mContext)
		.setTitle(title).setMessage(message).setCancelable(true)
		.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
	             public void onClick(DialogInterface dialog, int id) {
	            	 dialog.cancel();
	            	 // Starts this activity again with the same intent, which still carries the
	            	 // push extras.
	            	 mActivity.startActivity(mActivity.getIntent());
	             }
		     }).create();
		d.show();

	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		appProperties.setNextIsLoaded(true);
		initLocationServices();
		
		if (globals.ENABLE_LOGS)
		{
			Log.e(TAG, "onResume");
		}
		
		// 3: keep the soft keyboard hidden
		getWindow().setSoftInputMode(3);

		trackScreenResumes();
		
		// On every resume, waits 10 s and asks for the profile again if no sections have loaded by
		// then.
		Thread thread = new Thread()
	    {
			public void run()
	        {
	            try 
	            {
	                 Thread.sleep(10000);
	            } catch (InterruptedException e)
	            {
	                 e.printStackTrace();
	            }
	            
	            if (mSections.size() < 1)
	            {
	            	new GetProfile().execute();
	            }
			}
	    };
	    
	    thread.start(); 
	    
	    setUpXtify();
	    
	    if (mSettingsListSectionedAdapter != null)
		{
	    	mSettingsListSectionedAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Push is on by default when the preference has never been saved. Otherwise it follows the
	 * preference. It is disabled when the key is missing or empty.
	 */
	private void setUpXtify(){
		String xtifyKey = market.getXtifyAppKey();
	    if (xtifyKey != null && xtifyKey.length() > 0
	    		&& mSettings.getBoolean("cyvarix_newsapp_enable_push_notifications", true)){
	    	XtifySDK.start(getApplicationContext(), xtifyKey, "YOUR_SENDER_ID");
		    NotificationsPreference.setIcon(getApplicationContext(), R.drawable.ms_app_icon);
	    	XtifySDK.enableNotification(this);
	    } else {
	    	XtifySDK.disableNotification(this);
	    }
	}

	void showNoConnectionAlert(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	    dialog.setCancelable(true)
	    .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int id) {
				dialogInterface.cancel();
			}
		});
	    
	    AlertDialog alert = dialog.create();
	    alert.setTitle("Network Unavailable");
	    
	    alert.setMessage("This app requires a network connection, please try again after enabling WiFi, or disabling Airplane Mode.");
	    alert.show();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		if (globals.ENABLE_LOGS)
		{
			Log.e(TAG, "onStart");
		}
		
		if (market != null)
		{
			FlurryAgent.onStartSession(this, market.getFlurryApiKey());
		}
		
		if (mSearchView != null)
		{
			mSearchView.setText(appProperties.getSearchTerm());
		}
	}
	
	@Override
	protected void onStop()
	{
		if (globals.ENABLE_LOGS)
		{
			Log.e(TAG, "onStop");
		}
		
		// The Flurry session ends before super.onStop(), matching the session started in onStart.
		FlurryAgent.onEndSession(this);
		super.onStop();
	}
	
	@Override
	protected void onPause() 
	{
		if (globals.ENABLE_LOGS)
		{
			Log.e(TAG, "onPause");
		}
		
		super.onPause();
	}
	
	@Override
	protected void onDestroy() 
	{
		if (globals.ENABLE_LOGS)
		{
			Log.e(TAG, "onDestroy");
		}
		
		mOnDestroyTriggered = true;
		
		if (globals.ENABLE_LOGS)
		{
			Log.e(TAG, "Shutdown Threads!!! ");
		}
		
		mExecutorService.shutdownNow();
		
		// A null token removes every pending message and callback, so no handler work runs after
		// destroy.
		mMainHandler.removeCallbacksAndMessages(null);
		
		appProperties.setNextIsLoaded(false);
		
		if (globals.ENABLE_LOGS)
		{
			Log.e(TAG, "onDestroy complete");
		}
		
		super.onDestroy();
	}

	Boolean mSectionSetup;

	private void handleAdsViewSetup(){
		if (mSectionSetup)
			doAdsViewSetup(0);
	}
	
	/**
	 * currentSection 0 means the grid page, and n means mSections[n - 1]. The method returns
	 * without doing anything when ads are disabled or the device is offline.
	 */
	private void doAdsViewSetup(int currentSection){
		
		if (!globals.ENABLE_ADS)
			return;
		
		if (!NetworkUtilities.isOnline(mContext))
			return;
		
		// -1 means no container was found. In that case no ad is requested.
		int adContainerID = -1;
		
		if (market.showAdsTop())
		{
			if (mSectionView)
			{
				adContainerID = R.id.dfp_adtop_section_container;
			} else
			{
				if (mHeadlines)
				{
					adContainerID = R.id.dfp_adtop_header_container;
				} else
				{
					adContainerID = R.id.dfp_adtop_main_container;
				}
			}
		} else
		{
			if (mSectionView)
			{
				adContainerID = R.id.dfp_adbottom_section_container;
			} else
			{
				if (mHeadlines)
				{
					adContainerID = R.id.dfp_adbottom_header_container;
				} else
				{
					// The grid page uses its own bottom container. Other pages use the container
					// at index currentSection - 1 if it exists.
					if (currentSection == 0)
					{
						adContainerID = mBottomGridAdViewContainer.getId();
					} else
					{
						if ((currentSection - 1) < mBottomAdViewContainers.length)
						{
							adContainerID = mBottomAdViewContainers[currentSection - 1].getId();
						}
					}
				}
			}
		}
		
		if (adContainerID != -1)
		{
			String adUnit = null;
			
			// The ad unit stays null for the grid page and for indexes past the end of mSections.
			if (currentSection > 0)
			{
				if ((currentSection - 1) < mSections.size())
				{
					adUnit = mSections.get(currentSection - 1).getAdzone();
				}
			}
			
			AdMobDFP.Ad.INSTANCE.initAd(this, adContainerID, adUnit);
		}
	}
	
	/**
	 * Coarse accuracy, with cost allowed and high power accepted. Altitude, bearing and speed are
	 * not needed.
	 */
	public static Criteria createCoarseCriteria() 
	{
		Criteria c = new Criteria();     
		c.setAccuracy(Criteria.ACCURACY_COARSE);
		c.setAltitudeRequired(false);     
		c.setBearingRequired(false);     
		c.setSpeedRequired(false);     
		c.setCostAllowed(true);     
		c.setPowerRequirement(Criteria.POWER_HIGH);     
		return c;                          
	} 
	
	public static Criteria createFineCriteria()
	{
	    Criteria c = new Criteria();
	    c.setAccuracy(Criteria.ACCURACY_FINE);
	    c.setAltitudeRequired(false);
	    c.setBearingRequired(false);
	    c.setSpeedRequired(false);
	    c.setCostAllowed(true);
	    c.setPowerRequirement(Criteria.POWER_HIGH);
	    return c;
	}
	/**
	 * Uses the static mContext, so it must only run after onCreate has set it.
	 */
	public static void initLocationServices()
	{
		
		locMgr = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
		// getBestProvider returns null when no enabled provider fits the criteria.
		String coarseProvider = locMgr.getBestProvider(createCoarseCriteria(), true);
		String fineProvider = locMgr.getBestProvider(createFineCriteria(), true);
		Location mLocation;
		
		// The fine provider is tried first and coarse is the fallback. Any exception is swallowed,
		// including a null provider name or missing location permission, so the zip code is simply
		// left unset.
		try
		{
			mLocation = locMgr.getLastKnownLocation(fineProvider);

			if (mLocation != null)
			{
				getAddressFromLocation(mLocation, mContext);
				
			} else
			{
				mLocation = locMgr.getLastKnownLocation(coarseProvider);
				
				if(mLocation != null)
				{
					getAddressFromLocation(mLocation, mContext);					
				}
			}
		} catch (Exception ex) 
		{
			
		}
	}
	
	/**
	 * Geocoding blocks, so it runs on its own thread. Only the first result is used.
	 */
	public static void getAddressFromLocation(final Location location, final Context context)
	{
		Thread thread = new Thread()
	    {
			@Override
			public void run() 
			{
				Geocoder geocoder = new Geocoder(context, Locale.getDefault());
			    try 
			    {
			        List<Address> list = geocoder.getFromLocation(
			            location.getLatitude(), location.getLongitude(), 1);
			        
			        if (list != null && list.size() > 0) 
			        {
			        	Address address = list.get(0);
			        	
			        	// The postal code may be null for some addresses.
			        	appProperties.setLocaleZipForAds(address.getPostalCode());
			        	
			        	if (globals.ENABLE_LOGS)
						{
							Log.i(TAG, "zip result " + address.getPostalCode());
						}
			        }
			    } catch (IOException e) 
			    {
			            Log.e(TAG, "Impossible to connect to Geocoder", e);
			    } catch (IllegalArgumentException illegalArgumentException)
			    {
			    	Log.e(TAG, "Illegal argument to Geocoder", illegalArgumentException);
			    }
			}
	    };

	    thread.start(); 
	}
	
	/**
	 * 999 builds the splash ad dialog and 998 builds the privacy dialog. Any other id returns
	 * null.
	 */
	private Dialog getDialog(int id) 
	{
		Dialog dialog = null;
        
        switch(id) 
        {
        	case 999:
            	dialog = new LaunchSplashAdDialog(this).setActivity(mActivity).loadAd();
            	break;
        	
        	case 998:
        		dialog = new AlertDialog.Builder(mActivity).setTitle(mContext.getString(R.string.privacy_dialog_title))
					    		.setMessage(mContext.getString(R.string.privacy_dialog_message))
					    	    .setPositiveButton(R.string.privacy_dialog_pp_button, new DialogInterface.OnClickListener() {
					    	        public void onClick(DialogInterface dialog, int id) 
					    	        {
					    	        	trackOmnitureEvent("Settings / Privacy");
					    	        	
					    	        	Intent intent = new Intent(mContext, AppInfo.class);
					    	        	intent.putExtra("appinfo.bannerText", "Privacy Policy".toUpperCase(Locale.getDefault()));
					    	        	intent.putExtra("appinfo.type", 1);
					    	        	intent.putExtra("appinfo.uri", market.getPrivacyPolicyLink());
					    	        	// Request code 11 identifies the privacy policy screen
					    	        	// when its result comes back.
					    	        	startActivityForResult(intent, 11);
					    	        }
					    	    })
					    	    .setNegativeButton(R.string.privacy_dialog_continue_button, new DialogInterface.OnClickListener() {
					    	        public void onClick(DialogInterface dialog, int id) 
					    	        {
					    	        	// Both Continue and cancelling the dialog send message 67,
					    	        	// so dismissing the privacy dialog still leads on to the
					    	        	// splash ad.
					    	        	if (market.showSplashAd())
					    	        	{
					    	        		// launch the splash ad dialog
					    	        		mMainHandler.sendEmptyMessage(67);
					    	        	}
					    	        }
					    	    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										if (market.showSplashAd())
				    	        		{
				    	        			mMainHandler.sendEmptyMessage(67);
				    	        		}
									}
					    	    })
					    	    .create();
        		break;
        	default:
        		break;
        }
        
        return dialog;
	}

}
