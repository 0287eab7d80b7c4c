/*
 * Runs the app's main screen: a ViewPager whose page 0 is a menu grid and whose later pages are
 * per-section article lists, with headlines, section, settings, reorder, schedule and login panels
 * stacked over it in the main layout. Loading is a chain: onCreate starts GetProfile, whose
 * onPostExecute starts GetSections, which builds mSections, sorts it by the saved order, builds
 * every section view and queues INITIALIZE_HEADLINES then INITIALIZE_SECTIONS on MainHandler to
 * build the grid, headlines list, reorder list and pager. Each section page the pager creates
 * starts a GetDataForSection task, whose result refills that section's ArticleList and queues
 * thumbnail downloads on the shared mExecutorService. Background work reports back through
 * MainHandler messages on the UI thread. State is shared with other screens through the
 * AppProperties singleton and the market's SharedPreferences file, and mSections, mArticleLists
 * and mBottomAdViewContainers are parallel by index.
 */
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
import android.view.WindowManager;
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
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import com.cyvarix.next.util.AppUtil;
import com.cyvarix.next.util.NetworkUtilities;
import com.flurry.android.FlurryAgent;
import com.xtify.sdk.api.NotificationsPreference;
import com.xtify.sdk.api.XtifySDK;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import com.cyvarix.next.util.DialogUtil;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import com.cyvarix.next.util.StorageUtils;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.RejectedExecutionException;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import android.os.Build;
import android.widget.Toast;
import com.evteno.android.EvteNo;
import android.os.AsyncTask;
import android.os.Environment;
import com.facebook.android.Util;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;
import org.apache.http.client.ResponseHandler;
import org.apache.http.impl.client.BasicResponseHandler;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.MotionEvent;
import com.cyvarix.next.data.DSCacheAccessHelper;
import com.cyvarix.next.data.DSWebCacheInterface;
import java.util.ListIterator;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import android.text.Html;
import android.widget.ArrayAdapter;
import android.support.v4.view.PagerAdapter;
import android.widget.AbsListView;
import android.widget.BaseAdapter;


/**
 * Single activity that owns every view, task and handler in this file. Most fields are touched on
 * the UI thread from lifecycle calls, click listeners, task callbacks and MainHandler messages.
 * The weather, thumbnail, reorder-save and splash-ad threads also read or write some of them, such
 * as list items, mSections and mShouldShowStartupAd.
 */
public class next extends InstrumentedActivity {

	/**
	 * Log tag. Most log calls below are gated by globals.ENABLE_LOGS, but the geocoder errors and
	 * the SHOW_SECTION_VIA_HEADLINES notice in GetDataForChildrenOfContentItem log
	 * unconditionally.
	 */
	private static final String TAG = next.class.getSimpleName();
	
	/**
	 * Static, so the activity, its resources and its context are reachable from outside this
	 * instance.
	 * These statics hold the most recently created instance and are read by the static helpers
	 * below.
	 */
	private static Activity mActivity = null;
	//access resources
	private static Resources mResources = null;
	
	// context variable
	private static Context mContext = null;
	
	private final String privacyPolicyText = "Privacy Policy";
	private final String termsOfServiceText = "Terms of Service";
	private final String featuresText = "Features";
	private final String correctionsText = "Corrections";
	
	// Menu grid related data
	private MenuGridViewAdapter mMenuGridViewAdapter;
	// main GridView (main menu)
	private GridView mMenuGridView;
	/**
	 * Drawable per menu code. MenuGridViewAdapter indexes this with
	 * market.getMenuGridViewMapping(position), not with the raw cell position. onCreate swaps slot
	 * 5 for the video icon when the market enables videos.
	 */
	private Integer[] mMenuGridViewIcons = {R.drawable.headlines_background, R.drawable.rss_background, R.drawable.photos_background,
            R.drawable.tweets_background, R.drawable.favorites_background, R.drawable.settings_background, R.drawable.onsale_background};
	/**
	 * Cell captions, indexed by the raw grid position in MenuGridViewAdapter, unlike the icons
	 * above. Slot 5 becomes Videos in onCreate when the market enables videos, matching the icon
	 * swap.
	 */
	private String[] mMenuGridViewTitles = {"Headlines", "L.A. Now", "Photos", "L.A. Tweets", "Favorites", "Settings"};
    
	
	/**
	 * Version name from AppUtil, read in onCreate. It is compared with the stored last-boot
	 * version and written into the subject of each contact-us email.
	 */
	private String mAppVersion;
	
	/**
	 * Ad banner height: 50 dp converted to pixels in onCreate, so at density 2.0 it is 100 px. It
	 * sizes every bottom ad holder and is subtracted from the menu grid height when ads sit at the
	 * bottom.
	 */
	private int mAdHeight;
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread. Background threads and tasks post here whenever they need to touch views.
	 */
	private Handler mMainHandler = new MainHandler();
	
	// pager holding the active sections
	ViewPager mViewPager = null;
	/**
	 * Rebuilt by attachActiveSectionsViews each time sections are set up, and detached and nulled
	 * by set_active_sections_indexes before the active list changes.
	 */
	ViewPagerAdapter mViewPagerAdapter = null;
	
	/**
	 * True until setupMainMenuGridView first runs. While it is true, trackScreenResumes skips the
	 * grid-screen event, so a resume before the grid exists logs nothing for page 0.
	 */
	private boolean mFirstRun = true;
	//dimensions in pixels for onscreen scaling and resizing
	private int mDisplayWidth = 0;
	private int mDisplayHeight = 0;
	private float mPixelDensity = 1.0f;
	/**
	 * Set by the GetProfile background thread when a launch ad is due. The TRIGGER_SPLASH_AD
	 * message consumes and clears it, so each setting leads to at most one splash dialog.
	 */
	private boolean mShouldShowStartupAd = false;
	 
	 /**
	  * Reports the screen the user returns to, chosen by the first visible panel in a fixed order:
	  * reorder list, section panel, headlines panel, grid page, then any section page. The panels
	  * are stacked in one layout, so checking the topmost ones first picks the one actually on
	  * screen. The settings and schedule panels are not checked.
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
	    		 // On the very first resume the grid has not been built yet, so the grid event is
	    		 // suppressed.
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
	 

	 /**
	  * Back closes the first visible panel in this order: Twitter login, reorder list, settings,
	  * schedule, section, headlines; after those, a section page returns to the grid. Each such
	  * branch returns before super.onKeyDown, so one press closes one layer. Only when nothing is
	  * open does the activity flag an exit request and finish.
	  */
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		 
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 if (globals.ENABLE_LOGS) Log.e(TAG, "onKeyDown BACK");
			 
			 if (findViewById(R.id.twitterlogin_container).getVisibility() == View.VISIBLE) {
				 findViewById(R.id.twitterlogin_container).setVisibility(View.GONE);
				 // Rebuilds the settings rows so the Twitter row's login/logout button picks up
				 // the current login state.
				 mSettingsListSectionedAdapter.notifyDataSetInvalidated();
	        	 
				 return false;
			 } else if (findViewById(R.id.sectionsreorderview_container).getVisibility() == View.VISIBLE) {
				 findViewById(R.id.sectionsreorderview_container).setVisibility(View.GONE);
				 
				 // Closing the reorder list is what commits it: the new order is written to
				 // preferences and the pager is rebuilt, starting on a background thread.
				 save_reordered_sections();
				 
				 return false;
			 	     
			 } else if (findViewById(R.id.settingsview_container).getVisibility() == View.VISIBLE) {

				
				 findViewById(R.id.settingsview_container).setVisibility(View.GONE);
				  
				 return false;
		     } else if (findViewById(R.id.schedule_container).getVisibility() == View.VISIBLE) {
		    	 // The webview is hidden as well, so the next schedule opened stays hidden until
		    	 // its onPageFinished reveals it.
		    	 findViewById(R.id.schedule_container).setVisibility(View.GONE);
		    	 findViewById(R.id.schedule_webview).setVisibility(View.GONE);
		    	 
		    	 return false;
			 } else if (findViewById(R.id.section_container).getVisibility() == View.VISIBLE) {
					
				showSection(0);
				// Cleared so that doAdsViewSetup stops choosing the section panel's ad container.
				mSectionView = false;
			   	findViewById(R.id.section_container).setVisibility(View.GONE);
				if (OmnitureGlobals.ENABLE_OAM)
						trackOmnitureEvent("Headlines");
				return false;
		     } else if (findViewById(R.id.headlinesview_container).getVisibility() == View.VISIBLE) {

				showSection(0);
		    	
				// Cleared so ad setup and GetDataForSection stop targeting the headlines panel's
				// list and progress bar.
				mHeadlines = false;

		    	findViewById(R.id.headlinesview_container).setVisibility(View.GONE);
			   	
			   	if (OmnitureGlobals.ENABLE_OAM)
	    			trackOmnitureEvent("Grid screen");
		    	
		    	return false;
		     } else if (mViewPager.getVisibility() == View.VISIBLE && mViewPager.getCurrentItem() != 0) {
		     	
		    	 // Any section page returns to page 0, the menu grid, instead of exiting.
		    	 showSection(0);   
			   	
			   	if (OmnitureGlobals.ENABLE_OAM)
		    			trackOmnitureEvent("Grid screen");
			   	return false;
		    	 
		     }	 
			 
			 // Reached only when no panel is open and the grid page is showing or the pager is
			 // hidden. The exit flag is kept in AppProperties, where other screens can read it.
			 appProperties.setAppExitRequest(true);
			 
			 this.finish();
			 
