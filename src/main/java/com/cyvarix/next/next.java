package com.cyvarix.next;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvarix.next.config.AppProperties;
import com.cyvarix.next.config.BaseMarket;
import com.cyvarix.next.config.OmnitureGlobals;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.SectionItem;
import com.cyvarix.next.items.CurrentWeatherItem;
import com.cyvarix.next.items.SectionedListMapItem;
import com.comscore.instrumentation.InstrumentedActivity;
import com.google.ads.DoubleClickSpec;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Main activity. The grid, the section pager, headlines, settings, section reordering and other
 * overlays all live in this one layout and are shown or hidden by changing visibility.
 */
public class next extends InstrumentedActivity {

	private static final String TAG = next.class.getSimpleName();
	
	/**
	 * Static, so the activity, its resources and its context are reachable from outside this
	 * instance.
	 */
	private static Activity mActivity = null;
	private static Resources mResources = null;
	
	private static Context mContext = null;
	
	private final String privacyPolicyText = "Privacy Policy";
	private final String termsOfServiceText = "Terms of Service";
	private final String featuresText = "Features";
	private final String correctionsText = "Corrections";
	
	// Menu grid related data
	private MenuGridViewAdapter mMenuGridViewAdapter;
	private GridView mMenuGridView;
	private Integer[] mMenuGridViewIcons = {R.drawable.headlines_background, R.drawable.rss_background, R.drawable.photos_background,
            R.drawable.tweets_background, R.drawable.favorites_background, R.drawable.settings_background, R.drawable.onsale_background};
	private String[] mMenuGridViewTitles = {"Headlines", "L.A. Now", "Photos", "L.A. Tweets", "Favorites", "Settings"};
    
	
	private String mAppVersion;
	
	private int mAdHeight;
	
	private Handler mMainHandler = new MainHandler();
	
	ViewPager mViewPager = null;
	ViewPagerAdapter mViewPagerAdapter = null;
	
	/**
	 * While true, trackScreenResumes does not report the grid screen.
	 */
	private boolean mFirstRun = true;
	private int mDisplayWidth = 0;
	private int mDisplayHeight = 0;
	private float mPixelDensity = 1.0f;
	private boolean mShouldShowStartupAd = false;
	 
	 /**
	  * Overlays are checked before the pager, so the innermost visible screen is tracked. The grid
	  * screen is skipped on the first run.
	  */
	 public void trackScreenResumes() {
		 
		 if (findViewById(R.id.sectionsreorderview_container).getVisibility() == View.VISIBLE) {
			
			if (OmnitureGlobals.ENABLE_OAM)
				trackOmnitureEvent("Settings / Reorder sections");
			
		 } else if (findViewById(R.id.section_container).getVisibility() == View.VISIBLE) {
				if (OmnitureGlobals.ENABLE_OAM)
					trackOmnitureEvent(appProperties.getSectionTitle() + " / " +
							appProperties.getSubsectionTitle());
	     } else if (findViewById(R.id.headlinesview_container).getVisibility() == View.VISIBLE) {
	    	if (OmnitureGlobals.ENABLE_OAM)
	    		trackOmnitureEvent("Headlines");
	     } else if (mViewPager.getVisibility() == View.VISIBLE && mViewPager.getCurrentItem() == 0) {
	    	 if (OmnitureGlobals.ENABLE_OAM) {
	    		 if (!mFirstRun) {
	    		 	trackOmnitureEvent("Grid screen");
	    		 }
    		}
	     } else if (mViewPager.getVisibility() == View.VISIBLE && mViewPager.getCurrentItem() != 0) {
		    if (OmnitureGlobals.ENABLE_OAM)
		    	trackOmnitureEvent(appProperties.getSectionTitle() + " / " +
				   	appProperties.getSubsectionTitle());
		} 
		  
	 }
	 

	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		 
		 // Each branch closes only the topmost open overlay and returns without calling super, so
		 // Back does not finish the activity. The order of the checks therefore decides which
		 // layer Back closes first.
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 if (globals.ENABLE_LOGS) Log.e(TAG, "onKeyDown BACK");
			 
