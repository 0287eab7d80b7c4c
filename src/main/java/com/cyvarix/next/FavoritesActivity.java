/*
 * Shows the user's saved favorites in two tabs: a list of saved articles and blog posts read from
 * the local cache database, and a grid of saved photos. Tapping a list row opens a detail overlay
 * that shows the item as styled text or, for blog posts, as HTML in a WebView, with prev/next,
 * remove and share buttons. Button clicks post messages to MainHandler, which does the navigation
 * and toasts on the main thread. Thumbnails and lead photos load on worker threads from the SD
 * card cache or the network and come back through that handler. Sharing goes by email, by a
 * Facebook feed dialog after a session login, or by a tweet screen. onDestroy stops the worker
 * pool, drops queued messages and releases the cached lead bitmap.
 */
package com.cyvarix.next;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvarix.next.config.AppProperties;
import com.cyvarix.next.config.BaseMarket;
import com.cyvarix.next.config.OmnitureGlobals;
import com.cyvarix.next.data.DSCacheAccessHelper;
import com.cyvarix.next.data.DSCacheStoreHelper;
import com.cyvarix.next.data.DSContentObjectToDatabaseMapping;
import com.cyvarix.next.data.DSWebCacheInterface;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.PhotoItem;
import com.cyvarix.next.util.DialogUtil;
import com.cyvarix.next.util.NetworkUtilities;
import com.cyvarix.next.util.StorageUtils;
import com.cyvarix.next.util.TimeUtilities;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.WebDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class FavoritesActivity extends SharingActivity {
	static final String TAG = FavoritesActivity.class.getSimpleName();
	
	// Hack to prevent facebook feed dialog from refreshing without user's action
	boolean fbUserInitiated = false;
	String fbMessage = null;
	    
    // App properties 
    private static AppProperties appProperties = AppProperties.getSingleInstance();
    /**
     * Market configuration, read once when the class loads. It supplies the app name used in
     * tracking page names and in the thumbnail URL rewrite, the market name in share emails, and
     * the section banners.
     */
    static BaseMarket market = appProperties.getMarket();
    
	/**
	 * Tab ids stored in mSelectedTab. Only the articles and photos tabs have buttons here, so the
	 * blogs value is only checked when a return from the gallery is reported.
	 */
	private static int FAVORITES_TAB_ARTICLES = 0;
	private static int FAVORITES_TAB_PHOTOS = 1;
	private static int FAVORITES_TAB_BLOGS = 2;
	
	Activity mActivity;
	Handler mHandler;
	private Context mContext = null;
	/**
	 * Created as a field initializer on the main thread, so every message it gets, including those
	 * sent from worker threads, is handled on the UI thread.
	 */
	private Handler mMainHandler = new MainHandler();
	/**
	 * Screen width in pixels and density factor, captured in onCreate. Both feed the WebView width
	 * and the image-scaling limit for blog posts.
	 */
	private int mDisplayWidth = 0;
	private float mPixelDensity = 1.0f;
	/**
	 * The content view of the current tab, either the favorites list or the photo grid container.
	 * The tab buttons hide the old one before swapping, and the fill methods show the new one only
	 * when it has at least one item.
	 */
	private View mSelectedFavoritesDataView = null;
	
	// Selected favorite article
    private int mSelectedFavoriteArticleIndex;
    /**
     * Index and item of the article open in the detail view. Prev/next, trash and share all read
     * the item at this index in mFavoriteAticleItemsFromDB, so the index must stay within that
     * list's bounds.
     */
    private ContentItem mSelectedFavoriteArticleItem;
    
    // Favorite blog list array adapter
    private BlogListArrayAdapter mBlogListArrayAdapter = null;
    /**
     * Changed only by the PREV_BLOG message, which never takes it below zero.
     */
    private int mSelectedBlog;
	private String mSelectedFavoriteBlogSectionName;
	
	// Favorite photo grid view adapter
  	public ArrayList<PhotoItem> mFavoritePhotos = new ArrayList<PhotoItem>();
  	private FavoritePhotosGridViewAdapter mFavoritePhotosGridViewAdapter;
  	/**
  	 * Set by MyBroadcastReceiver when favorite photos change elsewhere. onStart consumes it to
  	 * rebuild the grid, and only when the photos tab is selected.
  	 */
  	private Boolean mUpdateFavoritesPhotosGridView = false;
  	// Thumbs already fetched once since the grid was last filled
  	private HashSet<String> mRequestedThumbs = new HashSet<String>();
  	/**
  	 * Database rows for favorite photos, index-aligned with mFavoritePhotos: clicking grid
  	 * position n opens mPhotoItems.get(n).
  	 */
  	ArrayList<ContentItem> mPhotoItems;
  	
	/**
	 * Decides what onStart refills and which page onActivityResult reports. It starts as the
	 * articles tab.
	 */
	private int mSelectedTab;
	private GridView mFavoritePhotosGridView;
	private Resources mResources;
	/**
	 * Fixed pool of 20 threads for article and photo thumbnail downloads. onDestroy calls
	 * shutdownNow, which interrupts running downloads so they stop at their next
	 * Thread.interrupted check.
	 */
	ExecutorService mExecutorService = Executors.newFixedThreadPool(20);

  	// Sharing Dialog for favorites (articles and blogs only)
  	Dialog mSharingDialog = null;
	
	/**
	 * Marker cut from stored blog bodies before they are wrapped in new markup: for a body
	 * "<html><head /><body><p>Hi</p>" only "<p>Hi</p>" is kept.
	 */
	private static final String mHtmlToReplace = "<head /><body>";
	// Favorite articles read from the database
	ArrayList<ContentItem> mFavoriteAticleItemsFromDB = null;
	/**
	 * Lead photo of the open article. The loader thread in displayFavoriteArticle writes it and
	 * the SHOW_FAVORITE_ARTICLE_PHOTO message reads it. Its tag lets the handler drop a photo that
	 * arrives after the user has moved to another article.
	 */
	private TaggedBitmap mArticlePhoto = new TaggedBitmap();
	
    // Broadcast receiver
    private IntentFilter mIntentFilter;
    private MyBroadcastReceiver mReceiver;
    
    /**
     * Once true, MainHandler ignores every message, so a late post from a worker does not touch
     * the views of a destroyed activity.
     */
    private Boolean mOnDestroyTriggered = false;
    
    // Pull article photos
    private ArrayList<ContentItem> photos = new ArrayList<ContentItem>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (globals.ENABLE_LOGS)
			Log.e(TAG,"onCreate");
		mActivity = this;
		mHandler = new Handler();
		// Remove title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// set content view
		setContentView(R.layout.favorites);
		// get base context
		mContext = getBaseContext();
		// get resources
		mResources = getResources();
		// Get display metrics
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
        mDisplayWidth = dm.widthPixels;
        mPixelDensity = dm.density;
        // The Facebook lifecycle helper is built and told about onCreate before any session is
        // used. onPause, onResume, onSaveInstanceState and onDestroy forward to it as well.
        fb_uiHelper = new UiLifecycleHelper(this, fb_callback);
		
        if (fb_uiHelper != null){
        	fb_uiHelper.onCreate(savedInstanceState);
        }
        // When no session is active, one is restored from the saved state if there is any. With no
        // saved state, null becomes the active session, and facebook_login creates a new one
        // later.
        Session session = Session.getActiveSession();
		if (session == null){
			if(savedInstanceState != null){
			session = Session.restoreSession(this, null, fb_callback, savedInstanceState);
			}
			Session.setActiveSession(session);
		}
 
        
        // Share
        ImageView share_button = (ImageView) findViewById(R.id.detail_article_share_button);
        // These listeners only post messages. MainHandler does the work, so button presses share
        // one dispatch path with the other senders.
        share_button.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		mMainHandler.sendEmptyMessage(globals.FAVORITESACTIVITY_SHARE_FAVORITE_BLOG_ARTICLE);
        	}
        });
        
        ImageView favorite_article_prev_button = (ImageView) findViewById(R.id.favorite_article_prev);
        favorite_article_prev_button.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		mMainHandler.sendEmptyMessage(globals.FAVORITESACTIVITY_PREV_FAVORITE_ARTICLE);
        	}
        });
        ImageView favorite_article_next_button = (ImageView) findViewById(R.id.favorite_article_next);
        favorite_article_next_button.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		mMainHandler.sendEmptyMessage(globals.FAVORITESACTIVITY_NEXT_FAVORITE_ARTICLE);
        	}
        });
        ImageView favorite_article_trash_button = (ImageView) findViewById(R.id.favorite_article_trash_button);
        favorite_article_trash_button.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// Remove item from favorites
        		DSCacheStoreHelper.updateContentItemFavorited(mContext, mFavoriteAticleItemsFromDB.get(mSelectedFavoriteArticleIndex).get_content_id(), mFavoriteAticleItemsFromDB.get(mSelectedFavoriteArticleIndex).getParent_id(), false);
        		// The list is hidden before the refill. fillFavoriteArticlesData shows it again
        		// only if at least one favorite is left, and then the detail overlay is closed.
        		mSelectedFavoritesDataView.setVisibility(View.GONE);
        		fillFavoriteArticlesData();
        		findViewById(R.id.favorite_articleview_container).setVisibility(View.GONE);
        		Toast.makeText(mActivity.getApplicationContext(), "Article removed from favorites", Toast.LENGTH_SHORT).show();
   
        	}
        });
        
        ImageView more_photos_button = (ImageView) findViewById(R.id.favorite_more_photos);
        more_photos_button.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// The gallery reads the selected article from AppProperties rather than from
        		// intent extras, so the article must be set before the start. The photo list
        		// itself was stored there by GetChildrenOfParentForGallery.
        		appProperties.setSelectedArticleItem(mSelectedFavoriteArticleItem);
        		Intent i = new Intent(mContext, PhotoGalleryActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		// started from Next Activity
                appProperties.setPhotoGalleryActivityStartedFromNextActivity(true);
                // Photo gallery activity not showing favorite photos from SD
                appProperties.setPhotoGalleryActivityShowingFavoritePhotosFromSD(false);
                // Started from beginning of gallery
                appProperties.setPhotoGalleryActivityShownPhotoIndex(0);
                
	      		// The request code ACTIVITY_PHOTOGALLERY brings control back to onActivityResult,
	      		// which reports the current tab again.
	      		startActivityForResult(i, globals.ACTIVITY_PHOTOGALLERY);
        	}
        });

        
        
        // On press Articles tab
        ImageView articles_submenu = (ImageView) findViewById(R.id.favorites_submenu_articles);
		articles_submenu.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// A tab switch marks the tab, swaps the button backgrounds, hides the old data
				// view and points mSelectedFavoritesDataView at the new one. It then sets the
				// empty-state text and refills from the database.
				mSelectedTab = FAVORITES_TAB_ARTICLES;
				if (OmnitureGlobals.ENABLE_OAM)
					trackOmnitureEvent("Favorites / Articles");
				ImageView photos_submenu = (ImageView) findViewById(R.id.favorites_submenu_photos);
				photos_submenu.setBackgroundDrawable(mResources.getDrawable(R.drawable.ms_favorites_photos_button));
				ImageView articles_submenu = (ImageView) findViewById(R.id.favorites_submenu_articles);
				articles_submenu.setBackgroundDrawable(mResources.getDrawable(R.drawable.ms_favorites_articles_button_on));
				
				mSelectedFavoritesDataView.setVisibility(View.GONE);
				mSelectedFavoritesDataView = findViewById(R.id.favoriteslist);
				TextView tv = (TextView) findViewById(R.id.favorites_no_items);
				tv.setText("NO STORIES HAVE BEEN SAVED TO YOUR FAVORITES");
				fillFavoriteArticlesData();
			}
		});
        
		// On press Photos tab
        ImageView photos_submenu = (ImageView) findViewById(R.id.favorites_submenu_photos);
        photos_submenu.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				mSelectedTab = FAVORITES_TAB_PHOTOS;
				if (OmnitureGlobals.ENABLE_OAM)
					trackOmnitureEvent("Favorites / Photos");
				ImageView articles_submenu = (ImageView) findViewById(R.id.favorites_submenu_articles);
				articles_submenu.setBackgroundDrawable(mResources.getDrawable(R.drawable.ms_favorites_articles_button));
				ImageView photos_submenu = (ImageView) findViewById(R.id.favorites_submenu_photos);
				photos_submenu.setBackgroundDrawable(mResources.getDrawable(R.drawable.ms_favorites_photos_button_on));
				mSelectedFavoritesDataView.setVisibility(View.GONE);
				mSelectedFavoritesDataView = findViewById(R.id.favoritephotosgrid_container);
				TextView tv = (TextView) findViewById(R.id.favorites_no_items);
				tv.setText("NO PHOTOS HAVE BEEN SAVED TO YOUR FAVORITES");
				fillFavoritePhotosData();
			}
		});
        
        // Create a new broadcast receiver to receive updates from the listeners and service
        mReceiver = new MyBroadcastReceiver();
        // Create a new intent filter the specifies to the system the type of intent to listen for
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(globals.BROADCAST_MESSAGE_NEXT_ACTIVITY_UPDATE_FAVOTITE_PHOTOS_GRID_VIEW);
        // The receiver is registered here and unregistered in onDestroy. It lives as long as the
        // activity, so photo changes are noted even while the screen is stopped.
        registerReceiver(mReceiver, mIntentFilter);
        stop_event_propagation();
        
		// On create, check for current selected tab
        mSelectedTab = FAVORITES_TAB_ARTICLES;
        if (OmnitureGlobals.ENABLE_OAM)
			trackOmnitureEvent("Favorites / Articles");
        findViewById(R.id.favorites_container).setVisibility(View.VISIBLE);
        findViewById(R.id.favoritephotosgrid_container).setVisibility(View.GONE);

        articles_submenu = (ImageView) findViewById(R.id.favorites_submenu_articles);
		articles_submenu.setBackgroundDrawable(mResources.getDrawable(R.drawable.ms_favorites_articles_button_on));
		photos_submenu = (ImageView) findViewById(R.id.favorites_submenu_photos);
		photos_submenu.setBackgroundDrawable(mResources.getDrawable(R.drawable.ms_favorites_photos_button));
		// onStart calls setVisibility on this view, so it must be assigned before onCreate
		// returns.
		mSelectedFavoritesDataView  = findViewById(R.id.favoriteslist);
		TextView tv = (TextView) findViewById(R.id.favorites_no_items);
		tv.setText("NO STORIES HAVE BEEN SAVED TO YOUR FAVORITES");
	}
	
	protected void onPause() {
		  if (fb_uiHelper != null)
			  fb_uiHelper.onPause();
		  super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (fb_uiHelper != null)
			fb_uiHelper.onResume();
		// Keeps the soft keyboard hidden each time the screen comes back.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (fb_uiHelper != null)
        	fb_uiHelper.onSaveInstanceState(outState);
    }
    /**
     * STOP_PROPAGATION
     * touch events dont fall pass popup screen to main screen
     */
	private void stop_event_propagation(){
		// Returning true consumes long presses on both overlay containers. Normal taps are not
		// intercepted here.
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.favoritephotosgrid_container);
		rl.setOnLongClickListener(new View.OnLongClickListener() {
	        @Override
	        public boolean onLongClick(View v) {
	            return true;
	        }
	    });
		rl = (RelativeLayout) findViewById(R.id.favorite_articleview_container);
		rl.setOnLongClickListener(new View.OnLongClickListener() {
	        @Override
	        public boolean onLongClick(View v) {
	            return true;
	        }
	    });
	}
	
	/**
	 * Intercept back press if viewing a selected article
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// If viewing selected article, then going back
    	if (keyCode == KeyEvent.KEYCODE_BACK && findViewById(R.id.favorite_articleview_container).getVisibility() == View.VISIBLE) {
    		// Only the detail overlay is closed. super.onKeyDown is not called, so the activity
    		// stays open with the list beneath it visible, and the tab page is reported again.
    		findViewById(R.id.favorite_articleview_container).setVisibility(View.GONE);
    		if (OmnitureGlobals.ENABLE_OAM)
				trackOmnitureEvent("Favorites / Articles");
    		return false;
    	}
    	else
    		return super.onKeyDown(keyCode, event);
    }
	
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// The current tab's view is hidden first. Articles are always reloaded from the database,
		// since favorites may have changed while the screen was stopped.
		mSelectedFavoritesDataView.setVisibility(View.GONE);
		if (mSelectedTab == FAVORITES_TAB_ARTICLES) {
			fillFavoriteArticlesData();
		}
		if (mSelectedTab == FAVORITES_TAB_PHOTOS) {
			// The photo grid is rebuilt only if a broadcast flagged a change; otherwise the
			// existing grid is shown again. The flag is reset before the rebuild, so one rebuild
			// covers every broadcast received so far.
			if (mUpdateFavoritesPhotosGridView) {
				mUpdateFavoritesPhotosGridView = false;
				fillFavoritePhotosData();
			}
			else
				mSelectedFavoritesDataView.setVisibility(View.VISIBLE);
		}
	}
	
	
	
	/**
	 * On activity result for photo gallery
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the gallery closes, the page of the selected tab is reported again.
        // trackOmnitureEvent sends it only if it differs from the last page name sent.
        switch (requestCode) {
        case globals.ACTIVITY_PHOTOGALLERY:
        	if (OmnitureGlobals.ENABLE_OAM) {
        		if (mSelectedTab == FAVORITES_TAB_ARTICLES)
        			trackOmnitureEvent("Favorites / Articles");
        		if (mSelectedTab == FAVORITES_TAB_PHOTOS)
        			trackOmnitureEvent("Favorites / Photos");
        		if (mSelectedTab == FAVORITES_TAB_BLOGS)
        			trackOmnitureEvent("Favorites / Blogs");
        	}
            break;
        default: 
        	; 
        }
		super.onActivityResult(requestCode, resultCode, data);

	}
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * onDestroy
	 * for memory management
	 */
	@Override
	protected void onDestroy() {
		if (globals.ENABLE_LOGS)
			Log.e(TAG,"onDestroy");
		
		if (fb_uiHelper != null) {
			fb_uiHelper.onDestroy();
		}
		// Set before the queued messages are removed, so anything still delivered later is ignored
		// by MainHandler as well.
		mOnDestroyTriggered = true;
		// Interrupts pool threads. Loaders that reach an interruption check throw
		// InterruptedException and skip decoding and saving.
		mExecutorService.shutdownNow();
		// Remove all handler messages
		mMainHandler.removeMessages(globals.FAVORITESACTIVITY_SHOW_BLOG);
		mMainHandler.removeMessages(globals.FAVORITESACTIVITY_PREV_BLOG);
		mMainHandler.removeMessages(globals.FAVORITESACTIVITY_SHOW_ARTICLE_VIA_FAVORITES);
		mMainHandler.removeMessages(globals.FAVORITESACTIVITY_PREV_FAVORITE_ARTICLE);
		mMainHandler.removeMessages(globals.FAVORITESACTIVITY_NEXT_FAVORITE_ARTICLE);
		mMainHandler.removeMessages(globals.FAVORITESACTIVITY_SHOW_BLOGS);
		mMainHandler.removeMessages(globals.FAVORITESACTIVITY_REFRESH_FAVORITES_LIST);
		mMainHandler.removeMessages(globals.FAVORITESACTIVITY_SHOW_FAVORITE_ARTICLE_PHOTO);
		mMainHandler.removeMessages(globals.FAVORITESACTIVITY_REFRESH_FAVORITE_BLOGS_LIST);
		mMainHandler.removeMessages(globals.FAVORITESACTIVITY_SHARE_FAVORITE_BLOG_ARTICLE);
		mMainHandler.removeMessages(globals.FAVORITESACTIVITY_SHARE_FAVORITE_ARTICLE);
		mMainHandler.removeMessages(globals.FAVORITESACTIVITY_SHOW_FAVORITE_BLOGS);
		mMainHandler.removeMessages(globals.FAVORITESACTIVITY_SHOW_TOAST_ERROR_ADDING_ARTICLE_TO_FAVORITES);
		mMainHandler.removeMessages(globals.FAVORITESACTIVITY_SHOW_TOAST_ARTICLE_ALREADY_IN_FAVORITES);
		mMainHandler.removeMessages(globals.FAVORITESACTIVITY_SHOW_TOAST_ARTICLE_ADDED_TO_FAVORITES);
		mMainHandler.removeMessages(globals.FAVORITESACTIVITY_SHOW_TOAST_ARTICLE_NOT_SAVED_TO_FAVORITES_NO_SDCARD);
		mMainHandler.removeMessages(globals.FAVORITESACTIVITY_SHOW_TOAST_CANNOT_REFRESH_ALL_BLOGS);
		mMainHandler.removeMessages(globals.FAVORITESACTIVITY_SHOW_TOAST_CANNOT_ACCESS_SD_CARD);
		mMainHandler.removeMessages(globals.FAVORITESACTIVITY_SHOW_TOAST_ERROR_ACCESSING_SD_CARD);
		mMainHandler.removeMessages(globals.FAVORITESACTIVITY_SHOW_TOAST_FACEBOOK_POST_SUCCESS);
		mMainHandler.removeMessages(globals.FAVORITESACTIVITY_SHOW_TOAST_FACEBOOK_POST_FAILED);
		
		// The lists are emptied and the lead bitmap is recycled, so no view may draw that bitmap
		// after this point.
		mFavoritePhotos.clear();
		
		// Release bitmap
		if (mArticlePhoto != null)
			mArticlePhoto.releaseBitmap();
		
		photos.clear();
		
		// unregister receiver
 		unregisterReceiver(mReceiver);
 		mIntentFilter = null;
 		mReceiver = null;
 		
 		// Call the Garbage Collector
 		System.gc();
        super.onDestroy();
	}
	/**
	 * Track Omniture Event based on specified name/adhoc text
	 */
	private void trackOmnitureEvent(String event_name) {
		// The page name has the form "Android / <app name> - <event>". It is sent only when it
		// differs from the last name sent, so pressing the same tab twice reports once.
		appProperties.setOmniture(this);
		String pageAppState = "Android / " + market.getOAMAppName() + " - " + event_name;
		if (!pageAppState.equals(appProperties.getLastOmniturePageName())) {
			appProperties.setLastOmniturePageName(pageAppState);
			// Track state
			appProperties.getOmniture().trackAppState(pageAppState);
		}
	}
	/**
	 * Fill Favorite Articles data from database
	 */
	private void fillFavoriteArticlesData() {
		// Query favorite articles for view 
		Cursor favoriteArticleRecordsCursor = DSCacheAccessHelper.getAllBookmarkedForType(mContext, "Article,BlogPost");
        mFavoriteAticleItemsFromDB = DSContentObjectToDatabaseMapping.getContentItemArrayListFromCursor(favoriteArticleRecordsCursor);
        // The cursor is closed right after mapping. The ArrayList holds everything the list needs.
        favoriteArticleRecordsCursor.close();
        ListView lv = (ListView)findViewById(R.id.favoriteslist);
        ArticleListArrayAdapter favoriteArticlesAdapter = new ArticleListArrayAdapter(this, R.layout.favoritearticlelistrow, mFavoriteAticleItemsFromDB);
		lv.setAdapter(favoriteArticlesAdapter);
		
		// One thumbnail loader starts per row. Each writes its bitmap into the row's item and
		// posts notifyDataSetChanged, so rows fill in as downloads finish, in any order.
		for (int i = 0; i < mFavoriteAticleItemsFromDB.size(); i++) {
			ContentItem article = mFavoriteAticleItemsFromDB.get(i);
			handleThumbForArticle(article, i, i, mExecutorService, mMainHandler, mFavoriteAticleItemsFromDB, favoriteArticlesAdapter);
		}
        // The click position equals the index in mFavoriteAticleItemsFromDB because the adapter is
        // built on that same list.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parentView, View v,
				int articleIndex, long id) {
			mSelectedFavoriteArticleIndex = articleIndex;
			mSelectedFavoriteArticleItem = mFavoriteAticleItemsFromDB.get(mSelectedFavoriteArticleIndex);
			displayFavoriteArticle(mSelectedFavoriteArticleIndex);
			// go to the Favorite Detail article view 
			mMainHandler.sendEmptyMessage(globals.FAVORITESACTIVITY_SHOW_ARTICLE_VIA_FAVORITES);
		}
     	});
        lv.setSelector(appProperties.getResources().getDrawable(R.drawable.row_selector));
        
        // An empty query result leaves the list view hidden.
        int numItems = mFavoriteAticleItemsFromDB.size();
        if (numItems > 0) {
        	mSelectedFavoritesDataView.setVisibility(View.VISIBLE);
        }
        else
        	mSelectedFavoritesDataView.setVisibility(View.GONE);
	}
	
	/**
	 * Row 0 uses the alternate (lead) thumbnail URL and is cached as "<id>-lead-thumbnail.jpg".
	 * Every other row uses the regular thumbnail URL, cached as "<id>-thumbnail.jpg". In both
	 * cases the SD card copy is used when it exists; otherwise the image is downloaded and saved.
	 * A row with a null or empty URL starts no loader. The Thread object serves only as a
	 * Runnable, which the pool runs on one of its own threads.
	 */
	private static void handleThumbForArticle(final ContentItem article, final int index, final int section_index, final ExecutorService executorService, final Handler mainHandler, final ArrayList<ContentItem> contentItems, final ArticleListArrayAdapter adapter) {
		Thread getThumb = null;
		if (index == 0) {
			if (article.getAlternate_thumbnail_url() != null && !article.getAlternate_thumbnail_url().equalsIgnoreCase("")) {			
				final ContentItem article_copy = article;
				getThumb = new Thread(new Runnable() {
					public void run() {
						try {
							Bitmap bm = null;
							String filename = "";
							String stringUrl = article_copy.getAlternate_thumbnail_url();
							
							filename = article_copy.get_content_id() + "-lead-thumbnail.jpg";
							// check first to see if photo exists on the SD card
							if (StorageUtils.photo_saved(filename))
								bm = StorageUtils.get_photo_from_sdcard(filename);
							else {
								HttpGet httpRequest = new HttpGet(stringUrl);
    					    	HttpClient httpclient = new DefaultHttpClient(); 
    					    	HttpResponse response = httpclient.execute(httpRequest);
    					    	// Checked right after the request, so a shutdownNow from onDestroy
    					    	// stops the work before decoding and saving.
    					    	if (Thread.interrupted())
    					    		throw new InterruptedException();
    							HttpEntity entity = response.getEntity();
    							BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
    							InputStream instream = bufHttpEntity.getContent();
    							bm = BitmapFactory.decodeStream(instream);
								StorageUtils.save_photo(bm,filename);
							}
							if (bm != null) {
								// The item is updated in place in the list that the adapter was
								// built on, then stored back at the same index.
								article_copy.set_lead_thumbnailbitmap(null);
								article_copy.set_lead_thumbnailbitmap(bm);
								contentItems.set(index, article_copy);
							}
							// Refresh the list on the main thread
							mainHandler.post(new Runnable() {
								public void run() {
									adapter.notifyDataSetChanged();
								}
							});
						}
						catch (InterruptedException ie) {
							ie.printStackTrace();
							if (globals.ENABLE_LOGS)
				        		Log.e(TAG,"Interrupted by InterruptedException "+this);
						}
						catch (Exception e) {
							e.printStackTrace();
							if (globals.ENABLE_LOGS)
				        		Log.e(TAG,"Interrupted by Exception "+this);
						}	
					}
				});
				if (getThumb != null) {
					// On a shut-down pool, execute throws RejectedExecutionException. The check
					// and the empty catch drop the task instead of failing the fill.
					if (!executorService.isShutdown()) {
						try {
							executorService.execute(getThumb);
						} 
						catch (RejectedExecutionException e) {
						}
					}
				}
			}
		}
		else {
			if (article.getThumbnail_url() != null && !article.getThumbnail_url().equalsIgnoreCase("")) {
				getThumb = new Thread(new Runnable() {
					final ContentItem article_copy = article;
					public void run() {
						try {
							Bitmap bm = null;
							String filename = "";
							String stringUrl = article_copy.getThumbnail_url();
							String HRDPSize = "16x9";
							// Unless the app name is "HRDP", the 16x9 crop is swapped for 1x1.
							// Then a trailing "/<digits>/<size>" becomes "/100/<size>":
							// ".../640/16x9" turns into ".../640/1x1", then ".../100/1x1". A URL
							// without that ending keeps its size segment.
							if (!market.getOAMAppName().equals("HRDP")) {
								stringUrl = stringUrl.replace("16x9", "1x1");
								HRDPSize = "1x1";
							}
							stringUrl = stringUrl.replaceFirst("/[0-9]+/"+HRDPSize+"$", "/100/" + HRDPSize);
							filename = article_copy.get_content_id() + "-thumbnail.jpg";
							// check first to see if photo exists on the SD card
							if (StorageUtils.photo_saved(filename))
								bm = StorageUtils.get_photo_from_sdcard(filename);
							else {
								HttpGet httpRequest = new HttpGet(stringUrl);
    					    	HttpClient httpclient = new DefaultHttpClient(); 
    					    	HttpResponse response = httpclient.execute(httpRequest);
    					    	if (Thread.interrupted())
    					    		throw new InterruptedException();
    							HttpEntity entity = response.getEntity();
    							BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
    							InputStream instream = bufHttpEntity.getContent();
    							bm = BitmapFactory.decodeStream(instream);
								StorageUtils.save_photo(bm,filename);
							}
							if (bm != null) {
								article_copy.set_thumbnailbitmap(null);
								article_copy.set_thumbnailbitmap(bm);
								contentItems.set(index, article_copy);
							}
							// Refresh the list on the main thread
							mainHandler.post(new Runnable() {
								public void run() {
									adapter.notifyDataSetChanged();
								}
							});
						}
						catch (InterruptedException ie) {
							if (globals.ENABLE_LOGS)
				        		Log.e(TAG,"Interrupted by InterruptedException "+this);
						}
						catch (Exception e) {
							if (globals.ENABLE_LOGS)
				        		Log.e(TAG,"Interrupted by Exception "+this);
						}
					}
				});
				if (getThumb != null) {
					if (!executorService.isShutdown()) {
						try {
							executorService.execute(getThumb);
						} 
						catch (RejectedExecutionException e) {
						}
					}
				}
			}
		}
	}
    
	/**
  	 * Show detailed favorite article view 
  	 * @param articleIndex
  	 */
    private void displayFavoriteArticle(int articleIndex) {
    	mSelectedFavoriteArticleIndex = articleIndex;
    	mSelectedFavoriteArticleItem = mFavoriteAticleItemsFromDB.get(mSelectedFavoriteArticleIndex);
    	if (OmnitureGlobals.ENABLE_OAM) {
    		String pageViewName =  "Favorites / Articles / " + mSelectedFavoriteArticleItem.get_title();
    		trackOmnitureEvent(pageViewName);
    	}
    	// articleview
    	findViewById(R.id.favorite_articleview_scrollview).setVisibility(View.GONE);
    	ScrollView sv = (ScrollView) findViewById(R.id.favorite_articleview_scrollview);
    	sv.scrollTo(0, 0);
    	// blogview
    	findViewById(R.id.favorite_blogview_scrollview).setVisibility(View.GONE);
    	sv = (ScrollView) findViewById(R.id.favorite_blogview_scrollview);
    	sv.scrollTo(0, 0);
    	// Items of type blogpost are shown as HTML in the WebView. All other types use the native
    	// text layout in the else branch.
    	if (mSelectedFavoriteArticleItem.get_type().equalsIgnoreCase("blogpost")) {
    		TextView tv = (TextView) findViewById(R.id.favorite_blogview_title);
    		tv.setText(mSelectedFavoriteArticleItem.get_title());
    		String author = mSelectedFavoriteArticleItem.get_credit();
			TextView tv_author = (TextView) findViewById(R.id.favorite_blogview_author);
    		// Authors are prefixed with "by " unless they already start with it in any case, then
    		// upper-cased: "staff" becomes "BY STAFF", and "By staff" also becomes "BY STAFF". An
    		// empty credit hides the author line.
    		if (!(author.equalsIgnoreCase(""))) {
    			if (author.length() < 3 || !(author.substring(0, 3).equalsIgnoreCase("by ")))
    				author = "by " + author;
    			tv_author.setText(author.toUpperCase(Locale.ENGLISH));
    			tv_author.setVisibility(View.VISIBLE);
    		}
    		else {
    			tv_author.setVisibility(View.GONE);
    		}
    		String date = "Last updated: " + TimeUtilities.formatArticleDate(mSelectedFavoriteArticleItem.get_last_modified());
    		tv = (TextView) findViewById(R.id.favorite_blogview_date);
    		tv.setText(date);
    		
    		WebView wv = (WebView) findViewById(R.id.favorite_blogview_webview);
    		WebSettings wvs = wv.getSettings();
			// JavaScript is enabled for the scaleImages function that is injected into the page.
			wvs.setJavaScriptEnabled(true);
			
			String body = mSelectedFavoriteArticleItem.get_body();
			wv = (WebView) findViewById(R.id.favorite_blogview_webview);
            ViewGroup.LayoutParams lp = wv.getLayoutParams();
            // The WebView is set to the full display width in pixels.
            lp.width = mDisplayWidth;
            wv.setLayoutParams(lp);
			int indexHtmlToReplace = body.indexOf(mHtmlToReplace);
			if (indexHtmlToReplace != -1)
				body = body.substring(indexHtmlToReplace+mHtmlToReplace.length());
			
			String html = null;
			StringBuilder htmlToLoad = new StringBuilder();				
			htmlToLoad.append("<html><head>"+"<style type=\"text/css\">body {font-family:\"Georgia\"; font-size:"+ Integer.toString(next.mTextSize) +
 					"px;} </style>");
			
			// Maximum image width in CSS pixels (90% of the display width)
			int webviewWidth = (int) ((mDisplayWidth / 100.) * 90. / mPixelDensity);
			// On a 1080-pixel-wide screen at density 3.0, maxW is 1080/100*90/3 = 324. scaleImages
			// runs on body load and narrows only images that are at least maxW wide and no taller
			// than they are wide: a 648x324 image becomes 324x162, while a portrait image keeps
			// its size.
			htmlToLoad.append("<script type=\"text/javascript\">"+"function scaleImages() {" 
 					+ "var images = document.getElementsByTagName(\"img\");" 
 					+ "var maxW = " + webviewWidth + ";"
 					+ "for (ndx=0; ndx < images.length; ndx=ndx+1) {"
 					+ "var image = images[ndx];"
 					+ "scaleImageHorizontally(image, maxW);"
 					+ "}"
 					+ "}"
 					+ "function scaleImageHorizontally(image, maxW) {"
 					+ "var currW = image.width;"
 					+ "var currH = image.height;"
 					+ "var ratio = currH / currW;"
 					+ "if(currW >= maxW && ratio <= 1) {"
 					+ "currW = maxW;" + "currH = currW * ratio;" + "}"
 					+ "image.style.width = currW;" + "image.style.height = currH;" + "}"
 					+ "</script>" + "</head>"	+ "<body onload=\"scaleImages()\">"+ body	+ "</html>");
			
			html = htmlToLoad.toString();
			
    		wv = (WebView) findViewById(R.id.favorite_blogview_webview);
			// The page is loaded with a base URL and the "utf-8" encoding, so the body is read as
			// UTF-8 HTML and relative links in it resolve against that base.
			wv.loadDataWithBaseURL("http://fake.fake", html, "text/html", "utf-8", null);
			
    		findViewById(R.id.favorite_blogview_scrollview).setVisibility(View.VISIBLE);
    	}
    	else {
	      	// Non-blog items show a lead image only when an alternate thumbnail URL is set. The
	      	// placeholder is drawn first and replaced when the loader finishes.
	      	String stringUrl =  mSelectedFavoriteArticleItem.getAlternate_thumbnail_url();
	      	if (stringUrl != null && !stringUrl.equalsIgnoreCase("")) {	
	      		findViewById(R.id.favorite_articleview_image_separator).setVisibility(View.VISIBLE);
	      		findViewById(R.id.favorite_articleview_image_container).setVisibility(View.VISIBLE);
	      		
				// The photo count stored with the item sets the first state of the more-photos
				// button. GetChildrenOfParentForGallery later sets it again from the count it
				// fetched.
				int nb_photos = mSelectedFavoriteArticleItem.get_num_photos();
          		if (nb_photos > 0) {
          			findViewById(R.id.favorite_more_photos_container).setVisibility(View.VISIBLE);
          			if (nb_photos == 1)
    				{
            			ImageView iv = (ImageView) findViewById(R.id.favorite_more_photos);
        	    		iv.setBackgroundDrawable(mResources.getDrawable(R.drawable.enhanced_photo_background));
    				}
          			else
          			{
          				ImageView iv = (ImageView) findViewById(R.id.favorite_more_photos);
        	    		iv.setBackgroundDrawable(mResources.getDrawable(R.drawable.more_photos_background));
          			}
          		}
          		else
          			findViewById(R.id.favorite_more_photos_container).setVisibility(View.GONE);

          		ImageView iv = (ImageView) findViewById(R.id.favorite_articleview_image);
          		iv.setImageDrawable(mResources.getDrawable(R.drawable.ms_noimagelead));
          		final String stringUrl_copy = stringUrl;
          		final String article_uuid = mSelectedFavoriteArticleItem.get_content_id();
	      		// This loader runs on its own thread, not in the pool, so shutdownNow does not
	      		// reach it. It uses the same SD cache file name as list row 0.
	      		Thread getThumb = new Thread() {
      				public void run() {
      					try {
      						String filename = article_uuid+"-lead-thumbnail.jpg";
      						Bitmap bm;
      						// check first to see if photo exists on the SD card
	      					if (StorageUtils.photo_saved(filename))
	      						bm = StorageUtils.get_photo_from_sdcard(filename);
	      					else {
	      						HttpGet httpRequest = new HttpGet(stringUrl_copy);
    					    	HttpClient httpclient = new DefaultHttpClient(); 
    					    	HttpResponse response = httpclient.execute(httpRequest);
    							HttpEntity entity = response.getEntity();
    							BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
    							InputStream instream = bufHttpEntity.getContent();
    							bm = BitmapFactory.decodeStream(instream);

	      						StorageUtils.save_photo(bm, filename);
	      					}
	      					if (bm != null) {
	      						mArticlePhoto.setBitmap(null);
	      						mArticlePhoto.setBitmap(bm);
	      					}
	      					else
	      						mArticlePhoto.setBitmap(null);
      						// The tag is set after the bitmap. The handler compares the tag with
      						// the selected item, so a photo for an article the user has already
      						// left is not shown.
      						mArticlePhoto.setTag(article_uuid);
	      					mMainHandler.sendEmptyMessage(globals.FAVORITESACTIVITY_SHOW_FAVORITE_ARTICLE_PHOTO);
      					}
      					catch (Exception e) {
      						e.printStackTrace();
      					}
      				}
      			};
      			getThumb.start();  				
    		}
    		else {
    			findViewById(R.id.favorite_articleview_image_separator).setVisibility(View.GONE);
    			findViewById(R.id.favorite_articleview_image_container).setVisibility(View.GONE);
    		}

    		TextView tv = (TextView) findViewById(R.id.favorite_articleview_title);
    		tv.setText(Html.fromHtml(mSelectedFavoriteArticleItem.get_title()));

			String author = mSelectedFavoriteArticleItem.get_credit();
			TextView tv_author = (TextView) findViewById(R.id.favorite_articleview_author);
    		if (!(author.equalsIgnoreCase(""))) {
    			if (author.length() < 3 || !(author.substring(0, 3).equalsIgnoreCase("by ")))
    				author = "by " + author;
    			tv_author.setText(author.toUpperCase(Locale.ENGLISH));
    			tv_author.setVisibility(View.VISIBLE);
    		}
    		else {
    			tv_author.setVisibility(View.GONE);
    		}
			String date = "Last updated: " + TimeUtilities.formatArticleDate(mSelectedFavoriteArticleItem.get_last_modified());
    		tv = (TextView) findViewById(R.id.favorite_articleview_date);
    		tv.setText(date);
    		// Plain newlines become <br> tags because Html.fromHtml treats a bare newline as
    		// whitespace, which would merge paragraphs.
    		String body = mSelectedFavoriteArticleItem.get_body().replaceAll("[\n]", "<br>");
    		Spanned sd = Html.fromHtml(body);
    		tv = (TextView) findViewById(R.id.favorite_articleview_body);
    		tv.setTextSize(next.mTextSize);
    		tv.setText(sd);
    		tv.setMovementMethod(CustomMovementMethod.getInstance(this));
    		findViewById(R.id.favorite_articleview_scrollview).setVisibility(View.VISIBLE);
    	}
    	
		// Hide or show next button
		if (articleIndex == mFavoriteAticleItemsFromDB.size()-1) {
			ImageView iv = (ImageView) findViewById(R.id.favorite_article_next);
			iv.setBackgroundDrawable(mResources.getDrawable(R.drawable.down_gray));
					
		}
		else {
			ImageView iv = (ImageView) findViewById(R.id.favorite_article_next);
			iv.setBackgroundDrawable(mResources.getDrawable(R.drawable.right_background));
		}
		// Hide or show prev button
		if (articleIndex == 0) {
			ImageView iv = (ImageView) findViewById(R.id.favorite_article_prev);
			iv.setBackgroundDrawable(mResources.getDrawable(R.drawable.up_gray));
		}
		else {
			ImageView iv = (ImageView) findViewById(R.id.favorite_article_prev);
			iv.setBackgroundDrawable(mResources.getDrawable(R.drawable.left_background));
		}
		// Starts the background fetch of the item's child images, which feeds the gallery and
		// updates the more-photos button.
		new GetChildrenOfParentForGallery().execute(mSelectedFavoriteArticleItem.get_content_id());
    }
	
	
	/**
  	 * setup_favorite_photos_grid_view
  	 */
  	private void setup_favorite_photos_grid_view() {
  		// A new adapter is created on each fill, so the grid always binds to the current
  		// mFavoritePhotos list.
  		mFavoritePhotosGridView = (GridView)findViewById(R.id.favoritephotosgrid);
  		mFavoritePhotosGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
  		mFavoritePhotosGridViewAdapter = new FavoritePhotosGridViewAdapter(this);
  		mFavoritePhotosGridView.setAdapter(mFavoritePhotosGridViewAdapter);
  		mFavoritePhotosGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
  			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
  				// Click the photo
  				// start gallery activity
				ArrayList<ContentItem> selectedPhotoItem = new ArrayList<ContentItem>();
				// Only the clicked photo goes to the gallery, through AppProperties, with its grid
				// position sent as an extra.
				selectedPhotoItem.add(mPhotoItems.get(position));
				appProperties.setSelectedGalleryPhotos(selectedPhotoItem);
				
	      		Intent i = new Intent(mContext, PhotoGalleryActivity.class);
	      		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	      		i.putExtra(PhotoGalleryActivity.IS_FAVORITE_PHOTO, true);
	      		i.putExtra(PhotoGalleryActivity.FAVORITE_PHOTO_INDEX, position);
	      		// Host activity started from Next
	      		appProperties.setPhotoGalleryActivityStartedFromNextActivity(true);
	      		// Indicates that current gallery is showing favorite photos pulled from SD card
	      		appProperties.setPhotoGalleryActivityShowingFavoritePhotosFromSD(true);
	      		appProperties.setPhotoGalleryActivityShownPhotoIndex(0);
	      		
	      		appProperties.setSectionTitle("Favorites / Photos");
	      		appProperties.setGalleryTitle("Favorites Gallery");
	      		
	      		startActivityForResult(i, globals.ACTIVITY_PHOTOGALLERY);
  			}
  		});
  	}
  	
  	/**
  	 * getThumb
  	 * @param position
  	 * @param filename
  	 */
  	private synchronized void getThumb(final int position,final String filename) {
  		// Loads the thumbnail for a grid position into the SD cache under filename. The bitmap is
  		// never handed over directly: after the posted notifyDataSetChanged, getView reads it back
  		// from the card. The notify is posted even when loading failed; getView then finds no
  		// file, and mRequestedThumbs prevents a second request.
  		Thread getThumb = new Thread() {
  			public void run() {
  				Bitmap bm = null;
      			try {
  					// Get photo from sdcard or web
      				// check first to see if photo exists on the SD card
  					if (StorageUtils.photo_saved(filename)) {
  						bm = StorageUtils.get_photo_from_sdcard(filename);
  					}
  					else {
  						// Reached only when the SD cache lacks the file. The URL comes from
  						// mFavoritePhotos at this position, and the decode starts at full size
  						// with sample size 1.
  						String stringUrl =  mFavoritePhotos.get(position).get_thumbnail();
  						// Use options inSampleSize to limit how big the bitmap gets
  						bm = getBitmapFromUrl(stringUrl,1,bm);

  						StorageUtils.save_photo(bm, filename);
  					}
  		   		}
  				catch (InterruptedException ie) {
  					if (globals.ENABLE_LOGS)
  		    			Log.e(TAG,"Interrupted by InterruptedException "+this);
  		   		}
  		   		catch (Exception e) {
  		   			if (globals.ENABLE_LOGS)
  		    			Log.e(TAG,"Interrupted by Exception "+this);
  				}
  				// will set the bitmap to the grid view cell
  				mMainHandler.post(new Runnable() {
  					public void run() {
  						mFavoritePhotosGridViewAdapter.notifyDataSetChanged();
  					}
  				});
  			}
  		};
  		mExecutorService.execute(getThumb);
  	}
  	
    /**
     * On each OutOfMemoryError the sample size doubles while it is at most 4, so decoding is tried
     * at 1, 2, 4 and 8. After a failure at 8, the bm argument is returned unchanged. Each retry
     * calls getInputStreamForUrl again, which means a new request.
     */
    private Bitmap getBitmapFromUrl(String stringUrl, int sampleSize, Bitmap bm)
		throws ClientProtocolException, InterruptedException, IOException {
			InputStream instream = getInputStreamForUrl(stringUrl);
			if (Thread.interrupted())
				throw new InterruptedException();
			try {
				BitmapFactory.Options options = new BitmapFactory.Options(); 
				options.inSampleSize = sampleSize;
				bm = BitmapFactory.decodeStream(instream, null, options);
			}
			catch (OutOfMemoryError o) {
				o.printStackTrace();
				if (sampleSize <= 4) {
					// Retry with a smaller bitmap size
					bm = getBitmapFromUrl(stringUrl,sampleSize*2,bm);
				}
			}
			
		return bm;
	}
	
  	/**
  	 * Runs the GET and buffers the whole response entity in memory.
  	 */
  	private InputStream getInputStreamForUrl(String stringUrl) 
  			throws InterruptedException,ClientProtocolException, IOException {
  		InputStream instream = null;
  		BufferedHttpEntity bufHttpEntity = null;
  		HttpGet httpRequest = new HttpGet(stringUrl);
		HttpClient httpclient = new DefaultHttpClient(); 
		HttpResponse response = httpclient.execute(httpRequest);
		// Interruption is checked after the request and again after buffering, so a pool shutdown
		// ends the download early.
		if (Thread.interrupted())
			throw new InterruptedException();
		bufHttpEntity = new BufferedHttpEntity(response.getEntity());
		if (Thread.interrupted())
			throw new InterruptedException();
		instream = bufHttpEntity.getContent();
		if (bufHttpEntity != null) {
			try { 
				bufHttpEntity.consumeContent(); 
			} 
			catch (IOException e) { 
				e.printStackTrace();
			}
		}
		return instream;
  	}
  		
  	/**
  	 * fillFavoritePhotosData
  	 */
  	private void fillFavoritePhotosData() {
  		// Get photos from DB
    	Cursor favoritePhotoRecordsCursor = DSCacheAccessHelper.getAllBookmarkedForType(mContext, "Image");
  		mPhotoItems = DSContentObjectToDatabaseMapping.getContentItemArrayListFromCursor(favoritePhotoRecordsCursor);
  		favoritePhotoRecordsCursor.close();

  		mFavoritePhotos.clear();
  		// Clearing the requested set lets every cell try one download again after each refill.
  		mRequestedThumbs.clear();
  		// Each database row becomes a PhotoItem with id, parent, brief, credit and thumbnail URL.
  		// Its title is copied from the photo's own get_content_id().
  		for (int i=0;i<mPhotoItems.size();i++) {
  			PhotoItem photo = new PhotoItem();
	  	    photo.set_uuid(mPhotoItems.get(i).get_content_id());
	  	    photo.set_parent_id(mPhotoItems.get(i).getParent_id());
	  	    photo.set_brief(mPhotoItems.get(i).get_brief());
	  	    photo.set_credit(mPhotoItems.get(i).get_credit());
	  	    photo.set_title(photo.get_content_id());
	  	    photo.set_thumbnail(mPhotoItems.get(i).getThumbnail_url());
	  	    mFavoritePhotos.add(photo);
  	    }
  		// Setup favorite photos grid view
		setup_favorite_photos_grid_view();
  		mFavoritePhotosGridViewAdapter.notifyDataSetChanged();
  		// finally invalidate photo grid view
  		mFavoritePhotosGridView.invalidate();
  		
  		int numPhotos = mPhotoItems.size();
  		if (numPhotos > 0) {
  			mSelectedFavoritesDataView.setVisibility(View.VISIBLE);
  		}
  		else
  			mSelectedFavoritesDataView.setVisibility(View.GONE);
  	}
  	
  	/**
  	 * Returns null when no market is configured; otherwise the market picks the banner for
  	 * section_name.
  	 */
  	public Drawable getSectionBanner(String section_name) {
		Drawable db = null;
		if (market != null) {		
			db = market.getSectionBanner(section_name, mResources, this);
		}
		return db;
	}
	