			 // Cleared after finish so the next launch starts with an empty search box.
			 appProperties.setSearchTerm(null);
		}
		return super.onKeyDown(keyCode, event);
	}
	 
	 /**
	  * Frees a section's article data when its page leaves the pager
	  * (ViewPagerAdapter.destroyItem). Thumbnails are recycled and nulled, the list is emptied and
	  * its adapter is told. Creating the page again fetches the articles again. An index at or
	  * past the list count is ignored.
	  */
	 private void clear_data_in_section(int section_index) {
		 
		if (section_index >=  mArticleLists.size())
			return;
		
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
		
		// Emptying the backing list and notifying in the same call keeps the adapter from drawing
		// items whose bitmaps were just recycled.
		mArticleLists.get(section_index).articleItems.clear();

		mArticleLists.get(section_index).articleListArrayAdapter.notifyDataSetChanged();
		
		// Clean up all unused bitmaps	
		System.gc();
	 }
	 
	
	/**
	 * All top-level section data, filled from the '/sections' data.
	 */
	private ArrayList<SectionItem> mSections = new ArrayList<SectionItem>();
	/**
	 * The headlines adapter's own list. setupHeadlinesList refills it from mSections, so a row's
	 * position equals that section's index at that time.
	 */
	private ArrayList<SectionItem> mHeadlinesSections = new ArrayList<SectionItem>();
	
        
	/**
	 * Used only as switch keys in getDialog.
	 */
	public static final int LAUNCH_SPLASH_DIALOG = 999;
	public static final int PRIVACY_POLICY_DIALOG = 998;
	
	
	// search box and the last entered search term
	private EditText mSearchView;
	
	/**
	 * Editable from the last search submitted through the keyboard's search action; it is also
	 * copied into AppProperties.
	 */
	private Editable search_term;
	
	private ListView mHeadlinesListView;
	
	/**
	 * This holds the article text size in points, from 12 to 18. It is shared through a static
	 * field and saved under "cyvarix_newsapp_article_text_size".
	 */
	public static int mTextSize;
    
	/**
	 * Position of the divider row in mRearrangeSectionPaths, which is also the count of active
	 * sections: rows before it are active, rows after it inactive. It is written to AppProperties
	 * whenever it changes.
	 */
	private int mRearrangeSectionsListDividerIndex;
   
    /**
     * Process-wide settings singleton. It carries titles, ad zone, the selected article list and
     * the login state to the other activities.
     */
    private static AppProperties appProperties = AppProperties.getSingleInstance();
    
    SharedPreferences mSettings;
    /**
     * Section and content ids from a push intent; both must be present for deep linking to start.
     */
    String mDeepSectionID;
    String mDeepContentID;
    
    
    private LinearLayout[] mBottomAdViewContainers;
    private LinearLayout mBottomGridAdViewContainer;
    /**
     * Set by INCREMENT_PAGE_INDEX just before a next-page fetch. The next
     * GetDataForSection.onPostExecute reads and clears it to decide whether an empty load-more
     * should be undone.
     */
    private boolean mUserIsLoadingMore = false;
    
 
    /**
     * Static because initLocationServices is static; it is reassigned on each onResume.
     */
    static LocationManager locMgr;
    static LocationListener locListenerHigh;
    static LocationListener locListenerLow;
    
    ScrollView mScrollView1 = null;
    TextView mTextView1 = null;
    
    ScrollView mScrollView2 = null;
    TextView mTextView2 = null;
    
    FrameLayout.LayoutParams mParamsScrollView = null;
    FrameLayout.LayoutParams mParamsTextView = null;
    
  	//selected section
  	private int mSelectedSection;
  	/**
  	 * Position in the article list of the article last chosen, taken from a SHOW_ARTICLE or
  	 * SHOW_ARTICLE_VIA_HEADLINES message.
  	 */
  	private int mSelectedArticle;
 	/**
 	 * Section index of the panel opened from the headlines list. SHOW_ARTICLE_VIA_HEADLINES reads
 	 * articles from this section, not from mSelectedSection.
 	 */
 	private int mSelectedSectionViaHeadlines;
 	
 	/**
 	 * One ArticleList per section, parallel to mSections: index i holds section i's items and list
 	 * view. setupSectionsViews clears and rebuilds it.
 	 */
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
	
	/**
	 * One entry per row of the settings list, headers included. Header rows get a default item and
	 * content rows a (section, item) key. The click listener looks up the tapped position here, so
	 * entries must be added in the same order as the rows.
	 */
	private ArrayList<SectionedListMapItem> mSettingsSectionedListMap = new ArrayList<SectionedListMapItem>();
	
	/**
	 * -1 means the id has not been looked up yet; the breaking-news cell computes it on the first
	 * tap. getBreakingNewsSubsectionUuid also returns -1 when no section matches, so a market
	 * without that section repeats the lookup on every tap.
	 */
	private int mBreakingNewsSubsectionUuid = -1;
	
	/**
	 * Backing list of the reorder screen: active section paths in upper case, then the label row
	 * at mRearrangeSectionsListDividerIndex, then the inactive paths.
	 */
	private ArrayList<String> mRearrangeSectionPaths = new ArrayList<String>();

	
     /**
      * Shared pool for thumbnail downloads, weather fetches and, on newer platforms, the offline
      * download. onDestroy calls shutdownNow, which interrupts running jobs and makes later
      * submissions throw RejectedExecutionException.
      */
     ExecutorService mExecutorService =
    		  Executors.newFixedThreadPool(20);
     
     /**
      * Set first in onDestroy. Once it is true, MainHandler drops every message, so late task
      * results do not touch the views of a destroyed activity.
      */
     private Boolean mOnDestroyTriggered = false;
     
     RearrangeSectionsListAdapter mRearrangeSectionsListAdapter = null;
     TouchInterceptor mRearrangeSectionsListView = null;
     
     /**
      * Section indexes that some markets open from grid cells through
      * init_headlines_selected_section_view. Left at 0, they open the first section.
      */
     private int mUCFSScheduleSectionIndex = 0;
     private int mSSBlogsSectionIndex = 0;
     private int mSSFreeStuffSectionIndex = 0;
     private int mLVRFeaturedRecipesSectionIndex = 0;
	 
     // indicator widget
     private IndicatorView mScenesIndicator;
     /**
      * Number of indicator dots: one per active section plus one for the grid page.
      */
     private int mScenesIndicatorNum;
     
     /**
      * mSections indexes of the active sections, in reorder-list order. The list object comes from
      * AppProperties and is cleared, not replaced, in onCreate, so every holder keeps seeing the
      * same list. ViewPagerAdapter sizes the pager from it.
      */
     private ArrayList<Integer> mActiveSectionsIndexes = null;
     
     /**
      * True once setupSectionsViews has built at least one section. Until then handleAdsViewSetup
      * does nothing, because the bottom ad holders do not exist yet.
      */
     Boolean mSectionSetup = false;
     
     /**
      * True while the headlines panel is open. It picks the headlines ad container and makes
      * GetDataForSection use the panel's shared list and progress bar.
      */
     boolean mHeadlines = false;
     /**
      * True while a single section is shown over the headlines; doAdsViewSetup then picks the
      * section panel's ad container.
      */
     boolean mSectionView = false;
     
     
     // search relativelayout
     private RelativeLayout mSearchContainerView;
	    
	    
	    private ImageView mTwitterLoginLogoutButton = null;
		private ImageView mFacebookLoginLogoutButton = null;
		
	    // Weather Button object
	    RelativeLayout mWeatherButtonContainerView = null;
	    // weather button background
	    ImageView mWeatherButton = null;
	    /**
	     * Temperature label on the weather button. The instance is also stored in AppProperties,
	     * replacing any earlier one.
	     */
	    private TextView mWeatherButtonText = null;
	    ImageView mWeatherButtonIcon  = null;
       
	    DoubleClickSpec mDoubleClickSpec = null;
	    
	    // current weather shown on the weather button
	    CurrentWeatherItem mCurrentWeather = new CurrentWeatherItem();
	    	
	    //the current market
	    private static BaseMarket market = null;  
	    
	    private final String XTIFY_SENDER_ID = "YOUR_XTIFY_SENDER_ID";
		
		
    /**
     * Set by getPushExtras when both ids arrived. The first finished section fetch clears it and
     * runs handleDeepLinking, so the deep link is handled once.
     */
    boolean mHandleDeepLinking = false;
    
    /**
     * Set once handleDeepLinking has picked the target section and started loading it. The fetch
     * whose section id equals mDeepSectionID clears it and opens the article.
     */
    boolean mHandleArticleView = false;
    
    // main relativelayout
    private RelativeLayout mMenuGridViewContainer;
    
    //TOUCHINTERCEPTOR DROP LISTENER
    // Moves the dragged section path from "from" to "to" and keeps the divider index in step
    private TouchInterceptor.DropListener mDropListener = new TouchInterceptor.DropListener() {
		// Moves the dragged row and shifts the rows in between by one place. Example: [A,B,C,D]
		// with from 1 and to 3 becomes [A,C,D,B]; with from 3 and to 1 it becomes [A,D,B,C].
		public void drop(int from, int to) {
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
				// A row that crosses the divider moves it. Example: divider at 3 in
				// [A,B,C,label,X]; dragging B from 1 to 3 gives [A,C,label,B,X], so the divider
				// becomes 2 and B is now inactive. The second branch handles an inactive row
				// dragged above the label.
				if (from < mRearrangeSectionsListDividerIndex && mRearrangeSectionsListDividerIndex <= to) {
					mRearrangeSectionsListDividerIndex = mRearrangeSectionsListDividerIndex - 1;
					appProperties.setRearrangeSectionsListDividerIndex(mRearrangeSectionsListDividerIndex);
				} else if (to <= mRearrangeSectionsListDividerIndex && mRearrangeSectionsListDividerIndex < from) {
					mRearrangeSectionsListDividerIndex = mRearrangeSectionsListDividerIndex + 1;
					appProperties.setRearrangeSectionsListDividerIndex(mRearrangeSectionsListDividerIndex);
				}
				// Redraws only when something moved. The divider row's styling depends on its
				// index.
				mRearrangeSectionsListAdapter.notifyDataSetChanged();
			}
		}
	};
	
	//TOUCHINTERCEPTOR REMOVE LISTENER
	private TouchInterceptor.RemoveListener mRemoveListener = new TouchInterceptor.RemoveListener() {
		// Empty: a remove gesture leaves mRearrangeSectionPaths and the divider unchanged.
		public void remove(int which) {
		}
	};
 
	/**
	 * Called when the first section content arrives or when there are no active sections. It hides
	 * the splash, then shows the help overlay once if both the stored flag and the market allow
	 * it; otherwise it just clears the update-prompt flag. The flag is cleared before the overlay
	 * appears, so the overlay shows on one launch only.
	 */
	private void hideSplashAndDoInitialOverlaysIfRequired() {
		findViewById(R.id.splash_container).setVisibility(View.GONE);
		
		
		SharedPreferences settings = getSharedPreferences(market.getSharedPreferencesFileName(), Context.MODE_PRIVATE);
		
		if (settings.getBoolean("cyvarix_newsapp_show_help_overlay", false) && market.showHelpOverlay()) {

			setSetting("cyvarix_newsapp_show_help_overlay", false);
	    		
			final RelativeLayout helpOverlay = (RelativeLayout)findViewById(R.id.help_overlay_container);
			
	    	// Guards against attaching a second listener if this runs again while the overlay is
	    	// already showing. A tap anywhere on the overlay hides it.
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
	 * Writes one boolean on a throwaway thread so the disk commit stays off the UI thread. The
	 * write may not have finished when this returns, so a read right after can still see the old
	 * value.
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
		// Reference-counted visibility kept in the view's tag, so several loaders can share one
		// overlay. Example: two fetches show it (count 1, then 2; it becomes visible at 1); the
		// first finishes (count 1, still visible); the second finishes (count 0, hidden). The tag
		// must be empty or hold an Integer.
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
		
		// Stored even when the visibility did not change, so the next caller continues from this
		// count.
		view.setTag(cnt);
	}
	
	/**
	 * Opens the article at mSelectedArticle in mSelectedSection, and does nothing when either
	 * index is out of range. The caller has already put the article list into AppProperties.
	 * Columnist items open a nested list with request code 9; every other type opens
	 * ArticleDetailActivity.
	 */
	private void showArticle() {
		
		if ((mSelectedSection < mArticleLists.size())  && (mSelectedArticle < mArticleLists.get(mSelectedSection).articleItems.size())) {
		
			// when an article is selected remember the search term the user typed when clicking back it should be in search
			
			if (market.searchEnabled()) {
				// Saved so that onStart refills the search box when the user comes back.
				appProperties.setSearchTerm(mSearchView.getText());
			}
					
	   		// With subsections, the title and ad zone come from the selected subsection; otherwise
	   		// they come from the section itself.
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
			
			// A Columnist item opens the nested list screen by the columnist's content id, titled
			// with the columnist's name.
			if ((selectedContentItem.get_type() != null) &&  (selectedContentItem.get_type().equalsIgnoreCase("Columnist"))) {
				
				Intent columnistListIntent = new Intent(mActivity.getApplicationContext(), NestedContentListActivity.class);	    	 
			
				appProperties.setSubsectionTitle(selectedContentItem.get_title());
		    	
				columnistListIntent.putExtra(NestedContentListActivity.COLUMNIST_ID, selectedContentItem.get_content_id());
	    		 
		    	startActivityForResult(columnistListIntent, 9); 

  				
			}
			else
			{
				Intent article_detail_intent = new Intent(mContext, ArticleDetailActivity.class);
				article_detail_intent.putExtra("banner_text", mSections.get(mSelectedSection).getmName());
				startActivityForResult(article_detail_intent, globals.ACTIVITY_ARTICLEDETAIL);
			} 
		}
	}
	
	
	/**
	 * Maps a forecast condition to a weather-button icon, ignoring case. A null condition gives
	 * the partly cloudy icon, and any unlisted text gives the sun icon. Example: "Light Rain"
	 * matches the rain group.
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

	/**
	 * Same condition groups as getWeatherIconSelector, returning the inverted icon set. The rain
	 * group returns the highlight drawable instead.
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
      return R.drawable.weather_button_sun_inverted;
    }
  }

	/**
	 * Order matters here. The static context and the market are set before anything reads them,
	 * setContentView runs before every findViewById in the init methods, and display metrics are
	 * read before any width-based layout. The method ends by starting GetProfile, which drives
	 * section loading, and the push SDK when the market has a key.
	 */
	@Override
  public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		if (globals.ENABLE_LOGS)
		{
			Log.e(TAG, "onCreate");
		}
		
		// Static copies let static helpers such as initLocationServices and showPushAlertDialog
		// reach this instance.
		mContext = this;
		mActivity = this;
		
		market = appProperties.getMarket();
		mSettings = getSharedPreferences(market.getSharedPreferencesFileName(), Context.MODE_PRIVATE);
		
    // Runs before the layout exists. A push carrying ids only sets deep-link state, while a push
    // with a title and message shows a dialog.
    getPushExtras(mActivity);

		// The Georgia typeface is loaded once per process and cached in AppProperties.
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
		
        // applyDimension multiplies dips by the density: 50 dp at density 1.5 gives 75 px.
        mAdHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        
		appProperties.setPixelDensity(mPixelDensity);
        
        if (appProperties.getResources() == null) 
		{
			appProperties.setResources(mResources);
		}
        // Slot 5 is the settings cell. With videos enabled it becomes Videos, and the click
        // handler then opens the video list for that mapping instead of settings.
        if (market.videosEnabled())
        {
        	mMenuGridViewIcons[5] = R.drawable.video_background;
        	mMenuGridViewTitles[5] = "Videos";
        }
        mActiveSectionsIndexes = appProperties.getActiveSectionsIndexes();

		if (mActiveSectionsIndexes == null) 
		{
			mActiveSectionsIndexes = new ArrayList<Integer>();
			appProperties.setActiveSectionsIndexes(mActiveSectionsIndexes);
		} else 
		{
			// Cleared in place so the list object held by AppProperties stays the one used here.
			mActiveSectionsIndexes.clear();
		}

		// A debug switch that wipes every stored setting before any of them is read below.
		if (globals.REMOVE_SHARED_PREFERENCES_AT_APP_LAUNCH)
		{
			SharedPreferences settings = getSharedPreferences(market.getSharedPreferencesFileName(), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.clear();
			editor.commit();
		}

    // Article font size in points, 12 to 18 from the size picker. The global default applies until
    // the user picks one.
    mTextSize = getSharedPreferences(market.getSharedPreferencesFileName(), Context.MODE_PRIVATE).getInt("cyvarix_newsapp_article_text_size", globals.DEFAULT_ARTICLE_TEXT_SIZE);
    mAppVersion = AppUtil.getAppVersionName(this);
    // The help overlay is shown on the first start after an install or an update.
    SharedPreferences bootSettings = getSharedPreferences(market.getSharedPreferencesFileName(), Context.MODE_PRIVATE);
    // A null stored version never equals the current one, so a fresh install also sets the overlay
    // flag. The commit is synchronous, so both values are saved before loading continues.
    if (mAppVersion != null && !mAppVersion.equals(bootSettings.getString(globals.SHARED_PREFERENCES_LAST_BOOT_VERSION, null)))
    {
      bootSettings.edit().putString(globals.SHARED_PREFERENCES_LAST_BOOT_VERSION, mAppVersion)
        .putBoolean(globals.SHARED_PREFERENCES_SHOW_HELP_OVERLAY, true).commit();
    }

    // Sets up the settings list, the Twitter login webview and a fresh OAuth consumer and
    // provider. init_twitter_oath also resets the logged-in flag to false on every activity
    // creation.
    init_settings();
    init_twitter_webview();
    init_twitter_oath();

    mViewPager = (ViewPager)findViewById(R.id.my_scrollview);
    // The overlay panels get long-click listeners so that touches on them are consumed instead of
    // reaching the pager underneath.
    stop_event_propagation();

	if (OmnitureGlobals.ENABLE_OAM)
	{
		trackOmnitureEvent("Splash screen");
	}

    // Starts profile load, then sections load, then view setup. onResume restarts it if sections
    // are still empty after 10 seconds.
    new GetProfile().execute();
    appProperties.setNextIsLoaded(true);
    // The push SDK starts only for markets with a non-empty key. onResume's setUpXtify then also
    // applies the user's on/off preference.
    String xtifyKey = market.getXtifyAppKey();
    if (xtifyKey != null && xtifyKey.length() > 0)
    {
      XtifySDK.start(getApplicationContext(), xtifyKey, "YOUR_SENDER_ID");
      NotificationsPreference.setIcon(getApplicationContext(), R.drawable.ms_app_icon);
    }
  }
	
	/**
	 * The page name is "Android / <app name> - <event>". A name equal to the last one sent is
	 * dropped, so repeated resumes on the same screen count once. setOmniture(this) points the
	 * tracker at this activity before sending.
	 */
	private void trackOmnitureEvent(String eventName)
	{
		appProperties.setOmniture(this);
		
		String pageName = "Android / " + market.getOAMAppName() + " - " + eventName;
		
		if (!pageName.equals(appProperties.getLastOmniturePageName()))
		{
			appProperties.setLastOmniturePageName(pageName);
			appProperties.getOmniture().trackAppState(pageName);
		}
	}
	
	/**
	 * Same as the method above, but override=true sends even a repeated page name. The refresh
	 * button uses it so that each refresh is counted.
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

	// From activity
	public void getPushExtras(Activity a){
		// Reads the launching intent's extras. ContentId and SectionId together take priority and
		// defer the article until sections load. Otherwise a title plus a message show an alert,
		// and anything else leaves deep linking off.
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


	/**
	 * Finds the section or subsection whose id equals mDeepSectionID, selects it, forces a fetch
	 * of its first page and moves the pager to it. The pager page is the section index + 1 because
	 * page 0 is the grid. A top-level match is checked before that section's subsections, the
	 * first match ends the search, and no match changes nothing.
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
				mScenesIndicator.setHighlighted(mSelectedSection + 1);
				mViewPager.setCurrentItem(mSelectedSection+1,true);
				// The deep-linked article itself is opened when this fetch completes, in
				// GetDataForSection.onPostExecute.
				mHandleArticleView = true;
				doAdsViewSetup(0);
				break;
			} else {
				for (int ssi = 0 ; ssi < subsections_count ; ssi++){
					if (mSections.get(i).getSubsections().get(ssi).getmId() == Integer.valueOf(mDeepSectionID)){
						mSelectedSection = i;
						mSections.get(mSelectedSection).setSelectedSubsection(ssi);
						// toggle the subsection view
						mMainHandler.sendEmptyMessage(globals.UPDATE_SUBSECTION_BUTTON);
						getArticlesData(mSelectedSection, 1);
						appProperties.setSectionTitle(mSections.get(mSelectedSection).getmName());
						appProperties.setSubsectionTitle(mSections.get(mSelectedSection).getSubsections().get(ssi).getmName());
						appProperties.setAdZone(mSections.get(mSelectedSection).getSubsections().get(ssi).getAdzone());
						mScenesIndicator.setHighlighted(mSelectedSection + 1);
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
	 * Uses the static mContext, so the dialog shows over the most recently created instance.
	 */
	private static void showPushAlertDialog(String title, String message){
		AlertDialog d = new AlertDialog.Builder(mContext)
		.setTitle(title).setMessage(message).setCancelable(true)
		.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
	             public void onClick(DialogInterface dialog, int id) {
	            	 dialog.cancel();
	             }
		     }).create();
		d.show();

	}
	
	/**
	 * Refreshes the location used for ad zip codes and reports the visible screen again. It also
	 * re-applies the push preference and redraws the settings rows, whose ON/OFF text and login
	 * button may have changed while the user was away.
	 */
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
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		trackScreenResumes();
		
		// Retry after 10 seconds: if no sections have loaded by then, the whole
		// profile-and-sections chain starts again. If sections arrived in the meantime, the thread
		// does nothing.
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
	 * Enables notifications only when the market has a key and the user setting (default on)
	 * allows them; every other case disables them. A toggled setting therefore takes effect on the
	 * next call.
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

	/**
	 * The Exit button only dismisses the dialog; the activity stays open.
	 */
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
			// Opens an analytics session for each start; onStop closes it.
			FlurryAgent.onStartSession(this, market.getFlurryApiKey());
		}
		
		if (mSearchView != null)
		{
			// Restores the search term saved when the user left this screen.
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
		
		// Set before anything else so that messages already queued are ignored.
		mOnDestroyTriggered = true;
		
		if (globals.ENABLE_LOGS)
		{
			Log.e(TAG, "Shutdown Threads!!! ");
		}
		
		// Interrupts running pool jobs. The download threads check Thread.interrupted() after
		// their blocking calls and stop before decoding or saving.
		mExecutorService.shutdownNow();
		
		// A null token removes every pending message and posted runnable.
		mMainHandler.removeCallbacksAndMessages(null);
		
		appProperties.setNextIsLoaded(false);
		
		if (globals.ENABLE_LOGS)
		{
			Log.e(TAG, "onDestroy complete");
		}
		
		super.onDestroy();
	}


	/**
	 * Waits for setupSectionsViews, because doAdsViewSetup may index mBottomAdViewContainers.
	 */
	private void handleAdsViewSetup(){
		if (mSectionSetup)
			doAdsViewSetup(0);
	}
	
	/**
	 * Loads an ad into the container that matches the visible screen. Top or bottom placement
	 * comes from the market. Within that, the section panel wins over headlines, and headlines
	 * wins over the pager. For the pager, page 0 uses the grid holder and page n the holder of
	 * section n-1. Example: bottom ads on page 3 use holder id 5002 and mSections[2]'s ad unit. A
	 * page past the holders loads nothing, and so does a disabled-ads or offline state. Page 0
	 * passes a null ad unit.
	 */
	private void doAdsViewSetup(int currentSection){
		
		if (!globals.ENABLE_ADS)
			return;
		
		if (!NetworkUtilities.isOnline(mContext))
			return;
		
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
	 * Reads the last known fix, preferring the best enabled fine provider and falling back to the
	 * coarse one, then geocodes it for ad targeting. Any exception from the lookup is swallowed,
	 * leaving the stored zip unchanged. It needs onCreate to have set mContext.
	 */
	public static void initLocationServices()
	{
		
		locMgr = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
		String coarseProvider = locMgr.getBestProvider(createCoarseCriteria(), true);
		String fineProvider = locMgr.getBestProvider(createFineCriteria(), true);
		Location location;
		
		try
		{
			location = locMgr.getLastKnownLocation(fineProvider);

			if (location != null)
			{
				getAddressFromLocation(location, mContext);
				
			} else
			{
				location = locMgr.getLastKnownLocation(coarseProvider);
				
				if(location != null)
				{
					getAddressFromLocation(location, mContext);					
				}
			}
		} catch (Exception ex) 
		{
			
		}
	}
	
	/**
	 * Geocoding blocks on the network, so it runs on its own thread. The first result's postal
	 * code becomes the ad zip in AppProperties; no result leaves the zip unchanged.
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
	 * Builds a new dialog on each call. From the privacy dialog the user either opens the privacy
	 * page in AppInfo or continues or cancels. Continuing or cancelling posts TRIGGER_SPLASH_AD
	 * when the market uses a splash ad, and that message shows the ad only if mShouldShowStartupAd
	 * is set. An unknown id returns null.
	 */
	private Dialog getDialog(int id) 
	{
		Dialog dialog = null;
        
        switch(id) 
        {
        	case LAUNCH_SPLASH_DIALOG:
            	dialog = new LaunchSplashAdDialog(this).setActivity(mActivity).loadAd();
            	break;
        	
        	case PRIVACY_POLICY_DIALOG:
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
					    	        	startActivityForResult(intent, globals.ACTIVITY_APPINFO_PRIVACY_POLICY);
					    	        }
					    	    })
					    	    .setNegativeButton(R.string.privacy_dialog_continue_button, new DialogInterface.OnClickListener() {
					    	        public void onClick(DialogInterface dialog, int id) 
					    	        {
					    	        	if (market.showSplashAd())
					    	        	{
					    	        		// launch the splash ad dialog
					    	        		mMainHandler.sendEmptyMessage(globals.TRIGGER_SPLASH_AD);
					    	        	}
					    	        }
					    	    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										if (market.showSplashAd())
				    	        		{
				    	        			mMainHandler.sendEmptyMessage(globals.TRIGGER_SPLASH_AD);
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

	/**
	 * Setting a long-click listener makes each panel long-clickable, so it consumes touches
	 * instead of letting them fall through to the pager and lists beneath it. Returning true also
	 * swallows the long press.
	 */
	private void stop_event_propagation() {

	    RelativeLayout v = (RelativeLayout) findViewById(R.id.splash_container);
	    v.setOnLongClickListener(new View.OnLongClickListener() {
	    	public boolean onLongClick(View v) {
	    		return true;
	    	}
		});
	    v = (RelativeLayout) findViewById(R.id.schedule_container);
	    v.setOnLongClickListener(new View.OnLongClickListener() {
	    	public boolean onLongClick(View v) {
	    		return true;
	    	}
		});
	    v = (RelativeLayout) findViewById(R.id.twitterlogin_container);
	    v.setOnLongClickListener(new View.OnLongClickListener() {
	    	public boolean onLongClick(View v) {
	    		return true;
	    	}
		});
	    v = (RelativeLayout) findViewById(R.id.listprogressbar);
	    v.setOnLongClickListener(new View.OnLongClickListener() {
	    	public boolean onLongClick(View v) {
	    		return true;
	    	}
		});
	    v = (RelativeLayout) findViewById(R.id.sectionlistprogressbar);
	    v.setOnLongClickListener(new View.OnLongClickListener() {
	    	public boolean onLongClick(View v) {
	    		return true;
	    	}
		});
	    v = (RelativeLayout) findViewById(R.id.sectionsreorderview_container);
	    v.setOnLongClickListener(new View.OnLongClickListener() {
	    	public boolean onLongClick(View v) {
	    		return true;
	    	}
		});
	    v = (RelativeLayout) findViewById(R.id.settingsview_container);
	    v.setOnLongClickListener(new View.OnLongClickListener() {
	    	public boolean onLongClick(View v) {
	    		return true;
	    	}
		});
	    v = (RelativeLayout) findViewById(R.id.section_container);
	    v.setOnLongClickListener(new View.OnLongClickListener() {
	    	public boolean onLongClick(View v) {
	    		return true;
	    	}
		});
	    v = (RelativeLayout) findViewById(R.id.headlinesview_container);
	    v.setOnLongClickListener(new View.OnLongClickListener() {
	    	public boolean onLongClick(View v) {
	    		return true;
	    	}
		});
	}

	// build the page indicator for the active sections
	private void setupActiveSectionsIndicatorView() {

		// clear indicator container so we are not appending to
		// existing indicator circles

		((LinearLayout) findViewById(R.id.indicator_container)).removeAllViews();
		mScenesIndicator = null;

		// initialize indicator
		mScenesIndicator = new IndicatorView(this);
		// Example: 4 active sections give 5 dots, with dot 0 standing for the grid page.
		mScenesIndicatorNum = mActiveSectionsIndexes.size() + 1;

		// set up indicator view
		mScenesIndicator.init(this, mScenesIndicatorNum);
		mScenesIndicator.setDisplaySizeAndResize(mDisplayWidth, mDisplayHeight);

		// add indicator view to its parent layout
		((LinearLayout) findViewById(R.id.indicator_container)).addView(mScenesIndicator);

	}

	/**
	 * Builds pager page 0 in code. It holds an optional search bar at the top (id 1), a block with
	 * the grid and, for weather markets, a weather button (id 2) along its bottom, and a hidden
	 * bottom ad holder (id 50000) below that. This must run before the pager's adapter creates
	 * page 0, which returns mMenuGridViewContainer.
	 */
	private void setupMainMenuGridView() {
		mFirstRun = false;

		mMenuGridViewContainer = new RelativeLayout(this);
		mMenuGridViewContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

		mSearchContainerView = new RelativeLayout(this);
		mSearchContainerView.setLayoutParams(new FrameLayout.LayoutParams(mDisplayWidth, FrameLayout.LayoutParams.WRAP_CONTENT));
		// These small fixed ids are used only by the RelativeLayout rules inside this tree.
		mSearchContainerView.setId(1);
		
		mSearchContainerView.setBackgroundDrawable(mResources.getDrawable(R.drawable.ms_search_background));

		RelativeLayout.LayoutParams searchRelativeLayoutParams = new RelativeLayout.LayoutParams(mDisplayWidth, FrameLayout.LayoutParams.WRAP_CONTENT);

		searchRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		// Without search, mSearchView stays null. Its readers check market.searchEnabled() or null
		// first.
		if (market.searchEnabled()) {
			// populate mSearchView
			mSearchView = new EditText(this);
			mSearchView.setSingleLine(true);

			mSearchView.setText(appProperties.getSearchTerm());

			RelativeLayout.LayoutParams searchBoxRelativeLayoutParams = new RelativeLayout.LayoutParams(mDisplayWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
			searchBoxRelativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			searchBoxRelativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mSearchView.setPadding(30, 0, 30, 0);
			mSearchView.setBackgroundDrawable(mResources.getDrawable(R.drawable.transparent));
			mSearchView.setHint(R.string.enter_search_text_here);

			// Search Function
			mSearchView.setMaxLines(1);
			mSearchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			mSearchView.setOnEditorActionListener(new EditText.OnEditorActionListener() {

				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {

						search_term = mSearchView.getText();
						appProperties.setSearchTerm(search_term);

						// Hide Virtual Keyboard
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

						// A blank or all-space term is saved but does not open the search screen.
						// Returning false lets the default editor-action handling run as well.
						if (search_term.toString().trim().equalsIgnoreCase("") == false) {
							// start search activity to display items filtered with search term
							Intent i = new Intent(mContext, SearchActivity.class);
							startActivityForResult(i, globals.ACTIVITY_SEARCH);
						}
					}
					return false;

				}
			});

			mSearchContainerView.addView(mSearchView, searchBoxRelativeLayoutParams);
			// after loading main menu, remove focus from search box
			mSearchView.clearFocus();
		}

		//ads

		RelativeLayout.LayoutParams bottomAdViewParams = new RelativeLayout.LayoutParams(mDisplayWidth,mAdHeight);
		bottomAdViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		// Id 50000 keeps the grid's ad holder apart from the per-section holders, which use 5000 +
		// the section index.
		mBottomGridAdViewContainer = new LinearLayout(this);
		mBottomGridAdViewContainer.setId(50000);
		mBottomGridAdViewContainer.setLayoutParams(bottomAdViewParams);
		mBottomGridAdViewContainer.setGravity(Gravity.CENTER_HORIZONTAL);
		mBottomGridAdViewContainer.setVisibility(View.GONE);


		RelativeLayout.LayoutParams wbRelativeLayoutParams = null;


		if (market.getWeatherEnabled()) {
			// set up weather container view
			mWeatherButtonContainerView = new RelativeLayout(this);
			mWeatherButtonContainerView.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
			mWeatherButtonContainerView.setId(2);
			wbRelativeLayoutParams = new RelativeLayout.LayoutParams(mDisplayWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
			wbRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// initialize weather button
			mWeatherButton = new ImageView(this);
			RelativeLayout.LayoutParams wblp = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);

			wblp.addRule(RelativeLayout.CENTER_HORIZONTAL);

			wblp.addRule(RelativeLayout.CENTER_VERTICAL);

			wblp.setMargins(0, 5, 0, 20); // left, top, right, bottom


			mWeatherButton.setBackgroundResource(R.drawable.weather_button_background);


			// Tapping the weather area saves the search term, then opens the weather screen, or an
			// offline alert when there is no connection.
			mWeatherButtonContainerView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) { 
					if (market.searchEnabled()) {
						appProperties.setSearchTerm(mSearchView.getText());
					}

					if (!NetworkUtilities.isOnline(mContext))
					{
						DialogUtil.showOfflineAlert(next.this);
					}
					else
					{
						Intent i = new Intent(mContext, WeatherActivity.class);
						startActivityForResult(i, globals.ACTIVITY_WEATHER);
					}

				}
			});

			// Drops the label left in AppProperties by an earlier build before the new one is
			// registered below.
			mWeatherButtonText = appProperties.getWeatherButtonText();
			if (mWeatherButtonText != null)
				appProperties.setWeatherButtonText(null);

			// weather button text
			mWeatherButtonText = new TextView(this);
			mWeatherButtonText.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);

			appProperties.setWeatherButtonText(mWeatherButtonText);
			mWeatherButtonText.setId(99);
			RelativeLayout.LayoutParams wbtlp = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
			wbtlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			wbtlp.addRule(RelativeLayout.CENTER_VERTICAL);
			// Margins scale with screen width against 480 px: at 720 px wide this is 720*40/480 =
			// 60 px. Multiplying first keeps integer division from truncating the ratio to 0.
			wbtlp.setMargins(mDisplayWidth * 40/ 480, 5, 0, 0); // left, top, right, bottom

			mWeatherButtonIcon = new ImageView(this);

			// For one market, matched by name, the pressed and normal text colors are swapped and
			// the inverted icon set is used. UPDATE_CURRENT_WEATHER_DATA repeats the same choice.
			if (market != null) {
				if (market.getMarketName().equalsIgnoreCase("Chicago Tribune")) {
					mWeatherButtonText.setTextColor(new ColorStateList(new int[][] {
							new int[] { android.R.attr.state_pressed },
							new int[] { android.R.attr.state_focused },
							new int[] {}
					}, new int [] {
							Color.BLACK,
							Color.WHITE,
							Color.WHITE
					}));
					mWeatherButtonIcon.setImageDrawable(mResources.getDrawable(getWeatherIconSelectorInverted(mCurrentWeather.getConditions())));
				} else {
					mWeatherButtonText.setTextColor(new ColorStateList(new int[][] {
							new int[] { android.R.attr.state_pressed },
							new int[] { android.R.attr.state_focused },
							new int[] {}
					}, new int [] {
							Color.WHITE,
							Color.WHITE,
							Color.BLACK
					}));
					mWeatherButtonIcon.setImageDrawable(mResources.getDrawable(getWeatherIconSelector(mCurrentWeather.getConditions())));
				}
			}
			mWeatherButtonText.setTextSize(20);

			RelativeLayout.LayoutParams wbilp = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);

			wbilp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			wbilp.addRule(RelativeLayout.CENTER_VERTICAL);
			// The icon starts further right, at 140/480 of the width, for example 210 px on a 720
			// px screen.
			wbilp.setMargins(mDisplayWidth * 140/ 480, 5, 0, 0); // left, top, right, bottom


			// add button background, text and icon to the weather button container view
			mWeatherButtonContainerView.addView(mWeatherButton, wblp);
			mWeatherButtonContainerView.addView(mWeatherButtonText, wbtlp);
			mWeatherButtonContainerView.addView(mWeatherButtonIcon, wbilp);
		}
		// grid View
		mMenuGridView = new GridView(this);

		setup_menu_grid_view();

		//PASS IN GRID LAYOUT PARAMS
		RelativeLayout.LayoutParams gridRelativeLayoutParams = new RelativeLayout.LayoutParams(mDisplayWidth, ViewGroup.LayoutParams.FILL_PARENT);

		gridRelativeLayoutParams.addRule(RelativeLayout.BELOW, mSearchContainerView.getId());
		if (market.getWeatherEnabled()) {
			gridRelativeLayoutParams.addRule(RelativeLayout.ABOVE, mWeatherButtonContainerView.getId());
		} else {
			gridRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}

		mMenuGridView.setBackgroundResource(R.drawable.transparent);

		// transparent selector
		mMenuGridView.setSelector(mResources.getDrawable(R.drawable.transparent));

		// add Grid to Container
		RelativeLayout gridAndWeatherContainerView = new RelativeLayout(this);

		mMenuGridView.setBackgroundResource(R.drawable.ms_grid_background);


		RelativeLayout.LayoutParams gridAndWeatherRelativeLayoutParams = new RelativeLayout.LayoutParams(mDisplayWidth, ViewGroup.LayoutParams.FILL_PARENT);
		
		// The grid block sits above the ad holder, and below the search bar only when that bar is
		// added.
		gridAndWeatherRelativeLayoutParams.addRule(RelativeLayout.ABOVE, mBottomGridAdViewContainer.getId());
		
		if (market.searchEnabled()) {
			gridAndWeatherRelativeLayoutParams.addRule(RelativeLayout.BELOW, mSearchContainerView.getId());
		} 
		if (market.getWeatherEnabled()) {
			gridAndWeatherContainerView.addView(mWeatherButtonContainerView, wbRelativeLayoutParams);
		} 

		gridAndWeatherContainerView.addView(mMenuGridView, gridRelativeLayoutParams);


		// PASS IN CONTAINER VIEW LAYOUT PARAMS

		if (market.searchEnabled()) {
			mMenuGridViewContainer.addView(mSearchContainerView, searchRelativeLayoutParams);
		}		
		mMenuGridViewContainer.addView(gridAndWeatherContainerView, gridAndWeatherRelativeLayoutParams);

		mMenuGridViewContainer.addView(mBottomGridAdViewContainer);

	}

	/**
	 * Installs a fresh adapter and the page-change listener. Selecting page p selects section p-1,
	 * and page 0 also maps to section 0. It then updates titles and ad zone from that section's
	 * selected subsection, loads a top ad when ads are on top, and reports the page. Bottom ads
	 * are loaded in instantiateItem instead. Example: page 3 selects section 2.
	 */
	private void attachActiveSectionsViews() {

		mViewPagerAdapter = new ViewPagerAdapter();
		mViewPager.setAdapter(mViewPagerAdapter);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageScrollStateChanged(int arg0) {}

			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			public void onPageSelected(int pageSelected) {
				mScenesIndicator.setHighlighted(pageSelected);
				int subsect_index;
				if (pageSelected == 0) {
					mSelectedSection = 0;
				} else {
					mSelectedSection = pageSelected - 1;
				}

				subsect_index = mSections.get(mSelectedSection).getSelectedSubsection();
				appProperties.setSectionTitle(mSections.get(mSelectedSection).getmName());
				if (mSections.get(mSelectedSection).getSubsections().size() > 0) {
					appProperties.setSubsectionTitle(mSections.get(mSelectedSection).getSubsections().get(subsect_index).getmName()); 
					appProperties.setAdZone(mSections.get(mSelectedSection).getSubsections().get(subsect_index).getAdzone());
				} else {
					appProperties.setSubsectionTitle(mSections.get(mSelectedSection).getmName()); 
					appProperties.setAdZone(mSections.get(mSelectedSection).getAdzone());
				}

				// ADS SETUP
				if (market.showAdsTop()) {
					doAdsViewSetup(pageSelected);
				}
				
				// OMNITURE TAG fired to signify that the section and subsection titles have been set
				// ONLY run omniture tracking if OMNITURE flag is set to true!
				if (OmnitureGlobals.ENABLE_OAM) {
					trackOmnitureEvent(appProperties.getSectionTitle() + " / " + appProperties.getSubsectionTitle());
				}
			}

		});


	}


	
 	
 	/**
 	 * Sets up views for each section
     */
 	
 	private void setupSectionsViews(){
        // Builds a cached page view for every section in mSections, active or not. Each view has a
        // banner, an article list, a bottom ad holder, a button bar with grid, refresh and
        // subsection buttons, a hidden error text and a loading overlay. The views are stored on
        // the SectionItem and handed to the pager by ViewPagerAdapter. mArticleLists is rebuilt in
        // the same order, so list i stays section i's.
        mBottomAdViewContainers = new LinearLayout[mSections.size()];
        mArticleLists.clear();
        int s = 0;
        for(s=0; s<mSections.size(); s++){
        	// Add the container for the section
        	// It contains list of articles, refresh button , ad banner, banner for the section, twirly and grid menu button
        	RelativeLayout sectionContainer = new RelativeLayout(this);
        	FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        	sectionContainer.setLayoutParams(layoutParams);
        	
	        // The nextTextView which displays the section name on the top
	        NextTextView bannertextview = new NextTextView(this);
	        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(mDisplayWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
	        bannertextview.setLayoutParams(layoutParams1);
	        bannertextview.setTextColor(Color.WHITE);
	        bannertextview.setGravity(Gravity.CENTER);
	        bannertextview.setTextSize(15);	        
	        bannertextview.setText(mSections.get(s).getmName());
	        bannertextview.setBackgroundDrawable(getSectionBanner(mSections.get(s).getmName()));	        
	        // Ids are offset by the section index so that every relative rule in the container
	        // names a distinct view: section 3 gets banner 2003, bar 3003 and ad holder 5003.
	        bannertextview.setId(2000 + s);
        	  
	        // This container contains the grid button, the refresh button and the subsection button
	        RelativeLayout bottomContainer = new RelativeLayout(this);
	        bottomContainer.setLayoutParams(new FrameLayout.LayoutParams(mDisplayWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));
	        bottomContainer.setId(3000 + s);
	        bottomContainer.setBackgroundResource(R.drawable.photo_bottom);
	        
	        RelativeLayout.LayoutParams bottomRelativeLayoutParams = new RelativeLayout.LayoutParams(mDisplayWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        bottomRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	        	        	
	        // The Grid button
	        ImageView gridButton = new ImageView(this);
	        RelativeLayout.LayoutParams gridButtonRelativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        gridButtonRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);	        
	        gridButton.setBackgroundResource(R.drawable.grid_background);
	        gridButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Moves to page 0, the grid, and sets the ad zone from section 0.
					showSection(0);
					
							if (OmnitureGlobals.ENABLE_OAM){
								trackOmnitureEvent("Grid screen");
							}

				}
			});
	        bottomContainer.addView(gridButton, gridButtonRelativeLayoutParams);
	        
	        // The refresh button
	        ImageView refreshButton = new ImageView(this);
	        RelativeLayout.LayoutParams refreshButtonRelativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        refreshButtonRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	        refreshButton.setBackgroundResource(R.drawable.refresh_background);
	        refreshButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {

					// Refresh acts on mSelectedSection, the section whose page is showing. Item
					// taps are disabled until the fetch's onPostExecute enables them again.
					// force=1 asks for fresh data for page 0.
					if (NetworkUtilities.isOnline(mContext)) {
						if (OmnitureGlobals.ENABLE_OAM){
							trackOmnitureEvent(appProperties.getSectionTitle() + " / " + appProperties.getSubsectionTitle(),true);
						}
						// disable item selection in the view
						mArticleLists.get(mSelectedSection).disableItemsSelection();
						
						getArticlesData(mSelectedSection, 1);       

					} else {
						mMainHandler.sendEmptyMessage(globals.SHOW_BAD_CONNECTION_DIALOG);						

					}					
				}
			});
	        bottomContainer.addView(refreshButton, refreshButtonRelativeLayoutParams);
	        
	        // The subsection button
	        if (mSections.get(s).getSubsections().size() > 1) {
		        // The subsection picker is built only for sections with more than one subsection;
		        // a section with one subsection gets no button.
		        final RelativeLayout rlc = new RelativeLayout(this);
		        rlc.setLayoutParams(new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		        
		        final ScrollView subsectionsScrollView = new ScrollView(this);
		
		        final RelativeLayout.LayoutParams scrollRelativeLayoutParams = new RelativeLayout.LayoutParams(
		        	RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		        scrollRelativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		        final LinearLayout subsectionsList = new LinearLayout(this);
		        subsectionsList.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		        subsectionsList.setOrientation(LinearLayout.VERTICAL);        
	
		        int ssi = 0;
		        int subsections_count = mSections.get(s).getSubsections().size();
		        for(ssi = 0;ssi < subsections_count; ssi++) {
	
		            final RelativeLayout rl = new RelativeLayout(this);
		            rl.setLayoutParams(new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		            final Button  button = new Button (this);
		            
		            // button width is 80% of screen width
		            int button_width = mDisplayWidth * 80 / 100;		            
		            // 80% of the screen width, for example 576 px on a 720 px screen.
		            RelativeLayout.LayoutParams buttonRelativeLayoutParams = new RelativeLayout.LayoutParams(button_width, RelativeLayout.LayoutParams.WRAP_CONTENT);	        
		            buttonRelativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);	        
		            buttonRelativeLayoutParams.setMargins(10, 10, 10, 10);
		            
		            button.setBackgroundResource(R.drawable.subsection_button_background);
		            button.setTextColor(Color.WHITE);
		            button.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		            button.setText(mSections.get(s).getSubsections().get(ssi).getmName());
		            
		            // Final copy of the loop index for use in the click listener.
		            final int ssi_copy = ssi;
		            button.setOnClickListener(new OnClickListener() {
		
		                @Override
		                public void onClick(View v) {
		                    // find out which subsection is selected by current user
		                    	mSections.get(mSelectedSection).setSelectedSubsection(ssi_copy);
		                        // close alert dialog
		                    	mSections.get(mSelectedSection).getSubsectionsDialog().cancel();
		
		                        // update the subsection button description
		                        mMainHandler.sendEmptyMessage(globals.UPDATE_SUBSECTION_BUTTON);            
		                        // update articles data
		                        getArticlesData(mSelectedSection, 0);
		                        
		                        // After a pick, the section's fetch (force 0) starts again for the
		                        // new subsection. The titles, the ad zone and the analytics page
		                        // then follow the new selection.
		                        int subsect_index = mSections.get(mSelectedSection).getSelectedSubsection();
		                        appProperties.setSectionTitle(mSections.get(mSelectedSection).getmName());
		                        if (mSections.get(mSelectedSection).getSubsections().size() > 0) {
			                        appProperties.setSubsectionTitle(mSections.get(mSelectedSection).getSubsections().get(subsect_index).getmName());
			                        appProperties.setAdZone(mSections.get(mSelectedSection).getSubsections().get(subsect_index).getAdzone());
		                        } else {
			                        appProperties.setSubsectionTitle(mSections.get(mSelectedSection).getmName());
		                        	appProperties.setAdZone(mSections.get(mSelectedSection).getAdzone());
		                        }
		                        	
		    					if (OmnitureGlobals.ENABLE_OAM){
		    						trackOmnitureEvent(appProperties.getSectionTitle() + " / " + appProperties.getSubsectionTitle());
		    					}
		    					
		                    // update the bottom ad view
		                	handleAdsViewSetup();
		                }
					});
					rl.addView(button, buttonRelativeLayoutParams);
		            subsectionsList.addView(rl);
		        }
	
		        subsectionsScrollView.addView(subsectionsList);
		        rlc.addView(subsectionsScrollView, scrollRelativeLayoutParams);
		        
		        // The dialog which displays the subsections of the selected section
		        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setView(rlc);
		        final AlertDialog alertDialog = builder.create();
		        // The dialog is stored on the section so the row listeners can cancel it after a
		        // pick.
		        mSections.get(s).setSubsectionsDialog(alertDialog);	
	
		        final Button subsectionButton = new Button(this);
		        
		        // button width is 60% of screen width
		        int button_width = mDisplayWidth * 60 / 100;		        
		        // 60% of the screen width, for example 432 px on a 720 px screen.
		        RelativeLayout.LayoutParams subsectionsButtonRelativeLayoutParams = new RelativeLayout.LayoutParams(button_width, RelativeLayout.LayoutParams.WRAP_CONTENT);
		        subsectionsButtonRelativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		        subsectionsButtonRelativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);		        		        
		        subsectionButton.setBackgroundResource(R.drawable.subsection_button_background);
		        subsectionButton.setTextSize(12);
		        subsectionButton.setSingleLine();
		        subsectionButton.setEllipsize(TextUtils.TruncateAt.END);
		        
		        subsectionButton.setTextColor(Color.WHITE);
		        subsectionButton.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		        // Starts with the first subsection's name; UPDATE_SUBSECTION_BUTTON rewrites it
		        // after each pick.
		        subsectionButton.setText(mSections.get(s).getSubsections().get(0).getmName());
		        subsectionButton.setOnClickListener(new OnClickListener() {
		
		            @Override
		            public void onClick(View v) {
		                // show subsection dialog
		                alertDialog.show();
		            }
		        });
		        mSections.get(s).setSubsectionButton(subsectionButton);		        
		        bottomContainer.addView(subsectionButton, subsectionsButtonRelativeLayoutParams);	
	        }
	        
	        // Set inside the loop, so it stays false when there are no sections.
	        mSectionSetup= true;    				
			// BEGIN: Bottom Ad View Holder	
			RelativeLayout.LayoutParams bottomAdViewParams = new RelativeLayout.LayoutParams(mDisplayWidth, mAdHeight);	        
			bottomAdViewParams.addRule(RelativeLayout.ABOVE, bottomContainer.getId());	        		        
													
			mBottomAdViewContainers[s] = new LinearLayout(this);
			mBottomAdViewContainers[s].setId(5000 + s);
			mBottomAdViewContainers[s].setLayoutParams(bottomAdViewParams);		        
			mBottomAdViewContainers[s].setGravity(Gravity.CENTER_HORIZONTAL);
			mBottomAdViewContainers[s].setVisibility(LinearLayout.GONE);	
	        // END: BOTTOM AD VIEW HOLDER				

	        // List of articles
	        // The middle part of the screen contains just the article list
	        ArticleList list = new ArticleList(this);
	        mArticleLists.add(list);
	        // Articles list layout params
	        RelativeLayout.LayoutParams listRelativeLayoutParams = new RelativeLayout.LayoutParams(mDisplayWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
	        listRelativeLayoutParams.addRule(RelativeLayout.BELOW, bannertextview.getId());
	        listRelativeLayoutParams.addRule(RelativeLayout.ABOVE, mBottomAdViewContainers[s].getId());
	        list.attachedListView.setLayoutParams(listRelativeLayoutParams);
	        list.attachedListView.setBackgroundColor(Color.WHITE);
	        list.attachedListView.setCacheColorHint(Color.TRANSPARENT);
	        list.setHandler(mMainHandler);

	        // Translucent overlay with a progress bar, placed over the article list
	        RelativeLayout twirlyContainer = new RelativeLayout(this);
	        // The loading overlay covers the list area and is not hidden here. The ref-counted
	        // setVisibility shows it for each fetch and hides it when the count returns to 0.
	        RelativeLayout.LayoutParams twirlyRelativeLayoutParams = new RelativeLayout.LayoutParams(mDisplayWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
	        twirlyRelativeLayoutParams.addRule(RelativeLayout.BELOW, bannertextview.getId());
        	twirlyRelativeLayoutParams.addRule(RelativeLayout.ABOVE, mBottomAdViewContainers[s].getId());
	        twirlyContainer.setLayoutParams(twirlyRelativeLayoutParams);
	        twirlyContainer.setBackgroundColor(0x88888888);
	        twirlyContainer.setOnLongClickListener(new OnLongClickListener() {
	            @Override
	            public boolean onLongClick(View v) {
	                return true;
	            }
	        });

	        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        ProgressBar pb = (ProgressBar) vi.inflate(R.layout.pb, null);
	        RelativeLayout.LayoutParams pbRelativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
	                ViewGroup.LayoutParams.WRAP_CONTENT);
	        pbRelativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
	        pb.setLayoutParams(pbRelativeLayoutParams);
	        twirlyContainer.addView(pb);
	
	        // the error message to be displayed in case data was not loaded successfully
	        // it consists of one TextView
	        final TextView errorView = new TextView(mContext);
	        errorView.setText(getResources().getText(R.string.no_section_data_message));
	        errorView.setTextSize(20.0f);
	        errorView.setTextColor(getResources().getColor(R.color.white));
	        errorView.setBackgroundColor(getResources().getColor(R.color.ltgray));
	        errorView.setGravity(Gravity.CENTER);
	        RelativeLayout.LayoutParams errorViewLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
	                RelativeLayout.LayoutParams.MATCH_PARENT);
	        errorViewLP.addRule(RelativeLayout.CENTER_IN_PARENT);
	        errorView.setVisibility(TextView.GONE);
	        errorView.setLayoutParams(errorViewLP);
	        // Add order is z-order: the error text is drawn lowest and the loading overlay last,
	        // on top of the list.
	        sectionContainer.addView(errorView);
	
	        sectionContainer.addView(bannertextview);
	        
	        sectionContainer.addView(list.attachedListView, listRelativeLayoutParams);
	        
	        sectionContainer.addView(mBottomAdViewContainers[s], bottomAdViewParams);
	        
	        sectionContainer.addView(bottomContainer, bottomRelativeLayoutParams);    
	        
	        sectionContainer.addView(twirlyContainer);

            mSections.get(s).setErrorView(errorView);
	        mSections.get(s).setTwirly(twirlyContainer);
	        mSections.get(s).setSectionView(sectionContainer);
        }
	}
	
	/**
	 * Finds the id of the breaking news subsection configured by the market
	 * @return		id of the matching subsection, the id of the breaking news section if no
	 *              subsection matches, or -1 if there is no breaking news section
	 */
	private int getBreakingNewsSubsectionUuid(){
		// Returns the id of the first subsection of the market's breaking-news section whose
		// lower-cased name contains the configured subsection name. Failing that it returns the
		// section's own id, and -1 when no section matches. Section names match ignoring case.
		// Example: the subsection name "breaking" matches "Breaking News".
		int sc=0;

	    for (sc = 0; sc < mSections.size(); sc++) {
	        if (mSections.get(sc).getmName().equalsIgnoreCase(market.getBreakingNewsSectionName())) {
	        	for (int i=0;i<mSections.get(sc).getSubsections().size();i++){
	        		if (mSections.get(sc).getSubsections().get(i).getmName().toLowerCase(Locale.US).contains(market.getBreakingNewsSubsectionName().toLowerCase(Locale.US))){
	        			return mSections.get(sc).getSubsections().get(i).getmId();
	        		}
	        	}
	        	return mSections.get(sc).getmId();
	        }
		}
		return -1;
	}

    /**
     * Two stretched columns with -1 spacing, so the borders of neighbouring cells overlap by a
     * pixel. A tap is translated through market.getMenuGridViewMapping into a menu code, and each
     * code runs at most one of the separate blocks below.
     */
    private void setup_menu_grid_view()
    {
    	mMenuGridView.setBackgroundColor(Color.WHITE);
        mMenuGridView.setNumColumns(2);
        mMenuGridView.setVerticalSpacing(-1);
        mMenuGridView.setHorizontalSpacing(-1);
        mMenuGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

        mMenuGridViewAdapter = new MenuGridViewAdapter(this);
        mMenuGridView.setAdapter(mMenuGridViewAdapter);

        mMenuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            	if (mSearchView != null)
            		mSearchView.clearFocus();

            	// Opens the headlines panel over the pager, shows an optional settings button and
            	// loads the headlines ad.
            	if (market.getMenuGridViewMapping(position)==globals.MAIN_MENU_SECTIONS) {
				    if (globals.ENABLE_LOGS) Log.e(TAG, "selected HEADLINES/SECTIONS, nb sections is "+mSections.size());

					findViewById(R.id.headlinesview_container).setVisibility(View.VISIBLE);
					findViewById(R.id.headlinesview_sectionbanner).setVisibility(View.VISIBLE);
					// show the settings button if enabled
					if (market.getHeaderButtonsEnabled()) {
						Button settingsButton=(Button) findViewById(R.id.headlinesview_button_settings);
						settingsButton.setVisibility(View.VISIBLE);
						// hook up settings click listener
						settingsButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								findViewById(R.id.settingsview_container).setVisibility(View.VISIBLE);
							}
						});
					}


					mHeadlines = true;
					doAdsViewSetup(0);

					if(OmnitureGlobals.ENABLE_OAM)
					{
						trackOmnitureEvent("Headlines");
					}
				}

                //Breaking news
                if (market.getMenuGridViewMapping(position)==globals.MAIN_MENU_NEWS)
                {
                    if (globals.ENABLE_LOGS) Log.e(TAG, "selected BREAKING NEWS");
                    if (market != null)
                    {
                        // A market schedule URL opens in the in-app webview. The webview becomes
                        // visible only once the schedule URL itself has finished loading, after a
                        // script hides one element by id. The refresh button loads the stats URL,
                        // and the grid button closes both headlines and schedule.
                        final String schedule = market.getSchedule();
                        if (schedule != null)
                        {
                            final WebView wv = (WebView) findViewById(R.id.schedule_webview);
                            wv.getSettings().setJavaScriptEnabled(true);
                            wv.loadUrl(schedule);

                            findViewById(R.id.schedule_container).setVisibility(View.VISIBLE);

                            findViewById(R.id.stats_refresh_button).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v)
                                {
                                    wv.loadUrl(market.getStats());
                                }
                            });

                            findViewById(R.id.stats_grid_button).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v)
                                {
                                	if(findViewById(R.id.headlinesview_container).getVisibility()==View.VISIBLE){
                        				mHeadlines = false;
                        				findViewById(R.id.headlinesview_container).setVisibility(View.GONE);
                        			}
                        			showSection(0);
                                    findViewById(R.id.schedule_container).setVisibility(View.GONE);
									
									if(OmnitureGlobals.ENABLE_OAM)
									{
										trackOmnitureEvent("Grid screen");
									}
                                }
                            });

                            final ProgressBar stats_progress_bar = (ProgressBar) findViewById(R.id.stats_progress_bar);
                            stats_progress_bar.setVisibility(View.GONE);

                            wv.setWebViewClient(new WebViewClient()
                            {
                                @Override
                                public void onPageFinished(WebView view, String url)
                                {
                                    super.onPageFinished(view, url);
                                    view.loadUrl("javascript:document.getElementById('sdi-masthead').style.display='none';");
                                    if (url.equalsIgnoreCase(schedule))
                                    {
                                        findViewById(R.id.schedule_webview).setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url)
                                {
                                    return false;
                                }
                            });

                        } else if(market.getMarketName().equalsIgnoreCase("UCF Sports")){
                        	// Markets without a schedule page open one fixed section instead. All
                        	// other markets launch the breaking-news screen with the looked-up id.
                        	init_headlines_selected_section_view(mUCFSScheduleSectionIndex);						
						} else if(market.getMarketName().equalsIgnoreCase("Savvy Shopper")){
							init_headlines_selected_section_view(mSSFreeStuffSectionIndex);							
						} else if(market.getMarketName().equalsIgnoreCase("Lehigh Valley Recipes")){
							init_headlines_selected_section_view(mLVRFeaturedRecipesSectionIndex);							
						} else
                        {
                        	if (mBreakingNewsSubsectionUuid == -1) {
                        		mBreakingNewsSubsectionUuid = getBreakingNewsSubsectionUuid(); 
                        	}
                        	
                            Intent intent = new Intent(mContext, BreakingNewsActivity.class);
                            intent.putExtra("BNSubsectionUuid", mBreakingNewsSubsectionUuid);
                            startActivity(intent);
                            
                        }

                     }
                }

                //Photos
                if (market.getMenuGridViewMapping(position)==globals.MAIN_MENU_PHOTOS)
                {
                    if (globals.ENABLE_LOGS) Log.e(TAG, "selected PHOTOS");
                    
                	
                    // Photos need a connection and at least one active section. The full section
                    // list is handed over through AppProperties.
                    if(market.getMarketName().equalsIgnoreCase("Savvy Shopper")){
                    	init_headlines_selected_section_view(mSSBlogsSectionIndex);
                    } else if (!NetworkUtilities.isOnline(mContext))
					{
						DialogUtil.showOfflineAlert(next.this);
					}
					else if (mActiveSectionsIndexes.size() > 0)
					{
						appProperties.setSections(mSections);

						if (market.searchEnabled()) appProperties.setSearchTerm(mSearchView.getText());
						Intent i = new Intent(mContext,PhotosActivity.class);
						startActivityForResult(i, globals.ACTIVITY_PHOTOS);
					}
					else
					{
						mMainHandler.sendEmptyMessage(globals.SHOW_TOAST_NO_PHOTO_GALLERIES_ALL_SECTIONS_INACTIVE);
					}
                }

                //Tweets
                if (market.getMenuGridViewMapping(position)==globals.MAIN_MENU_TWEETS)
                {
                	// For one market this cell shows a fixed page in the schedule webview instead
                	// of tweets, reusing the schedule panel's buttons.
                	if(market.getMarketName().equalsIgnoreCase("Lehigh Valley Recipes")){
                		final String schedule = "http://recipes.example/specials";
                		final WebView wv = (WebView) findViewById(R.id.schedule_webview);
                        wv.getSettings().setJavaScriptEnabled(true);
                        wv.loadUrl(schedule);

                        findViewById(R.id.schedule_container).setVisibility(View.VISIBLE);

                        findViewById(R.id.stats_refresh_button).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                wv.loadUrl(market.getStats());
                            }
                        });

                        findViewById(R.id.stats_grid_button).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                            	if(findViewById(R.id.headlinesview_container).getVisibility()==View.VISIBLE){
                    				mHeadlines = false;
                    				findViewById(R.id.headlinesview_container).setVisibility(View.GONE);
                    			}
                    			showSection(0);
                                findViewById(R.id.schedule_container).setVisibility(View.GONE);
								
								if(OmnitureGlobals.ENABLE_OAM)
								{
									trackOmnitureEvent("Grid screen");
								}
                            }
                        });

                        final ProgressBar stats_progress_bar = (ProgressBar) findViewById(R.id.stats_progress_bar);
                        stats_progress_bar.setVisibility(View.GONE);

                        wv.setWebViewClient(new WebViewClient()
                        {
                        	
                            @Override
                            public void onPageFinished(WebView view, String url)
                            {
                                super.onPageFinished(view, url);
                                if (url.equalsIgnoreCase(schedule)) {
                                    findViewById(R.id.schedule_webview).setVisibility(View.VISIBLE);
                                }
                            }
                            
                            @Override
							public void onLoadResource(WebView view, String url) {
								super.onLoadResource(view, url);
							}

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url)
                            {
                                return false;
                            }
                        });
                		
                	
               
                	} else {
                		if (globals.ENABLE_LOGS) Log.e(TAG, "selected TWEETS");

                		if (market.searchEnabled()) appProperties.setSearchTerm(mSearchView.getText());
                		// if we're offline, display an alert and don't load
                		if (!NetworkUtilities.isOnline(mContext)) {
                			DialogUtil.showOfflineAlert(next.this);
                		} else {
                			Intent i = new Intent(mContext,TwitterHybrid.class);
                			startActivityForResult(i, globals.ACTIVITY_TWEETS);
                		}
                	}
                }

                //Favorites
                if (market.getMenuGridViewMapping(position)==globals.MAIN_MENU_FAVORITES)
                {
				    if (globals.ENABLE_LOGS) Log.e(TAG, "selected FAVORITES");

					if (market.searchEnabled()) appProperties.setSearchTerm(mSearchView.getText());

					Intent i = new Intent(mContext,FavoritesActivity.class);
					startActivityForResult(i, globals.ACTIVITY_FAVORITES);
                }

                //Settings or video
                if (market.getMenuGridViewMapping(position)==globals.MAIN_MENU_SETTINGS_OR_VIDEO)
                {
                    // Mapping slot 5 means videos when the market enables them (see onCreate), and
                    // settings otherwise.
                    if (market.videosEnabled())
                    {
					    if(OmnitureGlobals.ENABLE_OAM)
						{
								trackOmnitureEvent("Video List");
						}

					    Intent video_list_intent = new Intent(mContext, NestedContentListActivity.class);
					    appProperties.setSubsectionTitle("Video");

					    startActivityForResult(video_list_intent, globals.ACTIVITY_VIDEO);
					    
  
					} else
					{
						if (globals.ENABLE_LOGS) Log.e(TAG, "selected SETTINGS");
						findViewById(R.id.settingsview_container).setVisibility(View.VISIBLE);
					}
				}
                
                if (market.getMenuGridViewMapping(position)==globals.MAIN_MENU_ON_SALE) {
                	Intent intent = new Intent(mContext, OnSale.class);
                	startActivity(intent);
                }
				
            }
        });
    }

    /**
     * Orders sections by their position in the saved active list; getSectionPosition gives the
     * position used for unsaved sections.
     */
    public class SectionPositionComparator implements Comparator<SectionItem>
	{
		@Override
		public int compare(SectionItem object1, SectionItem object2)
		{
			return getSectionPosition(object1.getmPath())
					- getSectionPosition(object2.getmPath());
		}
	}

    /**
     * The argument order is fixed by GetDataForChildrenOfContentItem.doInBackground. listIndex is
     * also set on the task before execute, because onPreExecute reads it.
     */
    private void getColumnistData(int listIndex, String parentId, String force, int pageIndex)
    {
        GetDataForChildrenOfContentItem data = new GetDataForChildrenOfContentItem();
        data.listIndex = listIndex;
        data.execute(
                parentId,
                force,
                "Columnist",
                "&child_types=Column",
                String.valueOf(listIndex),
                String.valueOf(pageIndex));
    }

    private void getArticlesDataNextIndex(int listIndex)
    {
        // The next page is the current page index + 1. The index is written before the fetch and
        // stepped back in onPostExecute when nothing new comes back.
        getArticlesData(listIndex, 1, mArticleLists.get(listIndex).getPageIndex() + 1);
    }

    private void getArticlesData(int listIndex, int force)
    {
        getArticlesData(listIndex, force, 0);
    }

    @SuppressLint("NewApi")
	private void getArticlesData(int listIndex, int force, int pageIndex)
    {
        // Records the page index before the fetch; instantiateItem later asks for this same page
        // again.
        mArticleLists.get(listIndex).setPageIndex(pageIndex);

        SectionItem section;
        int sectionID;
        // Use the selected subsection (clamped to the last one) when the section has subsections
        if (mSections.get(listIndex).getSubsections().size() > 0)
        {
        	int subsection_index = mSections.get(listIndex)
					.getSelectedSubsection();
			// Clamps a selection that is out of range: selected 5 with 3 subsections becomes 2.
			if (subsection_index >= mSections.get(listIndex).getSubsections()
					.size())
				subsection_index = mSections.get(listIndex).getSubsections()
						.size() - 1;
        	section = mSections.get(listIndex)
					.getSubsections().get(subsection_index);
			sectionID=section.getmId();
        } else {
        	section = mSections.get(listIndex);
        	sectionID=section.getmId();
        }        

        // No fetch starts while the chosen section reports it is loading. The flag is set on the
        // chosen entry (the subsection, if any), and the task clears that same entry.
        if (!section.getLoadingData()) {
            section.setLoadingData(true);
            GetDataForSection dataForSection = new GetDataForSection();
            dataForSection.listIndex = listIndex;
            dataForSection.section = section;
            dataForSection.execute(listIndex, sectionID, force, pageIndex);
        }
    }

    /**
     * Queues one thumbnail load for an item. Index 0, the top story, uses the alternate URL and
     * the lead bitmap; other rows use the normal thumbnail URL. A cached file is read from storage
     * when present; otherwise the image is downloaded, decoded and saved. On success the bitmap is
     * set on the item, and UPDATE_SECTION_DATA carries the section index so its adapter redraws.
     * An item without a URL queues nothing, and a shut-down or rejecting pool drops the job.
     */
    private static void handleThumbForArticle(final ContentItem contentItem, final int index, final int section_index, ExecutorService threadPool, Handler mainHandler, ArticleList list)
    {
        Thread getThumb = null;

        if (index == 0) //Top Story
        {
        	if (contentItem.getAlternate_thumbnail_url()!= null && !contentItem.getAlternate_thumbnail_url().equalsIgnoreCase(""))
            {
                getThumb = new Thread(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            String stringUrl = contentItem.getAlternate_thumbnail_url();

                            String filename = contentItem.get_content_id() + "-lead-thumbnail.jpg";

                            Bitmap bm;
                            // Cache names are <content id>-lead-thumbnail.jpg for the top story
                            // and <content id>-thumbnail.jpg otherwise, so one item can have both
                            // files.
                            if (StorageUtils.photo_saved(filename))
                            {
                                bm = StorageUtils.get_photo_from_sdcard(filename);
                            } else
                            {
                                HttpGet httpRequest = new HttpGet(stringUrl);
                                HttpClient httpclient = new DefaultHttpClient();
                                HttpResponse response = httpclient.execute(httpRequest);

                                // Checked after the blocking request so that shutdownNow from
                                // onDestroy stops the job before decoding and saving.
                                if (Thread.interrupted()) throw new InterruptedException();

                                HttpEntity entity = response.getEntity();
                                BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
                                InputStream instream = bufHttpEntity.getContent();
                                bm = BitmapFactory.decodeStream(instream);

                                //Save for later
                                StorageUtils.save_photo(bm, filename);
                            }

                            if (bm != null)
                            {
                                contentItem.set_lead_thumbnailbitmap(null);
                                contentItem.set_lead_thumbnailbitmap(bm);
                                list.articleItems.set(index, contentItem);
                            }

                            // Sent even when decoding gave null, so the list still redraws.
                            Message m = mainHandler.obtainMessage(globals.UPDATE_SECTION_DATA, section_index, 0);
                            mainHandler.sendMessage(m);
                        } catch (InterruptedException ie)
                        {
                            ie.printStackTrace();
                            if (globals.ENABLE_LOGS) Log.e(TAG, "Interrupted by InterruptedException " + this);
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                            if (globals.ENABLE_LOGS) Log.e(TAG, "Interrupted by Exception " + this);
                        }
                    }
                });
            }
        } else
        {
        	if (contentItem.getThumbnail_url()!= null && !contentItem.getThumbnail_url().equalsIgnoreCase(""))
            {
                getThumb = new Thread(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            String stringUrl = contentItem.getThumbnail_url();
                            // Rewrites the size in the URL. Except for one app name, a 16x9 crop
                            // becomes 1x1; then a trailing /<digits>/<ratio> becomes /100/<ratio>.
                            // Example: .../640/16x9 becomes .../640/1x1 and then .../100/1x1.
                            String ratio = "16x9";
                            if (!market.getOAMAppName().equals("HRDP")) {
                        		stringUrl = stringUrl.replace("16x9", "1x1");
                        		ratio = "1x1";
                        	}
                            String regex = "/[0-9]+/" + ratio + "$";
                            stringUrl = stringUrl.replaceFirst(regex, "/100/" + ratio);
                            
                            String filename = contentItem.get_content_id() + "-thumbnail.jpg";

                            Bitmap bm;
                            if (StorageUtils.photo_saved(filename))
                            {
                                bm = StorageUtils.get_photo_from_sdcard(filename);
                            } else
                            {
                                HttpGet httpRequest = new HttpGet(stringUrl);
                                HttpClient httpclient = new DefaultHttpClient();
                                HttpResponse response = httpclient.execute(httpRequest);

                                if (Thread.interrupted()) throw new InterruptedException();

                                HttpEntity entity = response.getEntity();
                                BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
                                InputStream instream = bufHttpEntity.getContent();
                                bm = BitmapFactory.decodeStream(instream);

                                //Save for later
                                StorageUtils.save_photo(bm, filename);
                            }

                            if (bm != null)
                            {
                                contentItem.set_thumbnailbitmap(null);
                                contentItem.set_thumbnailbitmap(bm);
                                list.articleItems.set(index, contentItem);
                            }

                            Message m = mainHandler.obtainMessage(globals.UPDATE_SECTION_DATA, section_index, 0);
                            mainHandler.sendMessage(m);
                        } catch (InterruptedException ie)
                        {
                            if (globals.ENABLE_LOGS) Log.e(TAG, "Interrupted by InterruptedException " + this);
                        } catch (Exception e)
                        {
                            if (globals.ENABLE_LOGS) Log.e(TAG, "Interrupted by Exception " + this);
                        }
                    }
                });
            }
        }

        if (getThumb != null)
        {
            if (threadPool.isShutdown() == false)
            {
                try {
                    // The pool may shut down between the check and execute; in that case the
                    // exception is ignored.
                    threadPool.execute(getThumb);
                } catch (RejectedExecutionException e) {
                    //Do nothing
                }
            }
        }
    }

    /**
     * View handling
     */

    private void showSection(int position)
    {
    	//Validation
    	if (position < mSections.size())
    	{
    		// Use this section's ad zone and switch the pager to it
    		appProperties.setAdZone(mSections.get(position).getAdzone());
			// position serves both as the pager page and as the mSections index for the ad zone.
			// The calls here all pass 0, which shows the grid page with the first section's zone.
			// A position at or past the section count does nothing.
			mViewPager.setCurrentItem(position, false);
    	}
    }

    /**
     * Returns null when no market is set; the banner comes from the market by section name.
     */
    public Drawable getSectionBanner(final String sectionName)
	{
		Drawable sectionBanner = null;
		if (market != null)
		{
			sectionBanner = market.getSectionBanner(sectionName, mResources,
					this);
		}
		return sectionBanner;
	}
    
    public Drawable getHeadlineIcon(final String sectionName)
	{
		Drawable headlineIcon = null;
		if (market != null)
		{
			headlineIcon = market.getSectionIcon(sectionName.toLowerCase(), mResources, this);
		}
		return headlineIcon;
	}

    /**
     * The headlines list holds every section, so a row's position is that section's index.
     */
    private void setupHeadlinesList()
    {
    	// Copies mSections so the headlines adapter has its own list; this must run again after
    	// mSections changes.
    	mHeadlinesSections.clear();
    	mHeadlinesSections.addAll(mSections);
    	mHeadlinesListView = (ListView) findViewById(R.id.headlineslist);
    	mHeadlinesListArrayAdapter = new HeadlinesListArrayAdapter(this, R.layout.headlineslistrow, mHeadlinesSections);
    	mHeadlinesListView.setAdapter(mHeadlinesListArrayAdapter);
    	mHeadlinesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    			init_headlines_selected_section_view(position);
    		}
    	});
    }

    /**
     * Shows one section's articles over the headlines; a row sends message 7.
     */
    private void init_headlines_selected_section_view(final int sectionIndex)
    {
    	// Shows one section's articles in the section panel. The new adapter wraps the same
    	// articleItems list that the section's ArticleList owns. A fetch that refills that list
    	// therefore appears here once SHOW_SECTION_VIA_HEADLINES notifies this adapter. An index
    	// at or past the section count is ignored.
    	if (sectionIndex >= mSections.size())
    		return;
    	mSelectedSectionViaHeadlines = sectionIndex;
    	mSectionView = true;
    	appProperties.setSectionTitle(mSections.get(sectionIndex).getmName());
    	((TextView) findViewById(R.id.section_sectionbanner)).setText(mSections.get(sectionIndex).getmName());

    	mArticleListArrayAdapter = new ArticleListArrayAdapter(this, R.layout.articlelistrow, mArticleLists.get(sectionIndex).articleItems);
    	ListView sectionList = (ListView) findViewById(R.id.sectionlist);
    	sectionList.setAdapter(mArticleListArrayAdapter);
    	sectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    			mMainHandler.sendMessage(mMainHandler.obtainMessage(globals.SHOW_ARTICLE_VIA_HEADLINES, position, 0));
    		}
    	});
    	findViewById(R.id.section_container).setVisibility(View.VISIBLE);
    	doAdsViewSetup(0);

    	// Non-forced fetch of page 0, which also resets the section's page index.
    	getArticlesData(sectionIndex, 0);
    }

    /**
     * Puts mSections in the saved order; their views and lists are rebuilt by the callers.
     */
    private void orderAndReconfigureSections()
    {
    	// Sorts in place. save_reordered_sections calls this from a background thread and then
    	// rebuilds the views on the UI thread.
    	orderSectionsToRearranged(mSections);
    }

    private ArrayList<SectionItem> orderSectionsToRearranged(
			ArrayList<SectionItem> sectionList)
	{
		// put sections in order based on custom order
		Collections.sort(sectionList, new SectionPositionComparator());

		return sectionList;
	}

    /**
     * Position of a section path among the saved active titles, matched ignoring case so the
     * upper-cased saved paths still match. An unknown path gets count + 1, after every saved one.
     * With nothing saved the count is -1 and every path gets 0, so the stable sort keeps the
     * server order. Example: saved [B, A] gives B 0, A 1 and C 3.
     */
    private int getSectionPosition(String sectionName)
    {
    	SharedPreferences settings = getSharedPreferences(market.getSharedPreferencesFileName(), Context.MODE_PRIVATE);
        int numberOfActiveSections = settings.getInt("cyvarix_newsapp_saved_reordered_active_sections_count",-1);
        for (int i=0; i<numberOfActiveSections; i++)
        {
           String savedSectionTitle = settings.getString("cyvarix_newsapp_saved_reordered_active_section_title_" + Integer.toString(i), "");
           if (savedSectionTitle.equalsIgnoreCase(sectionName))
           	return i;
        }
        return (numberOfActiveSections+1);
    }

	/**
	 * Builds the sectioned settings list and its row map. Section keys are fixed: 0 offline, 1
	 * customization, 2 account, 3 info, 4 contact. section_index is advanced even when the offline
	 * section is left out, so the click handler's keys keep their meaning. The map gains entries
	 * only for rows that exist, so positions stay aligned.
	 */
	private void init_settings() {
		
		// Header rows reuse the list-row layout and show the caption in its header_row view.
		mSettingsListSectionedAdapter = new SectionedAdapter() {
		    protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
		        
		    	if(convertView==null)
		        	convertView = getLayoutInflater().inflate(R.layout.settingslistitemlistrow, null);
		         
		        ((TextView)convertView.findViewById(R.id.header_row)).setText(caption);
		         
		        return convertView;
		    }
		};
		
		int section_index = 0;
		mSettingsSectionedListMap.clear();
		
		mAccountSettings.clear();
		mCustomizationSettings.clear();
		mOfflineSettings.clear();
		mAccountManagementSettings.clear();
		mInfoSettings.clear();
		mContactUsSettings.clear();
		
		mSettingsListSectionedAdapter.removeAllSections();
		
		// The Offline section appears only for markets without EvteNo. Its single row is keyed
		// (0, 0).
		if(!market.useEvteNo()) {
			// Placeholder for the section's header row, which keeps map positions equal to list
			// positions.
			mSettingsSectionedListMap.add(new SectionedListMapItem());
			mOfflineSettings.add("Download Latest Content");
			mSettingsSectionedListMap.add(new SectionedListMapItem(section_index, 0 ));
			
			SettingsListItemsListArrayAdapter adapter = new SettingsListItemsListArrayAdapter(this, R.layout.settingslistitemlistrow, mOfflineSettings);
			adapter.setSectionIndex(section_index);
			mSettingsListSectionedAdapter.addSection("Offline", adapter);
		}
		
		section_index++;
		
		mSettingsSectionedListMap.add(new SectionedListMapItem());
		mCustomizationSettings.add("Article Font Size");
		mSettingsSectionedListMap.add(new SectionedListMapItem(section_index, 0));
		mCustomizationSettings.add("Reorder Sections");
		mSettingsSectionedListMap.add(new SectionedListMapItem(section_index, 1));
		mCustomizationSettings.add("Push Notifications");
		mSettingsSectionedListMap.add(new SectionedListMapItem(section_index, 2));

		SettingsListItemsListArrayAdapter adapter = new SettingsListItemsListArrayAdapter(this, R.layout.settingslistitemlistrow, mCustomizationSettings);
		adapter.setSectionIndex(section_index);
		mSettingsListSectionedAdapter.addSection("Customization", adapter);
		
		section_index++;
		
		mSettingsSectionedListMap.add(new SectionedListMapItem());
		mAccountManagementSettings.add("Twitter");
		mSettingsSectionedListMap.add(new SectionedListMapItem(section_index, 0));
		
		if (market.useEvteNo()) {
			mAccountManagementSettings.add("EvteNo");
			// The item index is a key the click handler matches, not the row's place in the
			// section. EvteNo is the second row but is keyed 2, and the check for section 2,
			// item 2 depends on that.
			mSettingsSectionedListMap.add(new SectionedListMapItem(section_index, 2));
		}
		
		SettingsListItemsListArrayAdapter accountManagementAdapter = new SettingsListItemsListArrayAdapter(this, R.layout.settingslistitemlistrowwithbutton, mAccountManagementSettings);
		accountManagementAdapter.setSectionIndex(section_index);
		mSettingsListSectionedAdapter.addSection("Account Management", accountManagementAdapter);
		
		section_index++;
		
		mSettingsSectionedListMap.add(new SectionedListMapItem());
		mInfoSettings.add("Features");
		mSettingsSectionedListMap.add(new SectionedListMapItem(section_index, 0));
		mInfoSettings.add("Terms of Service");
		mSettingsSectionedListMap.add(new SectionedListMapItem(section_index, 1));
		mInfoSettings.add("Privacy Policy");
		mSettingsSectionedListMap.add(new SectionedListMapItem(section_index, 2));
		
		SettingsListItemsListArrayAdapter infoAdapter = new SettingsListItemsListArrayAdapter(this, R.layout.settingslistitemlistrow, mInfoSettings);
		infoAdapter.setSectionIndex(section_index);
		mSettingsListSectionedAdapter.addSection("Info", infoAdapter);
		
		section_index++;
		
		mSettingsSectionedListMap.add(new SectionedListMapItem());
		mContactUsSettings.add("General Issues & Questions");
		mSettingsSectionedListMap.add(new SectionedListMapItem(section_index, 0));
		mContactUsSettings.add("Feature Requests");
		mSettingsSectionedListMap.add(new SectionedListMapItem(section_index, 1));
		mContactUsSettings.add("Advertising Inquiries");
		mSettingsSectionedListMap.add(new SectionedListMapItem(section_index, 2));
		mContactUsSettings.add("Subscription Inquiries");
		mSettingsSectionedListMap.add(new SectionedListMapItem(section_index, 3));
		
		// The corrections row appears only when the market has a link, and it is keyed 4 in the
		// contact section.
		if(market.getCorrectionsLink() != null) {
			mContactUsSettings.add("Corrections");
			mSettingsSectionedListMap.add(new SectionedListMapItem(section_index, 4));
		}
		
		SettingsListItemsListArrayAdapter contactUsAdapter = new SettingsListItemsListArrayAdapter(this, R.layout.settingslistitemlistrow, mContactUsSettings);
		contactUsAdapter.setSectionIndex(section_index);
		mSettingsListSectionedAdapter.addSection("Contact Us", contactUsAdapter);
		
		ListView listView = (ListView)findViewById(R.id.settingsview_list);
		listView.setAdapter(mSettingsListSectionedAdapter);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setSelector(appProperties.getResources().getDrawable(R.drawable.row_selector));
		listView.setDrawSelectorOnTop(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				
				// Maps a position to its (section, item) key. Example with the offline section
				// shown: position 3 is (1, 0), the font-size row.
				int section_index = (mSettingsSectionedListMap.get(position)).get_section_index();
				int item_index = (mSettingsSectionedListMap.get(position)).get_item_index();
				
				if (section_index == 0 && item_index == 0) {
					downloadOfflineContent();
				}
				
				if(section_index == 1 && item_index == 1) {
					if(OmnitureGlobals.ENABLE_OAM) trackOmnitureEvent("Settings / Reorder sections");
					findViewById(R.id.sectionsreorderview_container).setVisibility(View.VISIBLE);
				}
				if (section_index == 1 && item_index == 0) {
					
					if(OmnitureGlobals.ENABLE_OAM) trackOmnitureEvent("Settings / Article font size");
					
					// The choices run from 18 down to 12, so the checked index is 18 - mTextSize:
					// 15 pt is index 3.
					final CharSequence[] items = { "18pt", "17pt", "16pt", "15pt", "14pt", "13pt", "12pt" };

					AlertDialog.Builder builder = new AlertDialog.Builder(next.this);
					builder.setTitle("Select article font size");
					builder.setSingleChoiceItems(items, 18 - mTextSize,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int item) {
									
									// Maps the label back to points, which equals 18 - item.
									// mTextSize is static, so other screens read the new size; it
									// is also committed to preferences.
									if(items[item].toString().compareTo("18pt") == 0) {
										mTextSize = 18;
									} else if(items[item].toString().compareTo("17pt") == 0) {
										mTextSize = 17;
									} else if(items[item].toString().compareTo("16pt") == 0) {
										mTextSize = 16;
									} else if(items[item].toString().compareTo("15pt") == 0) {
										mTextSize = 15;
									} else if(items[item].toString().compareTo("14pt") == 0) {
										mTextSize = 14;
									} else if(items[item].toString().compareTo("13pt") == 0) {
										mTextSize = 13;
									} else if(items[item].toString().compareTo("12pt") == 0) {
										mTextSize = 12;
									}
									
									SharedPreferences settings = getSharedPreferences(market.getSharedPreferencesFileName(), Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = settings.edit();
									editor.putInt("cyvarix_newsapp_article_text_size", mTextSize);
									editor.commit();
	
									dialog.dismiss();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				}
								
				if (section_index == 1 && item_index == 2) {
					handleNotificationsClick();
				}
				
				// Account row (key 2, 2). It shows the signed-in email with a sign-out button, or
				// a not-signed-in message.
				if (section_index == 2 && item_index == 2) {
					final EvteNo pp = EvteNo.GetInstance();
					
					final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setCancelable(true)
					.setNegativeButton("Close", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					
					String ppMsg;
					if (pp.loggedIn()) {
						builder.setPositiveButton("Sign Out",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										pp.logOut();
										dialog.cancel();
										Toast.makeText(mContext, "You are now signed out of EvteNo", Toast.LENGTH_LONG).show();
									}
								});
						ppMsg = "You are signed into EvteNo as:\n" + pp.getActiveUserEmail();
					}
					else {
						ppMsg = getString(R.string.pp_not_signed_in);
					}
					
					AlertDialog alert = builder.create();
					alert.setTitle("EvteNo Account");
					alert.setMessage(ppMsg);
					alert.show();
				}
				
				// info section
				if (section_index == 3) {
					// Info rows open AppInfo titled with the row's caption in upper case. Features
					// loads a bundled page (type 0). Terms and privacy need a connection and load
					// the market's links (type 1); privacy uses its own request code.
					Intent appInfoIntent = new Intent(mContext, AppInfo.class);
					appInfoIntent.putExtra("appinfo.bannerText", mInfoSettings
							.get(item_index).toUpperCase(Locale.getDefault()));
					// switch to figure out which item in the info section the
					// user clicked
					int activityID = globals.ACTIVITY_APPINFO;
					switch (item_index) {
					case 0:
						trackOmnitureEvent("Settings / Features");
						appInfoIntent.putExtra("appinfo.type", 0);
						appInfoIntent.putExtra("appinfo.uri", "features.html");
						startActivityForResult(appInfoIntent, activityID);
						break;
					case 1:
						if(!NetworkUtilities.isOnline(mContext)) {
							
							DialogUtil.showOfflineAlert(next.this);
							
							return;
						}
						
						trackOmnitureEvent("Settings / Terms of Service");
						appInfoIntent.putExtra("appinfo.type", 1);
						appInfoIntent.putExtra("appinfo.uri",
								market.getTermsOfServiceLink());
						startActivityForResult(appInfoIntent, activityID);
						break;
					case 2:
						if(!NetworkUtilities.isOnline(mContext)) {
							
							DialogUtil.showOfflineAlert(next.this);
							
							return;
						}
						
						trackOmnitureEvent("Settings / Privacy");
						appInfoIntent.putExtra("appinfo.type", 1);
						appInfoIntent.putExtra("appinfo.uri",
								market.getPrivacyPolicyLink());
						activityID = globals.ACTIVITY_APPINFO_PRIVACY_POLICY;
						startActivityForResult(appInfoIntent, activityID);
						break;
					}
				}
				if (section_index == 4) {
					String[] emailAddr;
					String subject;

					// contact us
					switch (item_index) {
					case 0:
						emailAddr = new String[] { market.getGeneralIssuesAndQuestionsEmailRecipient() };
						// The subject follows "<market> version <app version> for Android
						// Question"; the other cases differ only in the last words and the
						// recipient.
						subject = market.getMarketName() 
								+ " version " + mAppVersion + " for Android Question";
						if(OmnitureGlobals.ENABLE_OAM) trackOmnitureEvent("Settings / General Issues & Questions");
						sendEmailIntent(emailAddr, subject);
						break;
					case 1:
						emailAddr = new String[] {market.getFeatureRequestsEmailRecipient()};
						subject = market.getMarketName() + " version " + mAppVersion + " for Android Feature Request";
						if(OmnitureGlobals.ENABLE_OAM) trackOmnitureEvent("Settings / Feature Requests");
						sendEmailIntent(emailAddr, subject);
						break;

					case 2:
						emailAddr = new String[] {market.getAdvertisingEmailRecipient()};
						subject = market.getMarketName() + " version " + mAppVersion + " for Android Advertising Inquiry";
						if(OmnitureGlobals.ENABLE_OAM) trackOmnitureEvent("Settings / Advertising Inquiries");
						sendEmailIntent(emailAddr, subject);
						break;

					case 3:
						emailAddr = new String[] {market.getSubscriptionInqueriesEmailRecipient()};
						subject = market.getMarketName() + " version " + mAppVersion + " for Android Subscription Inquiry";
						if(OmnitureGlobals.ENABLE_OAM) trackOmnitureEvent("Settings / Subscription Inquiries");
						sendEmailIntent(emailAddr, subject);
						break;
					case 4:
						if (market.getCorrectionsLink() != null) {
							// corrections
							if(!NetworkUtilities.isOnline(mContext)) {
								
								DialogUtil.showOfflineAlert(next.this);
								
								return;
							}
							trackOmnitureEvent("Settings / Corrections");
							Intent appInfoIntent = new Intent(mContext, AppInfo.class);
							appInfoIntent.putExtra("appinfo.bannerText", "Corrections".toUpperCase(Locale.getDefault()));
							appInfoIntent.putExtra("appinfo.type", 1);
							appInfoIntent.putExtra("appinfo.uri", market.getCorrectionsLink());
							startActivity(appInfoIntent);
						}
						break;
					}
				}
			}
		});

		TextView tvSectionTitle = (TextView) findViewById(R.id.settingsview_sectionbanner);
		tvSectionTitle.setText("Settings");
		
	}


	/**
	 * Saves the search term before leaving the screen, then lets the user choose a mail app.
	 */
	private void sendEmailIntent(String[] emailAddr, String subject) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emailAddr);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

		if(market.searchEnabled()) {
			appProperties.setSearchTerm(mSearchView.getText());
		}
		
		startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}

	/**
	 * Offers a quick or full offline download in a dialog. The tapped button's tag is passed to
	 * the task as the download type, which the task compares with "full". Cancelling the dialog
	 * cancels the task.
	 */
	@SuppressWarnings("deprecation")
	private void downloadOfflineContent() {

		if (isAirplaneModeOn(mContext) || !NetworkUtilities.isOnline(mContext)) {
			DialogUtil.showOfflineAlert(mContext);
		} else {

			// One task per dialog, since an AsyncTask can run only once. The buttons are hidden
			// after the first tap, so execute is called once.
			final DownloadOfflineContent downloadTask = new DownloadOfflineContent();

			View dialogView = getLayoutInflater().inflate(
					R.layout.download_offline_content, null);

			// setup handles to dialog widgets
			final View progressContainer = dialogView
					.findViewById(R.id.dl_off_progress_container);
			final View buttonContainer = dialogView
					.findViewById(R.id.dl_off_button_container);
			final TextView headerLabel = (TextView) dialogView
					.findViewById(R.id.dl_off_header_label);
			final TextView progressText = (TextView) dialogView
					.findViewById(R.id.dl_off_progress_text);
			final ProgressBar progressBar = (ProgressBar) dialogView
					.findViewById(R.id.dl_off_progress_bar);
			final ProgressBar twirly = (ProgressBar) dialogView
					.findViewById(R.id.dl_off_twirly);

			final AlertDialog dialog = new AlertDialog.Builder(mContext)
					.setView(dialogView)
					.setTitle("Download")
					.setIcon(
							getResources().getDrawable(R.drawable.ms_app_icon))
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					})

					// cancelling the dialog stops the download
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							downloadTask.cancel(true);
						}
					}).create();

			View.OnClickListener buttonListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					buttonContainer.setVisibility(View.GONE);
					progressContainer.setVisibility(View.VISIBLE);

					headerLabel.setText("Downloading "
							+ ((Button) v).getText() + "...");

					twirly.setVisibility(View.VISIBLE);

					// run on mExecutorService where executeOnExecutor is
					// available (Honeycomb or later)

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						downloadTask.executeOnExecutor(mExecutorService, progressBar,
								progressText, twirly, dialog, v.getTag());

					else {
						downloadTask.execute(progressBar, progressText, twirly,
								dialog, v.getTag());
					}
				}
			};

			dialogView.findViewById(R.id.dl_off_button_quick)
					.setOnClickListener(buttonListener);
			dialogView.findViewById(R.id.dl_off_button_full)
					.setOnClickListener(buttonListener);

			// display the alert
			dialog.show();
		}
	}

	/**
	 * When logged out, a tap builds a fresh OAuth consumer and provider, shows the login panel
	 * with a loading page and fetches the authorize URL. When logged in, it only clears the flag
	 * and restores the login icon. Offline taps show an alert and do nothing else.
	 */
	private void init_twitter_login_logout_button() {
		mTwitterLoginLogoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(!NetworkUtilities.isOnline(mContext)) {
					
					DialogUtil.showOfflineAlert(next.this);
					
					return;
				}
				
				if (!appProperties.getTwitterLoggedIn()) {
					init_twitter_oath();
					
					WebView wv = (WebView)findViewById(R.id.twitterlogin_webview);
					wv.setVisibility(View.VISIBLE);
					wv.loadData("<html><body><b>Loading...</b></body></html>", "text/html", null);
					
					findViewById(R.id.twitterlogin_container).setVisibility(View.VISIBLE);
					twitter_login();
				} else {
					appProperties.setTwitterLoggedIn(false);
					mTwitterLoginLogoutButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.twitter_login_background));
				}
				
				if(OmnitureGlobals.ENABLE_OAM) trackOmnitureEvent("Settings / Twitter account management");
			}
		});
	}
	
	/**
	 * Flips the push setting (default on) and applies it. The analytics name appends the new
	 * value, for example "Settings / Push Notificationsfalse" when turning it off. The list
	 * refresh redraws the ON/OFF label.
	 */
	private void handleNotificationsClick() {
		if(OmnitureGlobals.ENABLE_OAM) trackOmnitureEvent("Settings / Push Notifications" + !mSettings.getBoolean("cyvarix_newsapp_enable_push_notifications", true));
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putBoolean("cyvarix_newsapp_enable_push_notifications", !mSettings.getBoolean("cyvarix_newsapp_enable_push_notifications", true));
		editor.commit();
		
		setUpXtify();
		mSettingsListSectionedAdapter.notifyDataSetChanged();
	}

	/**
	 * Fetches the request token and authorize URL off the UI thread, then loads that URL into the
	 * login webview. A failure is printed and leaves authUrl empty. The result value is not used.
	 */
	private class LoginToTwitter extends AsyncTask<String, Void, Integer>
			{String authUrl = "";

			@Override
			protected Integer doInBackground(String... params) {

				//get auth url
				try {
					authUrl = appProperties.getTwitterOAuthProvider().retrieveRequestToken
								(appProperties.getTwitterOAuthConsumer(), 
								market.getTwitterOauthCallbackUrl());
					
	              	if (globals.ENABLE_LOGS) {
	              		Log.e(TAG, "--- twitter OAuth --- authUrl = " + authUrl);
	              	}

				} catch (Exception e) {
					e.printStackTrace();

				}


				return 1;
			}

		    @Override
		    //display the twitter web page to enter username and password
		    protected void onPostExecute(Integer result) {
		    	
		    	//populate twitter webview
				((WebView)findViewById(R.id.twitterlogin_webview)).loadUrl(authUrl);
				//bring up twitter dialog
				
				((WebView)findViewById(R.id.twitterlogin_webview)).requestFocus();

		    }			
			
			}