			 if (findViewById(R.id.twitterlogin_container).getVisibility() == View.VISIBLE) {
				 findViewById(R.id.twitterlogin_container).setVisibility(View.GONE);
				 mSettingsListSectionedAdapter.notifyDataSetInvalidated();
	        	 
				 return false;
			 } else if (findViewById(R.id.sectionsreorderview_container).getVisibility() == View.VISIBLE) {
				 findViewById(R.id.sectionsreorderview_container).setVisibility(View.GONE);
				 
				 // Leaving the reorder screen is what saves the new section order.
				 save_reordered_sections();
				 
				 return false;
			 	     
			 } else if (findViewById(R.id.settingsview_container).getVisibility() == View.VISIBLE) {

				
				 findViewById(R.id.settingsview_container).setVisibility(View.GONE);
				  
				 return false;
		     } else if (findViewById(R.id.schedule_container).getVisibility() == View.VISIBLE) {
		    	 findViewById(R.id.schedule_container).setVisibility(View.GONE);
		    	 findViewById(R.id.schedule_webview).setVisibility(View.GONE);
		    	 
		    	 return false;
			 } else if (findViewById(R.id.section_container).getVisibility() == View.VISIBLE) {
					
				showSection(0);
				mSectionView = false;
			   	findViewById(R.id.section_container).setVisibility(View.GONE);
				if (OmnitureGlobals.ENABLE_OAM)
						trackOmnitureEvent("Headlines");
				return false;
		     } else if (findViewById(R.id.headlinesview_container).getVisibility() == View.VISIBLE) {

				showSection(0);
		    	
				mHeadlines = false;

		    	findViewById(R.id.headlinesview_container).setVisibility(View.GONE);
			   	
			   	if (OmnitureGlobals.ENABLE_OAM)
	    			trackOmnitureEvent("Grid screen");
		    	
		    	return false;
		     } else if (mViewPager.getVisibility() == View.VISIBLE && mViewPager.getCurrentItem() != 0) {
		     	
		    	 showSection(0);   
			   	
			   	if (OmnitureGlobals.ENABLE_OAM)
		    			trackOmnitureEvent("Grid screen");
			   	return false;
		    	 
		     }	 
			 
			 // Back reaches here only when no overlay is open and the pager is on the grid page.
			 // The exit request is recorded before finishing, and the saved search term is cleared
			 // only after that.
			 appProperties.setAppExitRequest(true);
			 
			 this.finish();
			 