//// Facebook
	
	/**
	 * facebook_login
	 */
	private void facebook_login(){
		Session session = Session.getActiveSession();
		if (session == null || session.getState().isClosed()) {
			 session = new Session(mActivity);
			 Session.setActiveSession(session);
		 }
		// An unopened session is opened with the friends audience, single sign-on with fallback,
		// and fb_callback. With a cached access token it asks for globals.PERMISSIONS and opens
		// for publishing; otherwise it asks only for read_stream. An already open session goes
		// through openActiveSession.
		if (!session.isOpened()){
			Session.OpenRequest openRequest = new Session.OpenRequest(mActivity);
			if (openRequest != null) {
				String accessToken = session.getAccessToken();
				openRequest.setDefaultAudience(SessionDefaultAudience.FRIENDS);
				openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
				openRequest.setCallback(fb_callback);
				// cached token present: ask for publish permissions
				if(accessToken != null && accessToken.length() != 0){
					openRequest.setPermissions(globals.PERMISSIONS);
					session.openForPublish(openRequest);
				}
				else{
					openRequest.setPermissions(Arrays.asList("read_stream"));
					session.openForRead(openRequest);
				}
			}
		}
		else {
			Session.openActiveSession(this, true, fb_callback);
		}
	}
	public void getMessageDialog(){
		// The dialog is built only when the user started the share. The flag is cleared at once,
		// so later session callbacks, such as a token update, do not show the dialog again.
		if (fbUserInitiated){
			fbUserInitiated = false;
			WebDialog.FeedDialogBuilder feedDialogBuilder = new WebDialog.FeedDialogBuilder(mActivity, Session
					.getActiveSession()).setOnCompleteListener(
					new WebDialog.OnCompleteListener() {
						@Override
						public void onComplete(Bundle values,FacebookException error) {
							if (error == null) {
								// When the story is posted, echo the success
								final String postId = values.getString("post_id");
								if (postId != null)
									Toast.makeText(mActivity.getApplicationContext(), "Facebook post successful.", Toast.LENGTH_SHORT).show();
							} else if (error instanceof FacebookOperationCanceledException) {
								// User clicked the "x" button
							} else {
								// Generic, ex: network error
								Toast.makeText(mActivity.getApplicationContext(), "Error posting to Facebook", Toast.LENGTH_SHORT).show();
							}
						}

					});
			// Name, link and description are set only when non-null. The picture falls back to the
			// default_share_pic string resource when the item has no thumbnail URL.
			if (mFavoriteAticleItemsFromDB.get(mSelectedFavoriteArticleIndex).get_title() != null)
				feedDialogBuilder.setName(mFavoriteAticleItemsFromDB.get(mSelectedFavoriteArticleIndex).get_title());
			if (mFavoriteAticleItemsFromDB.get(mSelectedFavoriteArticleIndex).get_url() != null)
				feedDialogBuilder.setLink(mFavoriteAticleItemsFromDB.get(mSelectedFavoriteArticleIndex).get_url());
			if (mFavoriteAticleItemsFromDB.get(mSelectedFavoriteArticleIndex).get_brief() != null)
				feedDialogBuilder.setDescription(mFavoriteAticleItemsFromDB.get(mSelectedFavoriteArticleIndex).get_brief());
			
			if (mFavoriteAticleItemsFromDB.get(mSelectedFavoriteArticleIndex).getThumbnail_url() != null)
				feedDialogBuilder.setPicture(mFavoriteAticleItemsFromDB.get(mSelectedFavoriteArticleIndex).getThumbnail_url());
			else
				feedDialogBuilder.setPicture(mContext.getResources().getString(R.string.default_share_pic));
		
			feedDialogBuilder.build().show();
		}
	}
	/**
	 * Nothing happens without an active session. Otherwise the action is stored and handled at
	 * once.
	 */
	public void performPublish(globals.PendingAction action) {
		Session session = Session.getActiveSession();
		if (session != null) {
			mPendingAction = action;
			handlePendingAction();
		}
	}
	
	private globals.PendingAction mPendingAction = globals.PendingAction.NONE;

	private void handlePendingAction() {
		globals.PendingAction previouslyPendingAction = mPendingAction;
	    // These actions may re-set pendingAction if they are still pending, but we assume they
	    // will succeed.
	    mPendingAction = globals.PendingAction.NONE;

	    // Only POST_STATUS_UPDATE has work, which is opening the feed dialog. Every other action
	    // is dropped.
	    switch (previouslyPendingAction) {
	        case POST_STATUS_UPDATE:    
	        	getMessageDialog();
	            break;
	        default:
	            break;
	    }
	}

	private boolean hasPublishPermission() {
		Session session = Session.getActiveSession();
		// True only when there is an active session whose granted permissions include
		// publish_actions.
		return session != null && session.getPermissions().contains("publish_actions");
	}

	/**
	 * setupSharingDialog
	 */
	private void setupSharingDialog(){
		// The dialog and its listener are created once. Later shares reuse the kept dialog, and
		// the SHARE message shows it again.
		if (mSharingDialog == null) {
			AdapterView.OnItemClickListener oicl = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {	
					// Position 0 sends email, position 1 posts to Facebook and position 2 opens
					// PostTweetActivity. Each branch reads the item at
					// mSelectedFavoriteArticleIndex.
					mSharingDialog.dismiss();
					// Send email
					if (position == 0) {
						Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
						emailIntent.setType("plain/text");
						String title = "";
						String brief = "";
						String web_url = "";
						String module_url = "";
						if (mFavoriteAticleItemsFromDB.get(mSelectedFavoriteArticleIndex).get_title() != null) {
							title = mFavoriteAticleItemsFromDB.get(mSelectedFavoriteArticleIndex).get_title();
						}
						if (mFavoriteAticleItemsFromDB.get(mSelectedFavoriteArticleIndex).get_brief() != null)
							brief = mFavoriteAticleItemsFromDB.get(mSelectedFavoriteArticleIndex).get_brief();
						if (mFavoriteAticleItemsFromDB.get(mSelectedFavoriteArticleIndex).get_url() != null) {
							web_url = mFavoriteAticleItemsFromDB.get(mSelectedFavoriteArticleIndex).get_url();
						}
						// Blog posts share their own url; other items share their web url.
						if (mFavoriteAticleItemsFromDB.get(mSelectedFavoriteArticleIndex).get_type().equalsIgnoreCase("blogpost"))
							module_url = mFavoriteAticleItemsFromDB.get(mSelectedFavoriteArticleIndex).get_url();
						else
							module_url = mFavoriteAticleItemsFromDB.get(mSelectedFavoriteArticleIndex).getWeb_url();
						// A brief longer than 200 characters is cut to its first 200 and given
						// "...", so a 250-character brief becomes 203 characters.
						if (brief.length() > 200)
							brief = brief.substring(0, 200) + "...";
						// The email body starts with the market name, then the title, the brief
						// and the full-story link, each followed by a blank line. It ends with a
						// line about the app and a store link built from this package name.
						String description = "From the "+market.getMarketName();
						if (title != null)
							description += ":\n\n" + title + "\n\n";
						if (brief != null)
							description += brief + "\n\n";
						if (module_url != null)
							description += "The full story can be viewed at:\n" + module_url + "\n\n";
						description += "\n\nGet the " +market.getMarketName()+" Android app from Google Play.\nhttp://market.android.com/details?id="+mContext.getPackageName();
						emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
						emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, description);
						startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			        }
					// Post on Facebook
			        else if (position == 1) {
			        	if (!NetworkUtilities.isOnline(mContext)) {
							DialogUtil.showOfflineAlert(FavoritesActivity.this);
			    		}
			        	else {
			        		// The flag is set before either path, because getMessageDialog shows
			        		// nothing without it. When the user is not logged in, the OPENED state
			        		// in fb_callback later calls performPublish.
			        		fbUserInitiated = true;
				        	Session session = Session.getActiveSession();
				         	if (session != null && session.getState().isOpened()){
				        		performPublish(globals.PendingAction.POST_STATUS_UPDATE);
				        	}else
				        		facebook_login();
			        	}
					}
					// Post on twitter
			        else if (position == 2) {
			        	if (!NetworkUtilities.isOnline(mContext)) {
							DialogUtil.showOfflineAlert(FavoritesActivity.this);
						}
			        	else {
			        		String title = "";
			        		String module_url = "";
			        		if (mFavoriteAticleItemsFromDB.get(mSelectedFavoriteArticleIndex).get_title() != null) {
								title = mFavoriteAticleItemsFromDB.get(mSelectedFavoriteArticleIndex).get_title();
							}
			        		// The tweet link is the web url, taken only when the item's url is
			        		// non-null. Title and link reach PostTweetActivity through
			        		// AppProperties.
			        		if (mFavoriteAticleItemsFromDB.get(mSelectedFavoriteArticleIndex).get_url() != null)
			        			module_url = mFavoriteAticleItemsFromDB.get(mSelectedFavoriteArticleIndex).getWeb_url();
			        		
			        		appProperties.setTweetPostTitle(title);
			        		appProperties.setTweetPostLink(module_url);
			        		Intent i = new Intent(mContext, PostTweetActivity.class);
			        		startActivityForResult(i, globals.ACTIVITY_POSTTWEET);
			        	}
					}
				}
			};
			mSharingDialog = DialogUtil.getSharingDialog(this, oicl);
			mSharingDialog.show();
        }
	}

	private Session.StatusCallback fb_callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if(exception != null)
				exception.printStackTrace();
			// OPENED and OPENED_TOKEN_UPDATED both start a publish, and fbUserInitiated keeps the
			// dialog to one showing per share. A closed or failed session is replaced by a fresh
			// unopened one, so the next login starts with a new session.
			switch(state) {
				case OPENED:
				case OPENED_TOKEN_UPDATED:
					performPublish(globals.PendingAction.POST_STATUS_UPDATE);
					break;
				case CLOSED_LOGIN_FAILED:		
				case CLOSED:
					Session NewSession =new Session(mActivity);
					Session.setActiveSession(NewSession);
					break;
			}
		}
	};
	private UiLifecycleHelper fb_uiHelper;

	
	
	
	//// BLOGS
	
	/**
	 * Adapter for displaying blog titles in list view
	 */
	class BlogListArrayAdapter extends ArrayAdapter<ContentItem> {

		private ArrayList<ContentItem> items;
		private Context mContext;

		public BlogListArrayAdapter(Context context, int textViewResourceId, ArrayList<ContentItem> items) {
	       super(context, textViewResourceId, items);
	       this.items = items;
	       mContext = context;
		}
    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	       View v = convertView;
	       ViewHolder holder;
	       // Rows are inflated once and then recycled. The ViewHolder stored as the view's tag
	       // saves the findViewById lookup on reuse.
	       if (v == null) {
	           LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	           v = vi.inflate(R.layout.bloglistrow, null);
	           holder = new ViewHolder();
	           holder.title = (TextView) v.findViewById(R.id.bloglistrowtitle);	           
	           v.setTag(holder);
	       } else {
	            holder = (ViewHolder) v.getTag();
	       }
	       ContentItem item = items.get(position);
	       // A null item leaves the recycled row's old title in place.
	       if (item != null) {
	           holder.title.setText(item.get_title());
	       }
	       return v;
	    }
	    private class ViewHolder {
	    	TextView title;
	    }
	}
	
	/**
	 * MyBroadcastReceiver for responding to requests to update
	 * the favorite photos grid view
	 *
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver
	{
	  @Override
	  public void onReceive(Context context, Intent intent)
	  { String action = intent.getAction();
	    // Only records the change. The grid is rebuilt in onStart when the user comes back with
	    // the photos tab selected.
	    if(globals.BROADCAST_MESSAGE_NEXT_ACTIVITY_UPDATE_FAVOTITE_PHOTOS_GRID_VIEW.equals(action)) {
	    	mUpdateFavoritesPhotosGridView = true;
	    }
	    
	  }
	}
	/**
	 * Gallery grid view adapter
	 *
	 */
	class FavoritePhotosGridViewAdapter extends BaseAdapter {
  	    public FavoritePhotosGridViewAdapter(Context c) {
  	    	// The adapter declares no mContext of its own, so this assigns the activity's field.
  	    	// After the first photo fill, mContext refers to the activity instead of the base
  	    	// context.
  	    	mContext = c;
  	    }
  	    public int getCount() {
  	    	// The count follows mFavoritePhotos. getItem and getItemId return fixed values because
  	    	// clicks use the position into mPhotoItems.
  	    	return mFavoritePhotos != null ? mFavoritePhotos.size():0;
  	    }
  	    public Object getItem(int position) {
  	        return null;
  	    }
  	    public long getItemId(int position) {
  	        return 0;
  	    }
  	    public View getView(int position, View convertView, ViewGroup parent) {
  	    	View v;
  	        if (convertView == null) {  // if it's not recycled, initialize some attributes
  	            LayoutInflater vi = (LayoutInflater)FavoritesActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  	            v = vi.inflate(R.layout.favoritephotosgridcell, null);
  	        }
  	        else v = convertView;
  	        String uuid = mFavoritePhotos.get(position).get_content_id();
  	    	String filename = uuid + "-thumb.jpg";
  	    	// Every bind reads the cached "<id>-thumb.jpg" file from the SD card. If the file is
  	    	// missing, HashSet.add returns true only the first time, so each file is requested
  	    	// from the network once per fill, not on every scroll.
  	    	Bitmap bm = StorageUtils.get_photo_from_sdcard(filename);
  	    	ImageView iv = (ImageView)v.findViewById(R.id.favoritephotosgridcellimage);
  	    	if (bm != null) {
  	    		iv.setImageBitmap(null);
  	    		iv.setImageBitmap(bm);
  	    	}
  	    	else if (mRequestedThumbs.add(filename)) {
  	    		// Get thumb from web, once until the grid is filled again
  	    		getThumb(position, filename);
  	    	}
  	        return v;
  	    }
	}
	// Pull article photos for the gallery
		private class GetChildrenOfParentForGallery extends AsyncTask<String, Void, Integer> {
			
			String parentID = "";
			
			@Override
			protected Integer doInBackground(String... params) {
				// Runs off the UI thread. It fetches and caches the image children of the given
				// parent item and stores the list in AppProperties as the gallery's selected
				// photos, which the more-photos button relies on.
				parentID = params[0];
				// Pull photos
				photos = DSWebCacheInterface.PullContentChildrenOfItemAndCache(mContext, parentID, 0, 100, "full", "gallery", true,
						"&child_types=image", false);
				appProperties.setSelectedGalleryPhotos(photos);
				return photos.size();
			}
			@Override
			protected void onPostExecute(Integer numPhotos) {
				// Runs on the UI thread. Zero photos hide the button container, one shows the
				// single-photo background, and two or more show the more-photos background.
				if (numPhotos > 0) {
					findViewById(R.id.favorite_more_photos_container).setVisibility(View.VISIBLE);
					if (numPhotos == 1)
					{
    					ImageView iv = (ImageView) findViewById(R.id.favorite_more_photos);
						iv.setBackgroundDrawable(mResources.getDrawable(R.drawable.enhanced_photo_background));
					}
					else
					{
						ImageView iv = (ImageView) findViewById(R.id.favorite_more_photos);
						iv.setBackgroundDrawable(mResources.getDrawable(R.drawable.more_photos_background));
					}
				}
				else
					findViewById(R.id.favorite_more_photos_container).setVisibility(View.GONE);
			}
		}
	    
	    private class MainHandler extends Handler {
	    	
	    	@Override
	        public void handleMessage(Message msg) {
	    		// Messages are dropped once onDestroy has started.
	    		if (!mOnDestroyTriggered) {
	    			switch (msg.what) {
		        	
	    				// Show favorite article detail view
	    				case globals.FAVORITESACTIVITY_SHOW_ARTICLE_VIA_FAVORITES:
	    					findViewById(R.id.favorite_articleview_container).setVisibility(View.VISIBLE);
	    					break;
	    				// Favorite blog back button
		        		case globals.FAVORITESACTIVITY_PREV_BLOG:
		        			if (mSelectedBlog > 0) {
		        				mSelectedBlog--;
		        			}
		        			break;
		        			
		        		// Previous article button
		        		case globals.FAVORITESACTIVITY_PREV_FAVORITE_ARTICLE:        			
		        			// From index 2 of 5, prev moves to 1: prev keeps its active icon, next
		        			// becomes active because a later item now exists, and the item is
		        			// redrawn. At index 0 nothing happens.
		        			if (mSelectedFavoriteArticleIndex > 0) {
		        				mSelectedFavoriteArticleIndex--;
		        				if (mSelectedFavoriteArticleIndex == 0) {
		        					ImageView iv = (ImageView) findViewById(R.id.favorite_article_prev);
		    	        			Drawable dr = mResources.getDrawable(R.drawable.up_gray);
		    	        			iv.setBackgroundDrawable(dr);
		        				}
		        				else {
		        					ImageView iv = (ImageView) findViewById(R.id.favorite_article_prev);
		    	        			Drawable dr = mResources.getDrawable(R.drawable.left_background);
		    	        			iv.setBackgroundDrawable(dr);
		        				}
		            			ImageView iv = (ImageView) findViewById(R.id.favorite_article_next);
	    	        			Drawable dr = mResources.getDrawable(R.drawable.right_background);
	    	        			iv.setBackgroundDrawable(dr);
		        				displayFavoriteArticle(mSelectedFavoriteArticleIndex);
		        			}
		        			break;
		        			
		        		// Next article button
		        		case globals.FAVORITESACTIVITY_NEXT_FAVORITE_ARTICLE:
		        			// From index 1 of 3 items, next moves to 2, the last index, so next
		        			// turns grey, prev becomes active and the item is redrawn. At the last
		        			// index nothing happens.
		        			if (mSelectedFavoriteArticleIndex < mFavoriteAticleItemsFromDB.size() - 1) {
		        				mSelectedFavoriteArticleIndex++;
		        				if (mSelectedFavoriteArticleIndex == (mFavoriteAticleItemsFromDB.size()-1)) {
		        					ImageView iv = (ImageView) findViewById(R.id.favorite_article_next);
		    	        			Drawable dr = mResources.getDrawable(R.drawable.down_gray);
		    	        			iv.setBackgroundDrawable(dr);
		        				}
		        				else {
		        					ImageView iv = (ImageView) findViewById(R.id.favorite_article_next);
		    	        			Drawable dr = mResources.getDrawable(R.drawable.right_background);
		    	        			iv.setBackgroundDrawable(dr);
		        				}
		        				ImageView iv = (ImageView) findViewById(R.id.favorite_article_prev);
	    	        			Drawable dr = mResources.getDrawable(R.drawable.left_background);
	    	        			iv.setBackgroundDrawable(dr);
		    		        	displayFavoriteArticle(mSelectedFavoriteArticleIndex);
		        			}
		        			break;
		        			
		        			
		        		// Share button
		        		case globals.FAVORITESACTIVITY_SHARE_FAVORITE_BLOG_ARTICLE:	
		        			// setupSharingDialog builds and shows the dialog only the first time.
		        			// This show() redisplays the kept dialog on every later press.
		        			setupSharingDialog();
		        			mSharingDialog.show();            	
		                	break;
		        			
		        		case globals.FAVORITESACTIVITY_SHOW_TOAST_ERROR_ADDING_ARTICLE_TO_FAVORITES:
		        			Toast.makeText(FavoritesActivity.this, "Error adding article added to Favorites.", Toast.LENGTH_SHORT).show();
		        			break;
		        			
		        		case globals.FAVORITESACTIVITY_SHOW_TOAST_ARTICLE_ALREADY_IN_FAVORITES:
		        			Toast.makeText(FavoritesActivity.this, "Article already added to Favorites.", Toast.LENGTH_SHORT).show();
		        			break;
		        			
		        		case globals.FAVORITESACTIVITY_SHOW_TOAST_ARTICLE_ADDED_TO_FAVORITES:
		        			Toast.makeText(FavoritesActivity.this, "Article added to Favorites.", Toast.LENGTH_SHORT).show();
		        			break;
		        			
		        		case globals.FAVORITESACTIVITY_SHOW_TOAST_ARTICLE_NOT_SAVED_TO_FAVORITES_NO_SDCARD:
		        			Toast.makeText(FavoritesActivity.this, "Cannot save article save to favorites, SD card not available.", Toast.LENGTH_SHORT).show();
		        			break; 
		        
		        		case globals.FAVORITESACTIVITY_SHOW_TOAST_CANNOT_REFRESH_ALL_BLOGS:
		        			Toast.makeText(FavoritesActivity.this, "cannot refresh all blogs", Toast.LENGTH_SHORT).show();
		        			break;	
		        			
		        		case globals.FAVORITESACTIVITY_SHOW_BLOGS:
		        			mBlogListArrayAdapter.notifyDataSetChanged();
		        			break;
		        			
		        		case globals.FAVORITESACTIVITY_REFRESH_FAVORITES_LIST:
		        			// Refresh favorite articles list
		        			fillFavoriteArticlesData();
		        			break;
		        			
		        		case globals.FAVORITESACTIVITY_SHOW_TOAST_CANNOT_ACCESS_SD_CARD:
		        			Toast.makeText(FavoritesActivity.this, "Error accessing SD card. Make sure you have an SD card inserted.", Toast.LENGTH_SHORT).show();
		        			break;
		        			
		        		case globals.FAVORITESACTIVITY_SHOW_TOAST_ERROR_ACCESSING_SD_CARD:
		        			Toast.makeText(FavoritesActivity.this, "Error while accessing SD card.", Toast.LENGTH_SHORT).show();
		        			break;
		        		case globals.FAVORITESACTIVITY_SHOW_TOAST_FACEBOOK_POST_SUCCESS:
		        			Toast.makeText(FavoritesActivity.this,"Facebook post successful.", Toast.LENGTH_SHORT).show();
		        			break;
		        		case globals.FAVORITESACTIVITY_SHOW_TOAST_FACEBOOK_POST_FAILED:
		        			Toast.makeText(FavoritesActivity.this,"Facebook post failed. Try logging out and then logging back into Facebook from the Settings menu.", Toast.LENGTH_LONG).show();
		        			break;
		        		case globals.FAVORITESACTIVITY_SHOW_PHOTOS:
			   				// go to photogallery if in a article with photos
		        			Intent i = new Intent(mContext, PhotoGalleryActivity.class);
		        			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        		// started from Next Activity
			    			appProperties.setPhotoGalleryActivityStartedFromNextActivity(true);
			    			// Not showing favorites photos from SD
			    			appProperties.setPhotoGalleryActivityShowingFavoritePhotosFromSD(false);
			    			// Started from beginning of gallery
			    			appProperties.setPhotoGalleryActivityShownPhotoIndex(0);
			    			startActivityForResult(i, globals.ACTIVITY_PHOTOGALLERY);
			   				break;
			    		case globals.FAVORITESACTIVITY_SHOW_TOAST_CANNOT_PHOTOS:
			   				// went to photo gallery, but no photos were found
			   				Toast.makeText(FavoritesActivity.this,"Error loading article photos.", Toast.LENGTH_SHORT).show();
			   				break;
			   			// Article photo loaded
			   			case globals.FAVORITESACTIVITY_SHOW_FAVORITE_ARTICLE_PHOTO:
			   				// The photo is shown only if its tag still matches the content id of
			   				// the open article.
			   				if (mArticlePhoto.getTag().equalsIgnoreCase(mSelectedFavoriteArticleItem.get_content_id())) {
			   					Bitmap bm = mArticlePhoto.getBitmap();
			   					if (bm != null) {
				   					ImageView theView = (ImageView) findViewById(R.id.favorite_articleview_image);							
				   					theView.setImageBitmap(null);
						      		theView.setImageBitmap(bm);
			   					}
			   				}
			   				break;
			   			case globals.FAVORITESACTIVITY_SHOW_TOAST_FACEBOOK_POST_CANCEL:
							Toast.makeText(FavoritesActivity.this, "Facebook post canceled.", Toast.LENGTH_LONG).show();
							break;
	    			}
	    		}
        	}
	    } 

	/**
	 * Bitmap tagged with the content id it belongs to
	 */
	public static class TaggedBitmap {
		private String tag;
		private Bitmap bitmap = null;

		public String getTag() {
			return tag;
		}

		public void setTag(String tag) {
			this.tag = tag;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		/**
		 * Recycles the bitmap and clears the field. Recycling frees the pixel memory, so no view
		 * may still be drawing it. A second call does nothing.
		 */
		public void releaseBitmap() {
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
		}
	}
}