/*
 * get the reordered sections data which include two arrlists
 * of active sections and inactive sections from the preferences
 * this data will be used to 1) compare with saved sections so the saved list is
 * a valid list and 2) to populate the drag and drop list. 
 */
private void init_reordered_sections_data () {
	// Reconciles the saved order with the current sections, writes it back to preferences and
	// fills mRearrangeSectionPaths. The saved lists are used only when both counts are above zero;
	// otherwise every section becomes active in server order. Example: paths a, b, c, d with saved
	// active [B, X] and inactive [C] give active [B] and inactive [C, a, d]: X no longer exists,
	// and a and d were unlisted. The reorder list is then [B, label, C, A, D] with the divider at
	// 1.
	ArrayList <String> activeSavedReorderedSectionsTitles = new ArrayList<String>();
	ArrayList <String> validActiveReorderedSectionsTitles = new ArrayList<String>();
	ArrayList <String> inactiveSavedReorderedSectionsTitles = new ArrayList<String>();
	ArrayList <String> validInactiveReorderedSectionsTitles = new ArrayList<String>();
	SharedPreferences.Editor editor;

	
	//check if we have the order defined in preferences
	SharedPreferences settings = getSharedPreferences(market.getSharedPreferencesFileName(), Context.MODE_PRIVATE);
	int saved_reordered_active_sections_count = settings.getInt("cyvarix_newsapp_saved_reordered_active_sections_count", -1);
	int saved_reordered_inactive_sections_count = settings.getInt("cyvarix_newsapp_saved_reordered_inactive_sections_count", -1);

	ArrayList <String> copy = new ArrayList<String>();

	if (saved_reordered_active_sections_count != -1 
			&& saved_reordered_inactive_sections_count != -1
				&& saved_reordered_active_sections_count != 0
					&& saved_reordered_inactive_sections_count != 0) {
		if (saved_reordered_active_sections_count != 0) {
			for (int i=0; i<saved_reordered_active_sections_count; i++) {
				activeSavedReorderedSectionsTitles.add(settings.getString
						("cyvarix_newsapp_saved_reordered_active_section_title_"+Integer.toString(i), ""));
			}	
		}
		if (saved_reordered_inactive_sections_count != 0) {
			for (int i=0; i<saved_reordered_inactive_sections_count; i++) {
				inactiveSavedReorderedSectionsTitles.add(settings.getString
						("cyvarix_newsapp_saved_reordered_inactive_section_title_"+Integer.toString(i), ""));			
			}	
		}
		
		//START verify the saved lists are truly active and inactive lists for sections
		/*
		 * -build validActive and validInactive
		    keep each saved active and saved inactive item only if it exists in sections,
		    then add every section not present in either valid list to validInactive
		*/

/*
 * build valid active and valid inactive sections list titles
 */
		for (int i=0; i < saved_reordered_active_sections_count; i++) {
			// Keeps a saved entry only if some section still has that path, ignoring case.
			Boolean found = false;
			for (int j=0; j < mSections.size(); j++) {
				//absence of this match means the title is probably invalid
				if (activeSavedReorderedSectionsTitles.get(i).equalsIgnoreCase(mSections.get(j).getmPath())){
					found = true;
					break;
				}
			}
			if (found) {
				validActiveReorderedSectionsTitles.add(activeSavedReorderedSectionsTitles.get(i));
			}
		}

		for (int i=0; i < saved_reordered_inactive_sections_count; i++) {
			Boolean found = false;
			for (int j=0; j < mSections.size(); j++) {
				//absence of this match means the title is probably invalid
				if (inactiveSavedReorderedSectionsTitles.get(i).equalsIgnoreCase(mSections.get(j).getmPath())){
					found = true;
					break;
				}
			}
			if (found) {
				validInactiveReorderedSectionsTitles.add(inactiveSavedReorderedSectionsTitles.get(i));
			}
		}
		
		//sections missing from both valid lists go to the inactive list
		for (int i=0; i < mSections.size(); i++) {
			// Sections missing from both lists are appended to the inactive list in mSections
			// order.
			String section_name = mSections.get(i).getmPath();
			Boolean found = false;
			for (int j=0; j < validActiveReorderedSectionsTitles.size(); j++) {
				if (section_name.equalsIgnoreCase(validActiveReorderedSectionsTitles.get(j))){
					found = true;
					break;
				}	
			}
			
			if (!found) {
				for (int j=0; j < validInactiveReorderedSectionsTitles.size(); j++) {
					if (section_name.equalsIgnoreCase(validInactiveReorderedSectionsTitles.get(j))){
						found = true;
						break;
					}	
				}
			}
			
			
			if (!found) {
				validInactiveReorderedSectionsTitles.add(section_name);
			}
		}

		//just delete the extra local section headings from the active and inactive lists
		//to make sure all headings in active and inactive list are unique within itself
		copy.clear();
		for (int i=0; i<validActiveReorderedSectionsTitles.size(); i++) {
			copy.add(validActiveReorderedSectionsTitles.get(i));
		}

		for (int i=0; i<copy.size(); i++) {
			ArrayList<Integer> found = new ArrayList<Integer>();
			for (int j=0; j<validActiveReorderedSectionsTitles.size(); j++) {
				if (copy.get(i).equalsIgnoreCase(validActiveReorderedSectionsTitles.get(j))) {
					found.add(j);
				}
			}
			if (found.size()>1) {
				for (int j=1; j<found.size(); j++) {
					validActiveReorderedSectionsTitles.remove(j);
				}
					
			}
		}

		copy.clear();
		for (int i=0; i<validInactiveReorderedSectionsTitles.size(); i++) {
			copy.add(validInactiveReorderedSectionsTitles.get(i));
		}

		for (int i=0; i<copy.size(); i++) {
			ArrayList<Integer> found = new ArrayList<Integer>();
			for (int j=0; j<validInactiveReorderedSectionsTitles.size(); j++) {
				if (copy.get(i).equalsIgnoreCase(validInactiveReorderedSectionsTitles.get(j))) {
					found.add(j);
				}	
			}
			if (found.size()>1) {
				for (int j=1; j<found.size(); j++) {
					validInactiveReorderedSectionsTitles.remove(j);
				}
					
			}
		}

		
		//remove active section headings from inactive list
		for (int i=0; i<validActiveReorderedSectionsTitles.size(); i++) {
			for (int j=0; j<validInactiveReorderedSectionsTitles.size(); j++) {
				if (validActiveReorderedSectionsTitles.get(i).equalsIgnoreCase(validInactiveReorderedSectionsTitles.get(j))) {
					validInactiveReorderedSectionsTitles.remove(j);
					break;
				}
			}	
		}

		//END verify the saved lists are truly active and inactive lists for sections
	}else {
		//default section paths into the active sections list
		for (int i=0; i<mSections.size(); i++) {
			// Default: every section path is active, in mSections order.
			validActiveReorderedSectionsTitles.add(mSections.get(i).getmPath());
		}
	}
	
	/*
	 * at this point validActiveReorderedSectionsTitles and validInactiveReorderedSectionsTitles arrays
	 * should have all the section headings we have configured.
	 */

	clear_reordered_sections();

	//populate the preferences with these lists so we maintain validity
	editor = settings.edit();
	
	// The old keys were cleared just above, so no entries beyond the new counts remain.
	editor.putInt("cyvarix_newsapp_saved_reordered_active_sections_count", 
			validActiveReorderedSectionsTitles.size());
	for (int i=0; i<validActiveReorderedSectionsTitles.size(); i++) {
		editor.putString("cyvarix_newsapp_saved_reordered_active_section_title_"+Integer.toString(i), 
				validActiveReorderedSectionsTitles.get(i));
	}
	editor.putInt("cyvarix_newsapp_saved_reordered_inactive_sections_count", 
			validInactiveReorderedSectionsTitles.size());
	for (int i=0; i<validInactiveReorderedSectionsTitles.size(); i++) {
		editor.putString("cyvarix_newsapp_saved_reordered_inactive_section_title_"+Integer.toString(i), 
				validInactiveReorderedSectionsTitles.get(i));
	}
	editor.commit();

	/*
	 * at this point the active and inactive ordered sections array lists
	 * are in place corectly. build the rearrange list for UI
	 * the rerrange list will contain the active sections followed by inactive sections
	 * so start with the active section header
	 */
	//setup rearrange sections list
	mRearrangeSectionPaths.clear();
	//add active sections
	for (int i=0; i<validActiveReorderedSectionsTitles.size(); i++) {
		// Upper-cased for display only; lookups elsewhere compare ignoring case.
		mRearrangeSectionPaths.add(validActiveReorderedSectionsTitles.get(i).toUpperCase());

	}	
	//add index for divider in sections list
	mRearrangeSectionsListDividerIndex = mRearrangeSectionPaths.size();
	// The divider sits right after the active rows, so its index is the active count.
	appProperties.setRearrangeSectionsListDividerIndex(mRearrangeSectionsListDividerIndex);
	//add inactive sections header
	mRearrangeSectionPaths.add("Inactive sections below");
	//add inactive sections
	for (int i=0; i<validInactiveReorderedSectionsTitles.size(); i++) {
		mRearrangeSectionPaths.add(validInactiveReorderedSectionsTitles.get(i).toUpperCase());
	}
	
}