			 appProperties.setSearchTerm(null);
		}
		return super.onKeyDown(keyCode, event);
	}
	 
	 private void clear_data_in_section(int section_index) {
		 
		// An index past the end of the list is a no-op.
		if (section_index >=  mArticleLists.size())
			return;
		
		// Bitmaps are recycled and their references set to null before the list is cleared, so no
		// item keeps pointing at a recycled bitmap. The adapter is notified afterwards so the list
		// stops drawing the removed items.
		for (ContentItem item : mArticleLists.get(section_index).articleItems) {
			if (item.get_lead_thumbnailbitmap() != null) {
				item.get_lead_thumbnailbitmap().recycle();
				item.set_lead_thumbnailbitmap(null);
			}
			if (item.get_thumbnailbitmap() != null) {
				item.get_thumbnailbitmap().recycle();
				item.set_thumbnailbitmap(null);
			}
		}
		
		mArticleLists.get(section_index).articleItems.clear();

		mArticleLists.get(section_index).articleListArrayAdapter.notifyDataSetChanged();
		
		// Clean up all unused bitmaps	
		System.gc();
	 }
	 
	
	private ArrayList<SectionItem> mSections = new ArrayList<SectionItem>();
	private ArrayList<SectionItem> mHeadlinesSections = new ArrayList<SectionItem>();
	
        
	public static final int LAUNCH_SPLASH_DIALOG = 999;
	public static final int PRIVACY_POLICY_DIALOG = 998;
	
	
	private EditText mSearchView;
	
	private Editable search_term;
	
	private ListView mHeadlinesListView;
	
	public static int mTextSize;
    
	/**
	 * Position of the divider in the reorder list. mDropListener moves it with each drop and
	 * stores it in appProperties.
	 */
	private int mRearrangeSectionsListDividerIndex;
   
    private static AppProperties appProperties = AppProperties.getSingleInstance();
    
    SharedPreferences mSettings;
    String mDeepSectionID;
    String mDeepContentID;
    
    
    private LinearLayout[] mBottomAdViewContainers;
    private LinearLayout mBottomGridAdViewContainer;
    private boolean mUserIsLoadingMore = false;
    
 
    static LocationManager locMgr;
    static LocationListener locListenerHigh;
    static LocationListener locListenerLow;
    
    ScrollView mScrollView1 = null;
    TextView mTextView1 = null;
    
    ScrollView mScrollView2 = null;
    TextView mTextView2 = null;
    
    FrameLayout.LayoutParams mParamsScrollView = null;
    FrameLayout.LayoutParams mParamsTextView = null;
    
  	private int mSelectedSection;
  	private int mSelectedArticle;
 	private int mSelectedSectionViaHeadlines;
 	
 	private ArrayList<ArticleList> mArticleLists = new ArrayList<ArticleList>();
 	private HeadlinesListArrayAdapter mHeadlinesListArrayAdapter = null;
 	private ArticleListArrayAdapter mArticleListArrayAdapter = null;
 	
 	private ArrayList<String> mAccountSettings = new ArrayList<String>();
	private ArrayList<String> mCustomizationSettings = new ArrayList<String>();
	private ArrayList<String> mAccountManagementSettings = new ArrayList<String>();
	private ArrayList<String> mInfoSettings = new ArrayList<String>();
	private ArrayList<String> mContactUsSettings = new ArrayList<String>();
	private ArrayList<String> mOfflineSettings = new ArrayList<String>();
	
	private SectionedAdapter mSettingsListSectionedAdapter;
	
	private ArrayList<SectionedListMapItem> mSettingsSectionedListMap = new ArrayList<SectionedListMapItem>();
	
	private int mBreakingNewsSubsectionUuid = -1;
	
	/**
	 * Section paths in the order shown by the reorder list. mDropListener rearranges them in
	 * place.
	 */
	private ArrayList<String> mRearrangeSectionPaths = new ArrayList<String>();

	
     /**
      * Fixed pool of 20 threads. Tasks beyond 20 wait in its queue.
      */
     ExecutorService mExecutorService =
    		  Executors.newFixedThreadPool(20);
     
     private Boolean mOnDestroyTriggered = false;
     
     RearrangeSectionsListAdapter mRearrangeSectionsListAdapter = null;
     TouchInterceptor mRearrangeSectionsListView = null;
     
     private int mUCFSScheduleSectionIndex = 0;
     private int mSSBlogsSectionIndex = 0;
     private int mSSFreeStuffSectionIndex = 0;
     private int mLVRFeaturedRecipesSectionIndex = 0;
	 
     private IndicatorView mScenesIndicator;
     private int mScenesIndicatorNum;
     
     private ArrayList<Integer> mActiveSectionsIndexes = null;
     
     Boolean mSectionSetup = false;
     
     boolean mHeadlines = false;
     boolean mSectionView = false;
     
     
     private RelativeLayout mSearchContainerView;
	    
	    
	    private ImageView mTwitterLoginLogoutButton = null;
		private ImageView mFacebookLoginLogoutButton = null;
		
	    RelativeLayout mWeatherButtonContainerView = null;
	    ImageView mWeatherButton = null;
	    private TextView mWeatherButtonText = null;
	    ImageView mWeatherButtonIcon  = null;
       
	    DoubleClickSpec mDoubleClickSpec = null;
	    
	    CurrentWeatherItem mCurrentWeather = new CurrentWeatherItem();
	    	
	    private static BaseMarket market = null;  
	    
	    private final String XTIFY_SENDER_ID = "YOUR_XTIFY_SENDER_ID";
		
		
    boolean mHandleDeepLinking = false;
    
    boolean mHandleArticleView = false;
    
    private RelativeLayout mMenuGridViewContainer;
    
    // Moves the dragged section path from "from" to "to" and keeps the divider index in step
    private TouchInterceptor.DropListener mDropListener = new TouchInterceptor.DropListener() {
		public void drop(int from, int to) {
			// Shifts the items between the two positions by one and drops the moved path into
			// "to", so no path is lost or duplicated. Moving 1 to 3 in [A, B, C, D] gives [A, C,
			// D, B].
			if (to > from) {
				String moved = mRearrangeSectionPaths.get(from);
				for (int i = from + 1; i <= to; i++) {
					mRearrangeSectionPaths.set(i - 1, mRearrangeSectionPaths.get(i));
				}
				mRearrangeSectionPaths.set(to, moved);
			} else if (to < from) {
				String moved = mRearrangeSectionPaths.get(from);
				for (int i = from - 1; i >= to; i--) {
					mRearrangeSectionPaths.set(i + 1, mRearrangeSectionPaths.get(i));
				}
				mRearrangeSectionPaths.set(to, moved);
			}
			
			if (to != from) {
				// Keeps the divider on the same section after a move. Dragging an item from above
				// the divider to at or below it pulls the divider up one slot: with the divider at
				// 2, moving 0 to 3 leaves it at 1. The new index is stored in appProperties as
				// well as here.
				if (from < mRearrangeSectionsListDividerIndex && mRearrangeSectionsListDividerIndex <= to) {
					mRearrangeSectionsListDividerIndex = mRearrangeSectionsListDividerIndex - 1;
					appProperties.setRearrangeSectionsListDividerIndex(mRearrangeSectionsListDividerIndex);
				} else if (to <= mRearrangeSectionsListDividerIndex && mRearrangeSectionsListDividerIndex < from) {
					mRearrangeSectionsListDividerIndex = mRearrangeSectionsListDividerIndex + 1;
					appProperties.setRearrangeSectionsListDividerIndex(mRearrangeSectionsListDividerIndex);
				}
				mRearrangeSectionsListAdapter.notifyDataSetChanged();
			}
		}
	};
	
	private TouchInterceptor.RemoveListener mRemoveListener = new TouchInterceptor.RemoveListener() {
		public void remove(int which) {
		}
	};
 
	private void hideSplashAndDoInitialOverlaysIfRequired() {
		findViewById(R.id.splash_container).setVisibility(View.GONE);
		
		
		SharedPreferences settings = getSharedPreferences(market.getSharedPreferencesFileName(), Context.MODE_PRIVATE);
		
		// The help overlay is shown at most once, because its flag is cleared here. The update
		// prompt flag is only cleared when the help overlay was not shown.
		if (settings.getBoolean("cyvarix_newsapp_show_help_overlay", false) && market.showHelpOverlay()) {

			setSetting("cyvarix_newsapp_show_help_overlay", false);
	    		
			final RelativeLayout helpOverlay = (RelativeLayout)findViewById(R.id.help_overlay_container);
			
	    	if (helpOverlay.getVisibility() != View.VISIBLE) {
	            
	            helpOverlay.setVisibility(View.VISIBLE);
	            helpOverlay.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						helpOverlay.setVisibility(View.GONE);
					}
				});
	    	}
		}
		else if (settings.getBoolean("cyvarix_newsapp_show_update_prompt", false)) {
			setSetting("cyvarix_newsapp_show_update_prompt", false);
		}
	}
    
	/**
	 * The write runs on its own thread and the caller does not wait for it, so a read straight
	 * after this call may still return the old value.
	 */
	private void setSetting(final String key, final boolean value) {
		new Thread(new Runnable() {
			public void run() {
				SharedPreferences settings = getSharedPreferences(market.getSharedPreferencesFileName(), Context.MODE_PRIVATE);
		        SharedPreferences.Editor editor = settings.edit();
		        editor.putBoolean(key, value);
		        editor.commit();
			}
		}).start();
	}
	
	
	// Used to update visibility of a view where multiple callers can ask for visibility
	private void setVisibility(View view, int visibility) {
		int cnt = 0;
		if (view != null && view.getTag() != null) {
			cnt = (Integer)view.getTag();
		}
		if (visibility == View.VISIBLE) {
			cnt += 1;
			if (cnt == 1) {
				view.setVisibility(View.VISIBLE);
			}
		} else {
			cnt -= 1;
			if (cnt == 0) {
				view.setVisibility(View.GONE);
			}
		}
		
		view.setTag(cnt);
	}
	
	private void showArticle() {
		
		// Both indexes are bounds-checked first, so a stale selection opens nothing.
		if ((mSelectedSection < mArticleLists.size())  && (mSelectedArticle < mArticleLists.get(mSelectedSection).articleItems.size())) {
		
			// when an article is selected remember the search term the user typed when clicking back it should be in search
			
			if (market.searchEnabled()) {
				appProperties.setSearchTerm(mSearchView.getText());
			}
					
	   		// A section with subsections takes its title and ad zone from the selected subsection.
	   		// Otherwise the section's own values are used.
	   		if (mSections.get(mSelectedSection).getSubsections().size() > 0) {
	  				int subsect_index;
	  				subsect_index = mSections.get(mSelectedSection).getSelectedSubsection();
	  				appProperties.setSubsectionTitle(mSections.get(mSelectedSection).getSubsections().get(subsect_index).getmName());		
	  				appProperties.setAdZone(mSections.get(mSelectedSection).getSubsections().get(subsect_index).getAdzone());
			} else {
					appProperties.setSubsectionTitle(mSections.get(mSelectedSection).getmName());
					appProperties.setAdZone(mSections.get(mSelectedSection).getAdzone());
			}
			
			ContentItem selectedContentItem;
			selectedContentItem = mArticleLists.get(mSelectedSection).articleItems.get(mSelectedArticle);
			
			// Columnist items open a nested list (request code 9) keyed by the item's content id.
			// Every other type, including a null type, opens the article detail (request code 2).
			if ((selectedContentItem.get_type() != null) &&  (selectedContentItem.get_type().equalsIgnoreCase("Columnist"))) {
				
				Intent galleryListIntentAct = new Intent(mActivity.getApplicationContext(), NestedContentListActivity.class);	    	 
			
				appProperties.setSubsectionTitle(selectedContentItem.get_title());
		    	
				galleryListIntentAct.putExtra(NestedContentListActivity.COLUMNIST_ID, selectedContentItem.get_content_id());
	    		 
		    	startActivityForResult(galleryListIntentAct, 9); 

  				
			}
			else
			{
				Intent article_detail_intent = new Intent(mContext, ArticleDetailActivity.class);
				article_detail_intent.putExtra("banner_text", mSections.get(mSelectedSection).getmName());
				startActivityForResult(article_detail_intent, 2);
			} 
		}
	}
	
	
	/**
	 * Conditions match whole strings, ignoring case. A null condition gives the partly cloudy
	 * icon. Any condition not listed gives the sun icon.
	 */
	private int getWeatherIconSelector(String current_condition) {
			
			if (current_condition == null)
				return R.drawable.weather_button_pcloudy;

			if (current_condition.equalsIgnoreCase("blowing dust") || current_condition.equalsIgnoreCase("blowing sand") ||
					current_condition.equalsIgnoreCase("smoke") || current_condition.equalsIgnoreCase("volcanic ash")) {
				return R.drawable.weather_button_windy;
			} else if (current_condition.equalsIgnoreCase("blowing snow") || current_condition.equalsIgnoreCase("frost") ||
					current_condition.equalsIgnoreCase("heavy snow") || current_condition.equalsIgnoreCase("ice crystals") ||
					current_condition.equalsIgnoreCase("ice pellets") || current_condition.equalsIgnoreCase("light snow") ||
					current_condition.equalsIgnoreCase("sleet") || current_condition.equalsIgnoreCase("snow") ||
					current_condition.equalsIgnoreCase("snow showers")) {
				return R.drawable.weather_button_snow;	
			} else if (current_condition.equalsIgnoreCase("clear") || current_condition.equalsIgnoreCase("mostly clear")) {
				return R.drawable.weather_button_sun;
			} else if (current_condition.equalsIgnoreCase("cloudy") || current_condition.equalsIgnoreCase("mostly cloudy")) {
				return R.drawable.weather_button_cloudy;
			} else if (current_condition.equalsIgnoreCase("partly cloudy")) {
				return R.drawable.weather_button_pcloudy;
			} else if (current_condition.equalsIgnoreCase("haze") || current_condition.equalsIgnoreCase("fog") ||
					current_condition.equalsIgnoreCase("freezing fog") || current_condition.equalsIgnoreCase("ice fog") ||
					current_condition.equalsIgnoreCase("light fog") || current_condition.equalsIgnoreCase("patchy fog")) {
				return R.drawable.weather_button_fog;
			} else if (current_condition.equalsIgnoreCase("drizzle") || current_condition.equalsIgnoreCase("freezing drizzle") ||
					current_condition.equalsIgnoreCase("freezing rain") || current_condition.equalsIgnoreCase("freezing spray") ||
					current_condition.equalsIgnoreCase("heavy drizzle") || current_condition.equalsIgnoreCase("heavy rain") ||
					current_condition.equalsIgnoreCase("light drizzle") || current_condition.equalsIgnoreCase("light rain") ||
					current_condition.equalsIgnoreCase("rain") || current_condition.equalsIgnoreCase("rain showers") ||
					current_condition.equalsIgnoreCase("water spouts")) {
				return R.drawable.weather_button_rain;
			} else if (current_condition.equalsIgnoreCase("thunderstorms")) {
				return R.drawable.weather_button_thunderstorms;
			} else {
				// default
				return R.drawable.weather_button_sun;
			}
	}
}