/**
 * Removes each indexed title key for both lists, then the two counts; a missing count reads as 0.
 * It runs before every rewrite so that a shorter new list leaves no old entries behind.
 */
private void clear_reordered_sections () {
	SharedPreferences settings = getSharedPreferences(market.getSharedPreferencesFileName(), Context.MODE_PRIVATE);
	SharedPreferences.Editor editor;	
	int saved_reordered_active_sections_count, saved_reordered_inactive_sections_count;	

	editor = settings.edit();

	/*
	 * clear currently saved lists
	 */
	saved_reordered_active_sections_count = settings.getInt("cyvarix_newsapp_saved_reordered_active_sections_count", 0);
	if (saved_reordered_active_sections_count != 0) {
		for (int i=0; i<saved_reordered_active_sections_count; i++) {
			editor.remove("cyvarix_newsapp_saved_reordered_active_section_title_"+Integer.toString(i));
		}
	}
	saved_reordered_inactive_sections_count = settings.getInt("cyvarix_newsapp_saved_reordered_inactive_sections_count", 0);
	if (saved_reordered_inactive_sections_count != 0) {
		for (int i=0; i<saved_reordered_inactive_sections_count; i++) {
			editor.remove("cyvarix_newsapp_saved_reordered_inactive_section_title_"+Integer.toString(i));
		}
	}

	editor.remove("cyvarix_newsapp_saved_reordered_active_sections_count");	
	editor.remove("cyvarix_newsapp_saved_reordered_inactive_sections_count");	
	editor.commit();
}

/**
 * Commits the reorder list on a background thread. It clears the old keys, saves the active rows
 * (before the divider) and the inactive rows (after it), and re-sorts mSections. Then, on the UI
 * thread, it rebuilds the section views and queues INITIALIZE_HEADLINES and INITIALIZE_SECTIONS,
 * which read the saved order again.
 */
private void save_reordered_sections () {
	new Thread(new Runnable() {
		public void run() {
			int active_count, inactive_count;
			
			clear_reordered_sections();
		    
			SharedPreferences settings = getSharedPreferences(market.getSharedPreferencesFileName(), Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				
				/*
				 * save new lists
				 */
				//save active section paths
				active_count = mRearrangeSectionsListDividerIndex;
				editor.putInt("cyvarix_newsapp_saved_reordered_active_sections_count", 
						active_count);
				for (int i=0; i<active_count; i++) {
					editor.putString("cyvarix_newsapp_saved_reordered_active_section_title_"+Integer.toString(i), 
							mRearrangeSectionPaths.get(i));
				}
				//save inactive section paths
				inactive_count = (mRearrangeSectionPaths.size() - 1) - mRearrangeSectionsListDividerIndex;
				// Counts every row after the divider, the label excluded: 5 rows with the divider
				// at 1 give 3 inactive rows, at indexes 2 to 4.
				editor.putInt("cyvarix_newsapp_saved_reordered_inactive_sections_count", inactive_count);
				for (int i=0; i<inactive_count; i++) {
					editor.putString("cyvarix_newsapp_saved_reordered_inactive_section_title_"+Integer.toString(i), 
							mRearrangeSectionPaths.get( mRearrangeSectionsListDividerIndex + i + 1 ));
				}
				editor.commit();
			    
			    /*
			     * now get the new sections order from preferences into the data structures
			     */
				//reordered list
				orderAndReconfigureSections ();
				
				// Get on the main thread
				mMainHandler.post(new Runnable() {
					public void run() {
				        //clear sections views
						setupSectionsViews ();
						
						mMainHandler.sendEmptyMessage(globals.INITIALIZE_HEADLINES);

						mMainHandler.sendEmptyMessage(globals.INITIALIZE_SECTIONS);	
						
						// Runs before the queued INITIALIZE_SECTIONS message, which later replaces
						// this adapter.
						mViewPagerAdapter.notifyDataSetChanged();
					}
	            });								
			    
		}
	}).start();	
}


/**
 * Binds the drag-and-drop list to mRearrangeSectionPaths. The drop listener edits that list and
 * the divider index in place.
 */
private void init_reordered_sections_ui () {
		
		mRearrangeSectionsListView = (TouchInterceptor) findViewById(R.id.sectionsreorderviewlist);
		mRearrangeSectionsListView.setPixelDensity(mPixelDensity);
		
		//setup rearrange sections list 
		mRearrangeSectionsListAdapter = 
				new RearrangeSectionsListAdapter (this, R.layout.rearrangesectionslistrow, mRearrangeSectionPaths);
		mRearrangeSectionsListView.setAdapter(mRearrangeSectionsListAdapter);
		mRearrangeSectionsListView.setDropListener(mDropListener);
		mRearrangeSectionsListView.setRemoveListener(mRemoveListener);
		mRearrangeSectionsListView.setCacheColorHint(Color.TRANSPARENT);
}


/**
 * Detaches the old adapter first so the pager drops its pages before the active list changes. Then
 * it collects the mSections index of each active path in reorder order. Example: rows [B, label,
 * …] with mSections [A, B, C] give [1]. attachActiveSectionsViews must follow to reattach the
 * pager.
 */
private void set_active_sections_indexes () {
	if(mViewPagerAdapter != null) {
		mViewPager.setAdapter(null);
		mViewPagerAdapter = null;
	}
	
	mActiveSectionsIndexes.clear();
	for (int i=0; i< mRearrangeSectionsListDividerIndex; i++) {
		for (int j=0; j< mSections.size(); j++) {
			if (mSections.get(j).getmPath().equalsIgnoreCase(mRearrangeSectionPaths.get(i))) {
				mActiveSectionsIndexes.add(j);
			}
		}	
	}

}

/**
 * Display name for a path, matched ignoring case; returns "" when no section has that path.
 */
private String getSectionTitleFromPath(String path) {

	for (int i=0; i<mSections.size(); i++) {
		if (mSections.get(i).getmPath().equalsIgnoreCase(path)) {
			return mSections.get(i).getmName();
		}
	}	
	return "";
}

/**
 * Builds a new consumer from the market's keys and a provider with the Twitter OAuth endpoints,
 * stores both in AppProperties and marks the user logged out. It is called on every creation and
 * before each login attempt.
 */
private void init_twitter_oath(){

    CommonsHttpOAuthConsumer twitterOAuthConsumer = new CommonsHttpOAuthConsumer(
    		market.getTwitterOauthConsumerKey(), 
    		market.getTwitterOauthConsumerSecret());
    CommonsHttpOAuthProvider twitterOAuthProvider = new CommonsHttpOAuthProvider(
            "https://api.twitter.com/oauth/request_token",
            "https://api.twitter.com/oauth/access_token",
            "https://api.twitter.com/oauth/authorize");
    
    twitterOAuthProvider.setOAuth10a(true);
    
    appProperties.setTwitterOAuthConsumer(null);
    appProperties.setTwitterOAuthConsumer(twitterOAuthConsumer);
    
    appProperties.setTwitterOAuthProvider(null);
    appProperties.setTwitterOAuthProvider(twitterOAuthProvider);
    
    appProperties.setTwitterLoggedIn(false);  
}

/**
 * The callback URL is intercepted so the login result is handled inside the app.
 */
private void init_twitter_webview(){
	WebView loginWebView = ((WebView)findViewById(R.id.twitterlogin_webview));
	
	loginWebView.setWebViewClient(new WebViewClient() {
		
        // The callback URL is checked both here and in shouldOverrideUrlLoading, but handled only
        // there: its verifier works once. After that, about:blank replaces the page.
        public void onLoadResource (WebView view, String url) {
            super.onLoadResource(view, url);
            
            if(url.startsWith(market.getTwitterOauthCallbackUrl())){
            	view.stopLoading();
				view.loadUrl("about:blank");		

            }
        }

		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			if(url.startsWith(market.getTwitterOauthCallbackUrl())){
            	handleTwitterCallback(url);
				
				view.stopLoading();
				view.loadUrl("about:blank");				
				
				return true;
            }
			return false;
		}

	});
	
	loginWebView.getSettings().setJavaScriptEnabled(true);		
	loginWebView.setFocusable(true);
	loginWebView.setFocusableInTouchMode(true);
	
}

/**
 * Parses the callback URL's query. Success needs no parse exception and neither an error_reason
 * nor a done value; TwitterLogIn then exchanges the verifier. Every other case posts the
 * login-failed toast.
 */
private void handleTwitterCallback(String url){
	Bundle values = null;
	String error = null;
	String done = null;
  	if (globals.ENABLE_LOGS) {
  		Log.e(TAG, "--- twitter OAuth --- url = " + url);
  	}
  	
    Boolean exception = false;
	try {
		values = Util.parseUrl(url);
	    error = values.getString("error_reason");
	    done = values.getString("done");
	} catch (Exception e) {
		exception = true;
	}  

	if (error == null && !exception && done == null) {
		handleTwitterLoggedIn(values);
	} else {
      	if (globals.ENABLE_LOGS) {
      		Log.e(TAG, "--- twitter OAuth --- Failed to log into Twitter, error_reason = " + error);
      	}
		mMainHandler.sendEmptyMessage(globals.SHOW_TOAST_TWITTER_LOGIN_FAILED);	

	}			
}

private void handleTwitterLoggedIn(Bundle values){

	(new TwitterLogIn()).execute(values);
}

private void twitter_login() {

	(new LoginToTwitter()).execute("");
}

private void getWeather(){
	getWeatherCurrent();	
}

/**
 * Fetches and parses the current-weather XML on the pool, then saves a raw copy to external
 * storage through a second request. If the fetch or the parse fails, the saved current.xml is
 * parsed instead when external storage is writable.
 */
private void getWeatherCurrent() {

	Thread t;
	//LOAD WEATHER FROM NETWORK, FALL BACK TO SD
	
	t = new Thread() {

		@Override
		public void run() {
		    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		    //no external entities in the weather feed
		    try {
		    	// Both features are turned off so that entities in the feed are not resolved from
		    	// outside. A parser that does not support them throws, and it is then used
		    	// unchanged.
		    	dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    	dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    } catch (ParserConfigurationException ignored) {
		    }
			
			try {
			    DocumentBuilder db = dbf.newDocumentBuilder();
				URL url = new URL(market.getWeatherCurrentUrl());

		        // Checked before the blocking fetch so that shutdownNow stops the job early.
		        if (Thread.interrupted()) {
		            throw new InterruptedException();
		        }
				Document doc = db.parse(new InputSource(url.openStream()));

				parseAndUpdateCurrentWeather(doc);
				
				//now save the weather feed to SDCARD
				getWeatherAndSaveToSD(market.getWeatherCurrentUrl(), "current.xml");
			
			} catch (InterruptedException e) {
				if (globals.ENABLE_LOGS) {
					Log.e(TAG, "Interrupted by InterruptedException " + this);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Document doc;
				if (globals.ENABLE_LOGS) {
					Log.e(TAG, "--- weather --- try loading current weather from SD card");
				}
				if (StorageUtils.canWriteExternalStorageState()) {
					try {
						DocumentBuilder db = dbf.newDocumentBuilder();
						String sdpath = Environment.getExternalStorageDirectory().toString();
		            	String fullpath = sdpath + market.getStorageDirectoryWeather();
						 
		                doc = db.parse(new File(fullpath + "/current.xml"));
		                
						parseAndUpdateCurrentWeather(doc);
					}  catch (Exception e1) {
						e1.printStackTrace();
					}
				
				}
			} 
		}
	};
	mExecutorService.execute(t);

	
}

/**
 * Downloads the feed as text on the pool and saves it under the given name. BasicResponseHandler
 * throws on error statuses, so only a successful body is saved. Every failure is logged and
 * otherwise ignored.
 */
private void getWeatherAndSaveToSD (final String url, final String filename) {
	Thread t;
	
	//LOAD WEATHER FROM NETWORK and SAVE TO SD
	t = new Thread () {

		@Override
		public void run() {
			
			try {
				HttpClient httpclient = new DefaultHttpClient();
		        HttpGet httpget = new HttpGet(url); 
				ResponseHandler<String> responseHandler = new BasicResponseHandler();

		        String feed = httpclient.execute(httpget, responseHandler); 

		        if (Thread.interrupted()) {
		            throw new InterruptedException();
		        }
		        httpclient.getConnectionManager().shutdown();
		        
		        if (feed != null) {
		        	save_weather_feed_to_sdcard (filename, feed);
		        } 
			
			} catch (InterruptedException e) {
				if (globals.ENABLE_LOGS) {
					Log.e(TAG, "Interrupted by InterruptedException " + this);
				}
			} catch (Exception e) {
				if (globals.ENABLE_LOGS) {
					Log.e(TAG, "Interrupted by Exception " + this);
				}
			}
		}
	};
	
	mExecutorService.execute(t);
}

/**
 * Saves only when external storage is both readable and writable; otherwise the feed is dropped.
 */
private void save_weather_feed_to_sdcard (String filename, String feed) {

	//now save the weather feed to SDCARD
	if (StorageUtils.canWriteExternalStorageState()
			&& StorageUtils.canReadExternalStorageState()) {
	    try {
        	
        	String sdpath = Environment.getExternalStorageDirectory().toString();
        	String fullpath = sdpath + market.getStorageDirectoryWeather();
        	// FileOutputStream does not create parent directories, so the weather directory is
        	// made first. An existing file with this name is overwritten.
        	StorageUtils.checkMakeDir(fullpath);
        	File f = new File(fullpath, filename);
    	    FileOutputStream fOut = new FileOutputStream(f);
    	    OutputStreamWriter osw = new OutputStreamWriter(fOut);
    	    osw.write(feed);
    	    osw.flush();
    	    osw.close();
    	    
        } catch (Exception e) {
        	e.printStackTrace();
        }		                			
	    
	}
}

    /**
     * Reads request_time from the root and the direct child elements temp and wx. The temperature
     * is built as "<value>° <units>", so 72 with units F gives "72° F". The UI message is sent
     * only when no exception occurs, and missing elements leave the old values in place.
     */
    private void parseAndUpdateCurrentWeather(Document doc) {
        try {
            Element root = doc.getDocumentElement();
            mCurrentWeather.setLastUpdatedTime(root.getAttribute("request_time"));
            NodeList nodes = root.getChildNodes();
            if (nodes.getLength() > 0) {
                for (int i = 0; i < nodes.getLength(); i++) {
                    Node node = nodes.item(i);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element element = (Element) node;
                        if (element.getTagName().equalsIgnoreCase("temp")) {
                            mCurrentWeather.setTemperature(getCharacterDataFromElement(element)
                                    + '\u00b0' + " " + element.getAttribute("units"));
                        }
                        if (element.getTagName().equalsIgnoreCase("wx")) {
                            mCurrentWeather.setConditions(getCharacterDataFromElement(element));
                        }
                    }
                }
            }
            mMainHandler.sendEmptyMessage(globals.UPDATE_CURRENT_WEATHER_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the text of the element's first child. An element with no child, or whose first
     * child is not text, gives "".
     */
    public static String getCharacterDataFromElement(Element e) {
        Node child = e.getFirstChild();
        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;
            return cd.getData();
        }
        return "";
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        // Trackball motion drives the pager from anywhere on the screen.
        return mViewPager.onTrackballEvent(event);
    }

    private static boolean isAirplaneModeOn(Context context) {
        // Reads the system airplane-mode flag and treats a missing value as off.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Fetches content items corresponding to a given category (section name).
     * 
     */
    private class GetDataForSection extends
            AsyncTask<Integer, Void, Integer> {
        /**
         * The caller sets listIndex and section before execute, because onPreExecute runs first
         * and reads listIndex; doInBackground then reads it again from params.
         */
        int pageIndex, listIndex, sectionID, prevCnt;
        SectionItem section;
        ArrayList<ContentItem> newItems;
        ListView listView;
        TextView errorView;
        boolean force;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Item count before the fetch, compared with the result after a load-more.
            prevCnt = mArticleLists.get(listIndex).articleItems.size();
            // With the headlines panel open, progress and errors show on the panel's list and
            // progress bar instead of the section page.
            if (mHeadlines) {
                listView = (ListView) findViewById(R.id.sectionlist);
                errorView = (TextView) findViewById(R.id.sectionErrorView);
                findViewById(R.id.sectionlistprogressbar).setVisibility(
                        View.VISIBLE);
            } else {
                listView = mArticleLists.get(listIndex).attachedListView;
                errorView = mSections.get(listIndex).getErrorView();
                setVisibility(mSections.get(listIndex).getTwirly(), View.VISIBLE);
            }

            // An empty list hides the load-more footer, found by its tag.
            if (listView.getAdapter().isEmpty()) {
                View footer = listView.findViewWithTag(globals.FOOTER_TAG);
                if (footer != null)
                    footer.setVisibility(View.GONE);
                listView.setFooterDividersEnabled(false);
            }
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            listIndex = params[0];
            sectionID = params[1];
            // Params order: list index, section id, force flag (1 means true), page index.
            force = params[2] == 1;
            pageIndex = params[3];
            // Asks for 15 items per page of the listed content types.
            newItems = DSWebCacheInterface.PullContentSectionAndCache(mContext,
                    String.valueOf(sectionID), pageIndex, 15, "full",
                    "Article,BlogPost,Columnist,Column", false, "", force);
            // drop articles and blog posts that have no body
            ListIterator<ContentItem> iter = newItems.listIterator(newItems
                    .size());
            // Walks backwards from the end so removals do not shift the indexes still to visit.
            // Only Article and BlogPost items without a body are dropped.
            while (iter.hasPrevious()) {
                ContentItem item = iter.previous();
                if (("Article".equals(item.get_type()) || "BlogPost".equals(item.get_type()))
                        && item.get_body() == null)
                    iter.remove();
            }
            return sectionID;
        }

        @Override
        protected void onPostExecute(final Integer result) {
            // Skips a result whose list index no longer exists after the sections were rebuilt.
            if (listIndex < mSections.size()) {

                // If we were loading more due to a user clicking the "load
                // more" button, but got nothing new, then step the page index
                // back and stop here.
                if (mUserIsLoadingMore) {
                    mUserIsLoadingMore = false;
                    // Example: 15 items before and 15 back counts as no new arrivals, so the page
                    // index steps back and the load ends here. On page 0 there is no step back,
                    // and the result is shown.
                    if (newItems.size() <= prevCnt) {
                        // No new arrivals
                        if (mArticleLists.get(listIndex).getPageIndex() > 0) {
                            mArticleLists.get(listIndex).setPageIndex(
                                    mArticleLists.get(listIndex).getPageIndex() - 1);
                            Toast.makeText(mContext,
                                    R.string.load_more_toast,
                                    Toast.LENGTH_SHORT).show();
                            section.setLoadingData(false);
                            mArticleLists.get(listIndex).enableItemsSelection();
                            if (mHeadlines)
                                findViewById(R.id.sectionlistprogressbar)
                                        .setVisibility(View.GONE);
                            else
                                setVisibility(mSections.get(listIndex)
                                        .getTwirly(), View.GONE);
                            return;
                        }
                    }
                }
                SectionItem parentSection = mSections
                        .get(listIndex);
                ArrayList<SectionItem> subsections = parentSection
                        .getSubsections();
                // For the Columnists section with a subsection other than Latest, a single
                // Columnist result is replaced by that columnist's own items, fetched into the
                // same list.
                if (subsections != null
                        && subsections.size() > 0
                        && mSections.get(listIndex).getmName()
                                .equals("Columnists")
                        && !(subsections.get(parentSection
                                .getSelectedSubsection()).getmName()
                                .equals("Latest")) && newItems.size() == 1
                        && newItems.get(0).get_type().equals("Columnist")) {
                    // A single columnist came back; load that columnist's
                    // items instead. This fetch is over, so its entry stops loading.
                    section.setLoadingData(false);
                    String id = newItems.get(0).get_content_id();
                    getColumnistData(listIndex, id, "false", pageIndex);
                } else {
                    // The list is replaced, not appended to, so it shows exactly what this fetch
                    // returned.
                    mArticleLists.get(listIndex).articleItems.clear();
                    mArticleLists.get(listIndex).articleItems.addAll(newItems);
                    mArticleLists.get(listIndex).articleListArrayAdapter
                            .notifyDataSetChanged();

                    // The error text depends on connectivity at the moment the result arrives.
                    if (NetworkUtilities.isOnline(mContext))
                        errorView.setText(R.string.no_section_data_message);
                    else
                        errorView
                                .setText(R.string.no_section_data_message_offline);
                    if (newItems.size() == 0) {
                        listView.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                    } else {
                        listView.setFooterDividersEnabled(true);
                        listView.setVisibility(View.VISIBLE);
                        errorView.setVisibility(View.GONE);
                    }
                    // scroll back to the top if we're not loading more
                    if (mSections.size() >= listIndex) {
                        // Only a first-page load scrolls to the top; a load-more keeps the scroll
                        // position.
                        if (pageIndex == 0)
                            listView.setSelection(0);
                        mArticleLists.get(listIndex).enableItemsSelection();
                        if (mHeadlines)
                            findViewById(R.id.sectionlistprogressbar)
                                    .setVisibility(View.GONE);
                        else
                            setVisibility(mSections.get(listIndex).getTwirly(),
                                    View.GONE);
                        // Clears the flag on the entry that getArticlesData set, which allows the
                        // next fetch for it.
                        section.setLoadingData(false);

                        // add thumbnails
                        for (int i = 0; i < mArticleLists.get(listIndex).articleItems
                                .size(); i++) {
                            ContentItem contentItem = mArticleLists
                                    .get(listIndex).articleItems.get(i);
                            handleThumbForArticle(contentItem, i, listIndex,
                                    mExecutorService, mMainHandler,
                                    mArticleLists.get(listIndex));
                        }

                        // The first section to load closes the splash: the pager moves to page 1,
                        // the first section, and the first-run overlays run.
                        if (findViewById(R.id.splash_container)
                                .getVisibility() == View.VISIBLE) {
                            android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(
                                    metrics);

                            if (mViewPager.getAdapter().getCount() > 0)
                                mViewPager.setCurrentItem(1, false);
                            hideSplashAndDoInitialOverlaysIfRequired();
                        }

                        // Deep linking waits for this first load, because it needs mSections and
                        // the section views; it runs once.
                        if (mHandleDeepLinking) {
                            mHandleDeepLinking = false;
                            handleDeepLinking();
                        }

                        if (mDeepSectionID != null && mHandleArticleView) {
                            // result is the fetched section or subsection id. Only the fetch for
                            // the deep-linked id opens the article.
                            if (result.equals(Integer.valueOf(mDeepSectionID))) {
                                mHandleArticleView = false;
                                displayDeepLinkedArticle();
                            }
                        }

                        // Once a section has been opened from headlines, that panel's adapter
                        // shares this list, so it is refreshed too.
                        if (mArticleListArrayAdapter != null) {
                            mMainHandler.sendEmptyMessage(globals.SHOW_SECTION_VIA_HEADLINES);
                        }
                    }

                }
            }
        }

        /**
         * Opens the deep-linked article through SHOW_ARTICLE with its position if the loaded list
         * contains its content id. Otherwise it shows the section's overlay and fetches the item
         * on its own.
         */
        private void displayDeepLinkedArticle() {
            for (int a = 0; a < mArticleLists.get(listIndex).articleItems
                    .size(); a++) {
                if (mArticleLists.get(listIndex).articleItems.get(a)
                        .get_content_id().equalsIgnoreCase(mDeepContentID)) {
                    Message m = mMainHandler.obtainMessage(globals.SHOW_ARTICLE, a, 0);
                    mMainHandler.sendMessage(m);
                    return;
                }
            }

            // Not found in the loaded items, so fetch the content item
            // directly.
            mSections.get(mSelectedSection).getTwirly().setVisibility(
                    View.VISIBLE);
            LoadAndDisplayOrphanContentItem loadOrphan = new LoadAndDisplayOrphanContentItem();
            loadOrphan.execute(mDeepContentID, String.valueOf(sectionID));
        }
    }

    /**
     * Fetches the child content items of a content item.
     * 
     */
    private class GetDataForChildrenOfContentItem extends AsyncTask<String, Void, Integer> {
        /**
         * Set by getColumnistData before execute, because onPreExecute reads it.
         */
        int listIndex;
        View listView;
        TextView errorView;
        ArrayList<ContentItem> items;
        String parentID = "";
        String pageIndex;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mHeadlines) {
                listView = findViewById(R.id.sectionlist);
                errorView = (TextView) findViewById(R.id.sectionErrorView);
                findViewById(R.id.sectionlistprogressbar).setVisibility(
                        View.VISIBLE);
            } else {
                setVisibility(mSections.get(listIndex).getTwirly(), View.VISIBLE);
                listView = mArticleLists.get(listIndex).attachedListView;
                errorView = mSections.get(listIndex).getErrorView();
            }
        }

        @Override
        protected Integer doInBackground(String... params) {
            // The params are read by position: [0] parent id, [1] force ("true" in any case,
            // anything else is false), [2] types, [3] filter, [4] list index, [5] page index.
            parentID = params[0];
            String force = params[1];
            String types = params[2];
            String filter = params[3];
            pageIndex = params[5];
            listIndex = Integer.valueOf(params[4]);
            boolean forceboolean = false;
            if (force.equalsIgnoreCase("true"))
                forceboolean = true;
            items = DSWebCacheInterface.PullContentChildrenOfItemAndCache(
                    mContext, parentID, Integer.parseInt(pageIndex),
                    15, "full", types, true, filter, forceboolean);
            // Returns the list size before replacement.
            return mArticleLists.get(listIndex).articleItems.size();
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Replaces the list with the children and always scrolls to the top.
            mArticleLists.get(listIndex).articleItems.clear();
            mArticleLists.get(listIndex).articleItems.addAll(items);
            if (NetworkUtilities.isOnline(mContext))
                errorView.setText(R.string.no_section_data_message);
            else
                errorView.setText(R.string.no_section_data_message_offline);
            if (items.size() == 0) {
                listView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
            }

            for (int i = 0; i < mArticleLists.get(listIndex).articleItems
                    .size(); i++) {
                ContentItem contentItem = mArticleLists.get(listIndex).articleItems.get(i);
                handleThumbForArticle(contentItem, i, listIndex,
                        mExecutorService, mMainHandler,
                        mArticleLists.get(listIndex));
            }

            if (mHeadlines)
                findViewById(R.id.sectionlistprogressbar).setVisibility(
                        View.GONE);
            else
                setVisibility(mSections.get(listIndex).getTwirly(), View.GONE);

            mArticleLists.get(listIndex).articleListArrayAdapter.notifyDataSetChanged();
            mArticleLists.get(listIndex).attachedListView.setSelection(0);
            mArticleLists.get(listIndex).enableItemsSelection();
            mSections.get(listIndex).setLoadingData(false);

            if (findViewById(R.id.splash_container).getVisibility() == View.VISIBLE) {
                android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);

                if (mViewPager.getAdapter().getCount() > 0)
                    mViewPager.setCurrentItem(1, false);
                hideSplashAndDoInitialOverlaysIfRequired();
            }

            if (mHandleDeepLinking) {
                mHandleDeepLinking = false;
                handleDeepLinking();
            }

            if (mDeepSectionID != null && mHandleArticleView) {
                if (result.equals(Integer.valueOf(mDeepSectionID))) {
                    mHandleArticleView = false;
                }
            }

            if (mArticleListArrayAdapter != null) {
                Log.e(TAG, "send SHOW_SECTION_VIA_HEADLINES message");
                mMainHandler.sendEmptyMessage(globals.SHOW_SECTION_VIA_HEADLINES);
            }
        }
    }

    /**
     * Fetches profile data, then loads the sections.
     * 
     */
    private class GetProfile extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Blocking profile fetch into the cache; onPostExecute reads the ad settings from it.
            DSWebCacheInterface.PullProfileAndCache(mContext);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The ad unit defaults come from the freshly cached profile, before sections and
            // section ads load.
            AdMobDFP.Ad.INSTANCE.setDefaultAdUnitId(DSCacheAccessHelper
                    .getGlobalPrefValue(mContext, "Default Ad Zone"));
            AdMobDFP.Ad.INSTANCE.setAdUnitBase(DSCacheAccessHelper.getGlobalPrefValue(
                    mContext, "Ad Unit ID"));

            new GetSections().execute();

            // We handle startup ads here, because the profile is when we learn
            // which ad zone id(s) to use.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences settings = getSharedPreferences(
                            market.getSharedPreferencesFileName(), Context.MODE_PRIVATE);
                    // Allows the launch ad at most once per 86,400,000 ms (24 hours). Example:
                    // shown at time T, a relaunch at T + 23 h does nothing; at T + 25 h, while
                    // online, the new time is saved and the ad is flagged. The time is recorded
                    // when the ad is flagged, not when it is shown.
                    long lastSplashAdTime = settings.getLong(
                            "cyvarix_last_splash_ad_time", 0);
                    long currTime = System.currentTimeMillis();

                    // show the launch ad at most once a day
                    if (globals.ENABLE_ADS
                            && DSCacheAccessHelper.getGlobalPrefValue(mContext,
                                    "Launch Ad Zone") != null) {
                        if (lastSplashAdTime < (currTime - 86400000L)) {
                            if (NetworkUtilities.isOnline(mContext)) {
                                SharedPreferences.Editor editor = settings
                                        .edit();
                                editor.putLong(
                                        "cyvarix_last_splash_ad_time",
                                        currTime);
                                editor.commit();
                                mShouldShowStartupAd = true;
                            }
                        }
                    }
                    // TRIGGER_SPLASH_AD shows the dialog only if the flag above was set.
                    if (market.showSplashAd()) {
                        mMainHandler.sendEmptyMessage(globals.TRIGGER_SPLASH_AD);
                    }
                }
            }).start();
        }
    }

    private class GetSections extends
            AsyncTask<Void, Void, ArrayList<SectionItem>> {
        @Override
        protected ArrayList<SectionItem> doInBackground(Void... params) {

            // Blocking fetch of the flat section list, top-level sections and subsections
            // together.
            return DSWebCacheInterface.PullSectionsAndCache(mContext);
        }

        @Override
        protected void onPostExecute(ArrayList<SectionItem> result) {

            if (result.size() > 0) {
                ArrayList<SectionItem> subsections;
                // New subsections are later appended with addAll, so the old lists are emptied
                // first, here on the UI thread that reads them. Without this, each reload would
                // duplicate the subsections.
                for (SectionItem section : mSections) {
                    subsections = section.getSubsections();
                    subsections.clear();
                }
                mSections.clear();
                ArrayList<SectionItem> subSections;
                for (SectionItem section : result) {
                    // Rebuilds the tree. Each top-level section (parent -1) receives every entry
                    // whose parent is its id, and top-level sections named videos, in any case,
                    // are left out of mSections. Subsections whose parent is not top-level are not
                    // attached.
                    if (section.getmParentId() == -1) {
                        subSections = new ArrayList<SectionItem>();
                        for (SectionItem subsection : result) {
                            if (subsection.getmParentId() == section.getmId()) {
                                subSections.add(subsection);
                            }
                        }
                        section.getSubsections().addAll(subSections);
                        if (!section.getmName().equalsIgnoreCase("videos")) {
                            mSections.add(section);
                        }
                    }
                }

                // Sorting before setupSectionsViews makes section i's views and list line up with
                // pager page i + 1.
                orderAndReconfigureSections();

                setupSectionsViews();
                // INITIALIZE_HEADLINES is queued first so the grid page exists before
                // INITIALIZE_SECTIONS attaches the pager, whose page 0 is that grid.
                mMainHandler.sendEmptyMessage(globals.INITIALIZE_HEADLINES);
                mMainHandler.sendEmptyMessage(globals.INITIALIZE_SECTIONS);
            } else {
                // An empty section list shows a toast, plus an offline alert when there is no
                // connection.
                mMainHandler.sendEmptyMessage(globals.SHOW_CANNOT_LOAD_SECTIONS_TOAST);
            }
        }
    }

    /**
     * Offline download. Params are progress bar, progress text, spinner, dialog and type. The
     * views are assigned in doInBackground before the first publishProgress, so onProgressUpdate
     * sees them.
     */
    private class DownloadOfflineContent extends AsyncTask<Object, Object, Void> {
        ProgressBar progressBar;
        TextView progressText;
        ProgressBar twirly;
        AlertDialog dialog;
        String downloadType;
        int sectionCnt = 0;

        @Override
        protected Void doInBackground(Object... params) {
            progressBar = (ProgressBar) params[0];
            progressText = (TextView) params[1];
            twirly = (ProgressBar) params[2];
            dialog = (AlertDialog) params[3];
            downloadType = (String) params[4];

            publishProgress(0, "Downloading list of sections");

            ArrayList<SectionItem> allSections = DSWebCacheInterface.PullSectionsAndCache(mContext);

            if (!isCancelled()) {
                /*** get top-level/currently-used sections ***/
                ArrayList<SectionItem> sectionsToDownload = new ArrayList<SectionItem>();

                // full archive requested
                if (downloadType.equals("full")) {
                    sectionsToDownload = allSections;
                }

                // currently-used sections requested
                else {
                    // Quick mode takes, for each top-level section, only its first listed
                    // subsection; a top-level section with no subsections contributes nothing.
                    // Full mode takes every section, top-level ones included.
                    for (SectionItem section : allSections) {
                        if (section.getmParentId() == -1) {
                            for (SectionItem subsection : allSections) {
                                if (subsection.getmParentId() == section.getmId()) {
                                    sectionsToDownload.add(subsection);
                                    break;
                                }
                            }
                        }
                    }
                }

                // For each section, obtain the most recent content items and
                // store each item's content in the cache db (i.e. download).
                // Update the progress bar at the end of each section.
                sectionCnt = sectionsToDownload.size();
                for (int i = 0; i < sectionCnt; i++) {
                    SectionItem section = sectionsToDownload.get(i);
                    DSWebCacheInterface.PullContentSectionAndCache(mContext,
                            String.valueOf(section.getmId()),
                            0, // pageIndex => 0 = most recent
                            15, // per_page count
                            "full", "Article,BlogPost,Columnist,Column",
                            false, "", true);
                    // Percent of sections done, truncated: after 3 of 8, 3/8*100 = 37.5 becomes
                    // 37.
                    publishProgress(
                            (int) ((float) (i + 1) / sectionCnt * 100),
                            (i + 1) + " of " + sectionCnt + " sections downloaded");

                    // kill the task if the cancel button was clicked
                    if (isCancelled()) {
                        break;
                    }
                }
                publishProgress(100, "Complete");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            twirly.setVisibility(View.GONE);
            Button cancelButton =
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            // After completion the Cancel button reads Done. Tapping it only closes the dialog,
            // since cancelling a finished task has no effect.
            cancelButton.setText("Done");
        }

        @Override
        protected void onProgressUpdate(Object... progress) {
            super.onProgressUpdate(progress[0]);
            progressBar.setProgress((Integer) progress[0]);
            progressText.setText((String) progress[1]);
        }
    }




    
	
    
    
    
	// Your local Handler object
	
    
    private class MainHandler extends Handler {
        /**
         * Single UI-thread entry point for work started elsewhere; arg1 carries a section or
         * article index where noted.
         */
        @Override
        public void handleMessage(Message msg) {
			if (!mOnDestroyTriggered) {
				switch (msg.what) {
		            // Order matters: reconcile the saved order (which sets the divider), bind the
		            // reorder list, rebuild the active indexes (which detaches the old adapter),
		            // then build the indicator and a new adapter.
		            case globals.INITIALIZE_SECTIONS:
		            	
		    			// Perform common initialization
		    			
		    			init_reordered_sections_data();
		    			init_reordered_sections_ui();
		    			set_active_sections_indexes();
		    			
		    			setupActiveSectionsIndicatorView();
		            	attachActiveSectionsViews();
		            	
		                if (mActiveSectionsIndexes.size() > 0) {
		    				
		    				// Show the first active section      				
		    				
		    				findViewById(R.id.mainview_container).setVisibility(View.VISIBLE);
		
		    				if (market.getHeaderButtonsEnabled()) {
			    				Button settingsButton = (Button) findViewById(R.id.button_settings);
			    				settingsButton.setVisibility(View.VISIBLE);
		    				    settingsButton.setOnClickListener(new View.OnClickListener() {
		    				    	@Override
		    						public void onClick(View v) {
		    				    		findViewById(R.id.settingsview_container).setVisibility(View.VISIBLE);
		    				    	}
		    				    });
		    				}
		    				
		    				mScenesIndicator.setHighlighted(1);
		                    if (mViewPager.getAdapter().getCount() > 0) {
		            			mViewPager.setCurrentItem(1);
		        		    }
		                    
		                    // mSections is sorted with the active sections first, so the first
		                    // active index is normally section 0, matching page 1.
		                    mSelectedSection = mActiveSectionsIndexes.get(0);
		                    int subsect_index = mSections.get(mSelectedSection).getSelectedSubsection();
		                    
		        		    appProperties.setSectionTitle(mSections.get(mSelectedSection).getmName());
		        		    
		        		    if (mSections.get(mSelectedSection).getSubsections().size() > 0) {
		                    	appProperties.setSubsectionTitle(mSections.get(mSelectedSection).getSubsections().get(subsect_index).getmName());                    	
		                    	appProperties.setAdZone(mSections.get(mSelectedSection).getSubsections().get(subsect_index).getAdzone());
		                    } else {
		                    	appProperties.setSubsectionTitle(mSections.get(mSelectedSection).getmName());                    	
		                    	appProperties.setAdZone(mSections.get(mSelectedSection).getAdzone());
		                    }

		                    if (OmnitureGlobals.ENABLE_OAM) {
			                    // Track this event to Omniture
			                    trackOmnitureEvent(appProperties.getSectionTitle() + " / " + appProperties.getSubsectionTitle());
		                    }
		      				
		    			} else {
		                    // No active sections: display the first section.
		                    showSection(0);
		                    // With no active sections no section page is created, so no fetch
		                    // would hide the splash; it is hidden here instead.
		                    findViewById(R.id.mainview_container).setVisibility(View.VISIBLE);
		                    hideSplashAndDoInitialOverlaysIfRequired();
		                }
		                
		    			// Set up the ads view
	    				handleAdsViewSetup();
	                    break;
		
		            case globals.SHOW_CANNOT_LOAD_SECTIONS_TOAST:
		            	Toast.makeText(mContext, getString(R.string.cannot_load_sections), Toast.LENGTH_LONG).show();
		            	if (isAirplaneModeOn(mContext) || !NetworkUtilities.isOnline(mContext)) {
		            		showNoConnectionAlert();
		            	}
		            	break;
		    
		            case globals.UPDATE_SECTION_DATA:
		                // arg1 is the section index sent by a thumbnail job.
		                if (mSections.size() >= msg.arg1) {
		                	mArticleLists.get(msg.arg1).articleListArrayAdapter.notifyDataSetChanged();
		                }
		                break;
		                
		            case globals.SHOW_ARTICLE:
		                	
		                mSelectedArticle = msg.arg1;
		
		                // Save Article info into Application Context to retrieve later from Overview Activity
		                appProperties.setSelectedArticle(mSelectedArticle);
		                appProperties.setSelectedArticlesList(mArticleLists.get(mSelectedSection).articleItems);
		
		                showArticle();
		                
		    			break;
		    	
		            case globals.SHOW_ARTICLE_VIA_HEADLINES:
		
		                // Mirrors showArticle, but reads from mSelectedSectionViaHeadlines and
		                // uses the subsection title as the banner.
		                mSelectedArticle = msg.arg1;
		
		                // Save Article info into Application Context to retrieve later from Overview Activity
		                appProperties.setSelectedArticle(mSelectedArticle);
		                appProperties.setSelectedArticlesList(mArticleLists.get(mSelectedSectionViaHeadlines).articleItems);
		                
		                if (market.searchEnabled()) {
		                	appProperties.setSearchTerm(mSearchView.getText());
		                }
		                
		                if (mSections.get(mSelectedSectionViaHeadlines).getSubsections().size() > 0) {
		                	int subsect_index = mSections.get(mSelectedSectionViaHeadlines).getSelectedSubsection();
		                	appProperties.setSubsectionTitle(mSections.get(mSelectedSectionViaHeadlines).getSubsections().get(subsect_index).getmName());
		                	appProperties.setAdZone(mSections.get(mSelectedSectionViaHeadlines).getSubsections().get(subsect_index).getAdzone());
		                } else {
		                	appProperties.setSubsectionTitle(mSections.get(mSelectedSectionViaHeadlines).getmName());
		                	appProperties.setAdZone(mSections.get(mSelectedSectionViaHeadlines).getAdzone());
		                }
		                
		                ContentItem selectedContentItem = mArticleLists.get(mSelectedSectionViaHeadlines).articleItems.get(mSelectedArticle);
		                // if the content type of this article is "Columnist", then open the nested content list with the columnist ID
		                
		                if (selectedContentItem.get_type() != null && selectedContentItem.get_type().equalsIgnoreCase("Columnist")) {
		        			Intent columnistListIntent = new Intent(mActivity.getApplicationContext(), NestedContentListActivity.class);
		                	appProperties.setSubsectionTitle(selectedContentItem.get_title());
		        			columnistListIntent.putExtra(NestedContentListActivity.COLUMNIST_ID, selectedContentItem.get_content_id());
		        			startActivityForResult(columnistListIntent, 9);
		        			
		                } else {
		        			// Open Article Fullscreen activity if this content is a regular Article
	        			
			                final Intent article_detail_via_headlines_intent = new Intent(mContext, ArticleDetailActivity.class);
		
			                // Use the selected subsection's name if the section has subsections
		                	String subsectionName;
			                if (mSections.get(mSelectedSectionViaHeadlines).getSubsections().size() > 0) {
				                int subsect_index = mSections.get(mSelectedSectionViaHeadlines).getSelectedSubsection();
			                    subsectionName = mSections.get(mSelectedSectionViaHeadlines).getSubsections().get(subsect_index).getmName();                    	
			                } else {
			                	subsectionName = mSections.get(mSelectedSectionViaHeadlines).getmName();
			                }
			
			                appProperties.setSubsectionTitle(subsectionName);
			                
			                article_detail_via_headlines_intent.putExtra("banner_text", appProperties.getSubsectionTitle());
			                
			                startActivityForResult(article_detail_via_headlines_intent, globals.ACTIVITY_ARTICLEDETAIL);

					    }
		    	
						break;
		                
	                case globals.SHOW_SECTION_VIA_HEADLINES:      // Just refresh the current section
	                	
	                	// Hides the panel's progress bar and redraws its list after a fetch has
	                	// finished.
	                	findViewById(R.id.sectionlistprogressbar).setVisibility(View.GONE);
		                mArticleListArrayAdapter.notifyDataSetChanged();
		                break;
		                
		            case globals.UPDATE_SUBSECTION_BUTTON:      // Subsection tab has been clicked
		                // Update text of the section's subsection button with current subsection title
		                int subsection_index = mSections.get(mSelectedSection).getSelectedSubsection();
		                // Reads mSelectedSection, so handleDeepLinking and the subsection picker
		                // set that section first. The per-section button is null when the section
		                // has one subsection or none.
		                String button_title = mSections.get(mSelectedSection).getSubsections().get(subsection_index).getmName();
		                if (mSections.get(mSelectedSection).getSubsectionButton() != null) {
		                	mSections.get(mSelectedSection).getSubsectionButton().setText(button_title);
		                }
		                // Update the main subsection button with the subsection title
		                ((Button) findViewById(R.id.subsection_button)).setText(button_title);
		                break;
		            	
					case globals.SHOW_TOAST_ARTICLE_ADDED_TO_FAVORITES:
						Toast.makeText(next.this, "Article added to Favorites.", Toast.LENGTH_SHORT).show();
						break;
		            	
					case globals.SHOW_TOAST_ARTICLE_ALREADY_IN_FAVORITES:
						Toast.makeText(next.this, "Article already added to Favorites.", Toast.LENGTH_SHORT).show();
						break;
						
					case globals.SHOW_TOAST_CANNOT_SHOW_FAVORITES_NO_SD_CARD:
						Toast.makeText(next.this, "cannot show favorites, SD card not available", Toast.LENGTH_SHORT).show();
						break;
		        	
					case globals.INITIALIZE_HEADLINES:
		            	// Setup main Menu items, Headlines List, Grid-View, Weather Item etc
			    		
		            	setupHeadlinesList();
			    		// Builds grid page 0 before INITIALIZE_SECTIONS attaches the pager.
			    		// Weather loads once the weather button exists.
			    		setupMainMenuGridView();
					    
					    if (market.getWeatherEnabled()) {
							getWeather();
		        		}
						
						break;
					
					case globals.SETUP_UI_FOR_REORDERED_SECTIONS:
			
						// Clear and re-init all active sections indicator views:
		    			set_active_sections_indexes();
		    			
		    			// Same pager rebuild as INITIALIZE_SECTIONS, without reading the saved
		    			// order again.
		    			setupActiveSectionsIndicatorView();
		            	attachActiveSectionsViews();
		            	
		            	break;
					
					case globals.SHOW_TOAST_NO_PHOTO_GALLERIES_ALL_SECTIONS_INACTIVE:
						Toast.makeText(mContext, "No photo galleries, all sections are inactive. Please add active sections in Settings / Reorder Sections.", Toast.LENGTH_LONG).show();
						break;
						
					case globals.SHOW_TOAST_CANNOT_ACCESS_SD_CARD:
						Toast.makeText(next.this, "Error accessing SD card. Make sure you have an SD card inserted.", Toast.LENGTH_SHORT).show();
						break;
						
					case globals.SHOW_TOAST_ERROR_ACCESSING_SD_CARD:
						Toast.makeText(next.this, "Error while accessing SD card.", Toast.LENGTH_SHORT).show();
						break;
						
					case globals.SHOW_TOAST_ERROR_ADDING_ARTICLE_TO_FAVORITES:
						Toast.makeText(next.this, "Error adding article added to Favorites.", Toast.LENGTH_SHORT).show();
						break;
		            	
					case globals.SHOW_TOAST_ARTICLE_NOT_SAVED_TO_FAVORITES_NO_SDCARD:
						Toast.makeText(next.this, "Cannot save article save to favorites, SD card not available.", Toast.LENGTH_SHORT).show();
						break;
		            
		            case globals.SHOW_TOAST_FACEBOOK_LOGIN_SUCCESS:
		            	Toast.makeText(next.this, "Facebook login successful.", Toast.LENGTH_SHORT).show();
		            	if (mFacebookLoginLogoutButton != null) {
		            		mFacebookLoginLogoutButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.facebook_logout_background));
		            	}
		            	break;
		            	
		            case globals.SHOW_TOAST_FACEBOOK_LOGGED_OUT:
		            	Toast.makeText(next.this, "Facebook logout successful.", Toast.LENGTH_SHORT).show();
	            		if (mFacebookLoginLogoutButton != null) {
		            		mFacebookLoginLogoutButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.facebook_login_background));
		            	}
		            	break;
		            	
		            case globals.SHOW_TOAST_FACEBOOK_LOGIN_FAILED:
		            	Toast.makeText(next.this, "Facebook login failed.", Toast.LENGTH_SHORT).show();
		            	break;
		            	
		            case globals.SHOW_TOAST_FACEBOOK_POST_SUCCESS:
		            	Toast.makeText(next.this, "Facebook post successful.", Toast.LENGTH_SHORT).show();
		            	break;
		            	
		            case globals.SHOW_TOAST_FACEBOOK_POST_FAILED:
		            	Toast.makeText(next.this, "Facebook post failed. Try logging out and then logging back into Facebook from the Settings menu." , Toast.LENGTH_LONG).show();
		            	break;
		            	
		            case globals.SHOW_TOAST_TWITTER_LOGIN_SUCCESS:
		            	Toast.makeText(next.this, "Twitter login successful.", Toast.LENGTH_SHORT).show();
		            	if (mTwitterLoginLogoutButton != null) {
		            		mTwitterLoginLogoutButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.twitter_logout_background));
		            	}
		            	// Toggle the container to force a screen refresh after twitter login
		            	findViewById(R.id.twitterlogin_container).setVisibility(View.GONE);
		            	findViewById(R.id.twitterlogin_container).setVisibility(View.VISIBLE);
		            	findViewById(R.id.twitterlogin_container).setVisibility(View.GONE);
		            	// Rebuilds the settings rows so the Twitter button shows the logout icon.
		            	mSettingsListSectionedAdapter.notifyDataSetInvalidated();
		            	
		            	break;
		            	
		            case globals.SHOW_TOAST_TWITTER_LOGIN_FAILED:
		            	findViewById(R.id.twitterlogin_container).setVisibility(View.GONE);
		            	Toast.makeText(next.this, "Twitter login failed.", Toast.LENGTH_SHORT).show();
		            	findViewById(R.id.twitterlogin_container).setVisibility(View.GONE);
		            	break;
					
					case globals.UPDATE_CURRENT_WEATHER_DATA:
					    
						if (mCurrentWeather != null) {
							// This case touches views, so the weather thread sends this message
							// instead of updating them itself.
							mWeatherButtonText.setText(mCurrentWeather.getTemperature());
						
							if (market != null) {
								if (market.getMarketName().equalsIgnoreCase("Chicago Tribune")) {
									mWeatherButtonIcon.setImageDrawable(mResources.getDrawable(getWeatherIconSelectorInverted(mCurrentWeather.getConditions())));
								} else {
									mWeatherButtonIcon.setImageDrawable(mResources.getDrawable(getWeatherIconSelector(mCurrentWeather.getConditions())));
								}
							}
						}
						
						break;
					
					case globals.REMOVE_SPLASH_SCREEN:
						
						if (globals.ENABLE_LOGS) Log.e(TAG, "received message REMOVE_SPLASH_SCREEN");
		
						hideSplashAndDoInitialOverlaysIfRequired();
	
						break;
	
		            case globals.SHOW_NO_STORIES_TOAST:      // no content fetched
		                if (mArticleLists.get(msg.arg1).articleItems.size() == 0) {
		                	Toast toast = Toast.makeText(mContext, "NO STORIES ARE AVAILABLE FOR THIS SECTION", Toast.LENGTH_LONG); 
		                	// Raised by 150 scaled by density, which is 300 px at density 2.0.
		                	toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) (mPixelDensity * 150.0f));
		                    toast.show();
		                }
		                break;
					
					case globals.SHOW_SPLASH_DIALOG:
						
						getDialog(LAUNCH_SPLASH_DIALOG).show();
	
						break;
					
					case globals.SHOW_PRIVACY_DIALOG:
						
						getDialog(PRIVACY_POLICY_DIALOG).show();
	
						break;
	                	 
		            case globals.SHOW_BAD_CONNECTION_DIALOG:
		            	
		            	DialogUtil.showOfflineAlert(next.this);
		                break;
	                
		            case globals.TRIGGER_SPLASH_AD:
					    
						if (mShouldShowStartupAd) {
					    	
					    	// Cleared before showing, so a second trigger shows nothing; the
					    	// privacy dialog also sends one.
					    	mShouldShowStartupAd = false;

					    	mMainHandler.sendEmptyMessage(globals.SHOW_SPLASH_DIALOG);
	
						}
					    
						break;
					
					case globals.INCREMENT_PAGE_INDEX:
						
						if (NetworkUtilities.isOnline(mContext)) {
			    			// Marks the load as user-requested so that an empty next page is
			    			// undone in GetDataForSection.
			    			mUserIsLoadingMore = true;
			    			
			    			mArticleLists.get(mSelectedSection).disableItemsSelection();
			    			getArticlesDataNextIndex(mSelectedSection);
		    			} else {
		    				mMainHandler.sendEmptyMessage(globals.SHOW_BAD_CONNECTION_DIALOG);
		    			}
						
						break;
					
		            default:
		                break;
				}
			}
        }
	}

    /**
     * Headlines rows show the section name rendered from HTML and the market's icon for that name.
     * Row views are reused through a ViewHolder tag.
     */
    class HeadlinesListArrayAdapter extends ArrayAdapter<SectionItem> {
    	
        private ArrayList<SectionItem> items;

        public HeadlinesListArrayAdapter(Context context, int textViewResourceId, ArrayList<SectionItem> items) {
        	
            super(context, textViewResourceId, items);
            this.items = items;
            
        }

        private class ViewHolder {
            ImageView thumbnail;
            TextView title;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	
            View v = convertView;
            ViewHolder holder; 
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.headlineslistrow, null);
                
                holder = new ViewHolder();
                holder.title = (TextView) v.findViewById(R.id.headlineslistrowtitle);
                holder.thumbnail = (ImageView) v.findViewById(R.id.headlineslistrowthumbnail);
                v.setTag(holder);
                
            } else {
            	
            	holder = (ViewHolder)v.getTag();
            	
            }
            
            SectionItem c = items.get(position);
            if (c != null) {
            	
                holder.title.setText(Html.fromHtml(c.getmName()));
                holder.thumbnail.setBackgroundDrawable(getHeadlineIcon(c.getmName()));
                
            }

            // This is used to enable pressed/selected states for the listview items
    	    ColorStateList csl = new ColorStateList(
                    new int[][] {
                            new int[] { android.R.attr.state_pressed}, // pressed
                            new int[] { android.R.attr.state_focused}, // focused
                            new int[] { }                              // default
                    },
                    new int[] { Color.WHITE,
                    		Color.WHITE,
                    		Color.BLACK } 
            );
            holder.title.setTextColor(csl);

        	if (globals.ENABLE_LOGS) Log.e(TAG, "getView called for HEADLINES row " + c.getmName());

        	return v;
            
        }
        
    }


	/**
	 * Fetches and opens one content item that was not in the loaded list. While it loads, the
	 * section's list is hidden and its overlay shown.
	 */
	private class LoadAndDisplayOrphanContentItem extends AsyncTask<String, Void, Integer> {

		ArrayList<ContentItem> newItems;
		ListView listView;
		String contentId;
		String sectionId;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			
			// Show spinner
			listView = mArticleLists.get(mSelectedSection).attachedListView;        	
			listView.setVisibility(View.GONE);
			setVisibility(mSections.get(mSelectedSection).getTwirly(), View.VISIBLE);
			
	    }

		@Override
		protected Integer doInBackground(String... params) {

			contentId = params[0];
			sectionId = params[1];
			
			// Blocking call, made here on the background thread.
			ContentItem orphanItem = DSWebCacheInterface.PullSingleContentItem(mContext, contentId, sectionId, 0, 15, "full", "Article,BlogPost,Columnist,Column", false, null, true); // blocking call, NOT to call in UI thread
			
			newItems = new ArrayList<ContentItem>();
			// A failed fetch (null) or an item without a content id is not kept, so the returned
			// count is then 0.
			if (orphanItem != null && orphanItem.get_content_id() != null)
				newItems.add(orphanItem);
			
			// Save fetched results into Application Context to retrieve when launching Article Fullscreen activity   
			if (newItems.size() > 0 && newItems.get(0).get_content_id() != null) {
	    		appProperties.setSelectedArticlesList(newItems);
	    	} 
			
			// The article position is reset to 0 even when nothing was fetched.
			appProperties.setSelectedArticle(0);
			
			return newItems.size();
			
	    }

		@Override
		protected void onPostExecute(Integer nb_articles) {
			
        	// Hide spinner
			listView.setVisibility(View.VISIBLE);
			setVisibility(mSections.get(mSelectedSection).getTwirly(), View.GONE);
			
			// showArticle runs only when the fetched item was kept.
			if (nb_articles > 0) {
				showArticle();
			}
			
		}
		
	}

	/**
	 * Exchanges the callback's oauth_verifier for an access token. The consumer already holds the
	 * request token from LoginToTwitter; it is copied into AppProperties and set back on the
	 * consumer before the exchange. A result of 1 means logged in, 0 a failure.
	 */
	private class TwitterLogIn extends AsyncTask<Bundle, Void, Integer> {
		Bundle values;

		@Override
		protected Integer doInBackground(Bundle... params) {
			values = params[0];
			Integer result = 0;
			appProperties.setTwitterOAuthRequestToken(appProperties
					.getTwitterOAuthConsumer().getToken());
			appProperties.setTwitterOAuthRequestTokenSecret(appProperties
					.getTwitterOAuthConsumer().getTokenSecret());
			appProperties.setTwitterOAuthVerifier(values
					.getString("oauth_verifier"));
			appProperties.getTwitterOAuthConsumer().setTokenWithSecret(
					appProperties.getTwitterOAuthRequestToken(),
					appProperties.getTwitterOAuthRequestTokenSecret());
			try {
				appProperties.getTwitterOAuthProvider().retrieveAccessToken(
						appProperties.getTwitterOAuthConsumer(),
						appProperties.getTwitterOAuthVerifier());

				if (globals.ENABLE_LOGS)
					Log.e(TAG,
							"--- twitter OAuth --- "
									+ "Logged into Twitter AND access token retrieved successfuly");

				appProperties.setTwitterLoggedIn(true);
				result = 1;
			} catch (Exception e) {
				if (globals.ENABLE_LOGS)
					Log.e(TAG, "--- twitter OAuth --- "
							+ "Failed to retrieve access token");
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {

			// 42: login succeeded, 43: login failed
			if (result == 1) {
				mMainHandler.sendEmptyMessage(globals.SHOW_TOAST_TWITTER_LOGIN_SUCCESS);
			} else {
				mMainHandler.sendEmptyMessage(globals.SHOW_TOAST_TWITTER_LOGIN_FAILED);
			}
		}
	}

	class MenuGridViewAdapter extends BaseAdapter {

		public MenuGridViewAdapter(Context c) {

			// Overwrites the static mContext with the given context.
			mContext = c;
		}

		@Override
		public int getCount() {
			// The cell count comes from the market; positions map to menu codes through
			// getMenuGridViewMapping.
			return market.getGridCount();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {

				LayoutInflater vi = (LayoutInflater) next.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.menugridcell, null);
			}

			// Cells are half the screen width and a third of the space left on page 0. That space
			// is the pager height minus the weather bar, the search bar and, with bottom ads and a
			// default ad zone, the ad height. Example: 900 - 120 - 80 - 100 = 600, giving 200 px
			// rows.
			int cell_width = mDisplayWidth / 2;
			int mainGridViewHeight = mViewPager.getHeight();
			if (market.getWeatherEnabled()) {
				mainGridViewHeight -= mWeatherButtonContainerView.getHeight();
			}
			if (market.searchEnabled()) {
				mainGridViewHeight -= mSearchContainerView.getHeight();
			}

			String defaultAdZone = AdMobDFP.Ad.INSTANCE.defaultAdUnitId;
			if (defaultAdZone != null && defaultAdZone.length() > 0) {
				if (!market.showAdsTop()) {
					mainGridViewHeight -= mAdHeight;
				}
			}
			int cell_height = mainGridViewHeight / 3;
			AbsListView.LayoutParams cvrlp = new AbsListView.LayoutParams(
					cell_width, cell_height);

			((RelativeLayout) convertView).setLayoutParams(cvrlp);

			ImageView iView = (ImageView) convertView
					.findViewById(R.id.menugridcellimage);
			TextView tview = (TextView) convertView
					.findViewById(R.id.menugridcelltext);

			iView.setBackgroundResource(mMenuGridViewIcons[market
					.getMenuGridViewMapping(position)]);

			tview.setTextSize(16);

			tview.setTextColor(Color.BLACK);

			tview.setText(mMenuGridViewTitles[position]);

			final ColorStateList textViewStateList = new ColorStateList(
					new int[][] {
							// states
							new int[] { android.R.attr.state_pressed },
							new int[] { android.R.attr.state_focused },
							new int[] {} }, new int[] {
							// colors
							Color.WHITE, Color.WHITE, Color.BLACK });

			tview.setTextColor(textViewStateList);

			return convertView;

		}
	}

	/**
	 * Reorder rows show paths as section names and the label row as it is. The divider row hides
	 * its drag handle and is centered. With a single active section (divider at 1), that section's
	 * drag handle is hidden as well.
	 */
	class RearrangeSectionsListAdapter extends ArrayAdapter<String> {
		private ArrayList<String> items;

		public RearrangeSectionsListAdapter(Context context, int textViewResId,
				ArrayList<String> objects) {
			super(context, textViewResId, objects);
			this.items = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) next.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				convertView = vi.inflate(R.layout.rearrangesectionslistrow,
						null);

				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}

			String o = items.get(position);
			if (o.equals("Inactive sections below")) {
				holder.title.setText("Inactive sections below");
			} else if (o != null) {
				holder.title.setText(getSectionTitleFromPath(o));
			}

			TextView tv = (TextView) convertView.findViewById(R.id.title);
			View drv = convertView.findViewById(R.id.dragicon);
			if (position == mRearrangeSectionsListDividerIndex) {
				drv.setVisibility(View.GONE);
				tv.setTextColor(Color.RED);
				tv.setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.CENTER_VERTICAL);
				tv.setPadding(0, 0, 0, 0);
			} else {
				drv.setVisibility(View.VISIBLE);
				tv.setTextColor(Color.BLACK);
				tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

				tv.setPadding(9, 0, 0, 0);
			}

			if (mRearrangeSectionsListDividerIndex == 1 && position == 0) {
				drv.setVisibility(View.GONE);
			}

			final ColorStateList textViewStateList = new ColorStateList(
					new int[][] {
							// states
							new int[] { android.R.attr.state_pressed },
							new int[] { android.R.attr.state_focused },
							new int[] {} }, new int[] {
							// colors
							Color.WHITE, Color.WHITE, Color.BLACK });
			holder.title.setTextColor(textViewStateList);
			tv.setTextColor(textViewStateList);

			return convertView;
		}

		private class ViewHolder {

			TextView title;

		}
	}

	/**
	 * Settings rows, inflated anew on every call. Section 2 uses the row-with-button layout, and
	 * its first row's button becomes the Twitter login/logout button, registered in AppProperties
	 * and wired to its click handler. Section 1, row 2 shows ON or OFF from the push setting
	 * (default on).
	 */
	class SettingsListItemsListArrayAdapter extends ArrayAdapter<String> {
		private ArrayList<String> items;
		private int mSectionIndex = 0;

		public SettingsListItemsListArrayAdapter(Context context,
				int textViewResId, ArrayList<String> objects) {
			super(context, textViewResId, objects);
			this.items = objects;
		}

		public void setSectionIndex(int si) {
			mSectionIndex = si;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater vi = (LayoutInflater) next.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			ViewHolder holder = new ViewHolder();
			if (mSectionIndex == 2) {
				convertView = vi.inflate(R.layout.settingslistitemlistrowwithbutton, null);
				if (position == 0) { // twitter section-> set twitter button
					mTwitterLoginLogoutButton = appProperties
							.getTwitterLoginLogoutButton();
					if (mTwitterLoginLogoutButton != null) {
						appProperties.setTwitterLoginLogoutButton(null);
					}

					mTwitterLoginLogoutButton = (ImageView) convertView
							.findViewById(R.id.settingslistitemlistrowbutton);
					appProperties
							.setTwitterLoginLogoutButton(mTwitterLoginLogoutButton);

					if (appProperties.getTwitterLoggedIn()) {
						mTwitterLoginLogoutButton
								.setBackgroundResource(R.drawable.twitter_logout_background);
					} else {
						mTwitterLoginLogoutButton
								.setBackgroundResource(R.drawable.twitter_login_background);
					}
					init_twitter_login_logout_button();
				}
			} else {
				convertView = vi.inflate(R.layout.settingslistitemlistrow, null);
				holder.value = (TextView) convertView
						.findViewById(R.id.settingslistitemlistrowvalue);

				if ((mSectionIndex == 1) && (position == 2)) {
                    boolean enabled = mSettings.getBoolean("cyvarix_newsapp_enable_push_notifications", true);
                    if (enabled)
                        holder.value.setText("ON");
                    else
                        holder.value.setText("OFF");
					holder.value.setVisibility(View.VISIBLE);
				} else {
					holder.value.setVisibility(View.GONE);
				}
			}
			holder.title = (TextView) convertView
					.findViewById(R.id.settingslistitemlistrowtitle);
			convertView.setTag(holder);
			String o = items.get(position);
			if (o != null) {
				holder.title.setText(o);
			}

			final ColorStateList textViewStateList = new ColorStateList(
					new int[][] {
							// states
							new int[] { android.R.attr.state_pressed },
							new int[] { android.R.attr.state_focused },
							new int[] {} }, new int[] {
							// colors
							Color.WHITE, Color.WHITE, Color.BLACK });
			holder.title.setTextColor(textViewStateList);

			return convertView;
		}

		private class ViewHolder {

			TextView title;
			TextView value;
		}
	}

	/**
	 * Page 0 is the grid container and page p the cached view of mSections[p - 1]. mSections is
	 * sorted with the active sections first, in saved order, so the first getCount() - 1 sections
	 * are the active ones.
	 */
	public class ViewPagerAdapter extends PagerAdapter {
		LayoutInflater layoutInflaterService = (LayoutInflater) next.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		@Override
		public int getCount() {
			return mActiveSectionsIndexes.size() + 1;
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			RelativeLayout listElementLayout = null;
			try {
				if (position == 0) {
					listElementLayout = mMenuGridViewContainer;

				} else {

					SectionItem si = mSections.get(position - 1);
					listElementLayout = si.getSectionView();

					// Each time a section page is created, its current page of articles is
					// requested without forcing. destroyItem will have cleared it when the page
					// last left the pager.
					getArticlesData(position - 1, 0,
							mArticleLists.get(position - 1).getPageIndex());
				}
				((ViewPager) collection).addView(listElementLayout, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Bottom ads load per page as pages are created; top ads load on page selection.
			if (!market.showAdsTop()) {
				doAdsViewSetup(position);
			}
			return listElementLayout;
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			RelativeLayout rl = (RelativeLayout) view;

			((ViewPager) collection).removeView(rl);
			// A section page that leaves the pager frees its bitmaps and items.
			if (position > 0) {
				clear_data_in_section(position - 1);
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The object returned by instantiateItem is the page view itself, so identity decides
			// the match.
			return view == (RelativeLayout) object;
		}

	}


}

