/*
 * Shows a paged list of content items in one of three modes, which onResume picks from the
 * launching intent: a columnist's columns, a gallery's children, or the section whose cached path
 * is "/videos". onCreate builds the whole view tree in code once: a banner, the list, a bottom bar
 * with grid and refresh buttons, an optional bottom ad and a translucent progress overlay. Each
 * load runs as an AsyncTask whose onPostExecute replaces list.articleItems, starts thumbnail
 * downloads on a shared ten-thread pool and installs the row-click listener again. The page index,
 * the load-more flag and the item list are changed only on the UI thread; thumbnail threads just
 * put bitmaps on items and post a refresh message to MainHandler. MainHandler also routes taps to
 * an article screen, a nested gallery list, a web view or the video player, optionally after an
 * EvteNo check.
 */
package com.cyvarix.next;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyvarix.next.config.AppProperties;
import com.cyvarix.next.config.BaseMarket;
import com.cyvarix.next.data.DSCacheInterface;
import com.cyvarix.next.data.DSContentFeedParsing;
import com.cyvarix.next.data.DSWebCacheInterface;
import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.SectionItem;
import com.cyvarix.next.util.DialogUtil;
import com.cyvarix.next.util.NetworkUtilities;
import com.cyvarix.next.util.PublicationOwnerConversion;
import com.cyvarix.next.util.StorageUtils;
import com.comscore.instrumentation.InstrumentedActivity;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.doubleclick.DfpAdView;
import com.evteno.activities.EvteNoWrapper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Shows a list of videos, of a gallery's videos or of a columnist's columns,
 * 15 items per page. Tapping the list footer loads the next page.
 */
public class NestedContentListActivity extends InstrumentedActivity {
	/**
	 * Tag for the log calls; most of them run only when globals.ENABLE_LOGS is set, but the
	 * lead-thumbnail filename log always runs.
	 */
	private static final String TAG = next.class.getSimpleName();
	/**
	 * Matched case-insensitively as a substring of an item's source type in PLAY_VIDEO_VIA_INTENT;
	 * a match opens the item's URL in WebIntentViewActivity instead of the video player.
	 */
	public static final String EMBEDDED_SOURCE_TYPE = "embeddedvideo";
	/**
	 * Set to the base context in every onCreate and used for toasts, intents and cache access.
	 * Being static, it is shared by every instance of this activity, so a nested gallery list
	 * started from a row overwrites it in its own onCreate.
	 */
	private static Context mContext=null;
	private static  Resources mResources;
	private static AppProperties appProperties= AppProperties.getSingleInstance();
	/**
	 * Read once when the class loads and read again in onCreate, so later market changes on
	 * AppProperties are seen by new instances.
	 */
	private static BaseMarket market= appProperties.getMarket();
	/**
	 * Holds both the ListView (attachedListView) and its backing items (articleItems); it is
	 * created in setupSectionsViews, so it stays null until onCreate has run.
	 */
	ArticleList list;						// See ArticleList class
	/**
	 * Intent extra keys read by parseIncommingIntentParams; a gallery row tap starts this activity
	 * again with GALLERY_ID set to the item's content id.
	 */
	static String GALLERY_ID = "galleryID";
	static String COLUMNIST_ID = "columnistID";
	/**
	 * Set true only by a footer tap and reset in the load task's onPostExecute; it decides whether
	 * a short result is treated as the end of the list.
	 */
	private boolean mUserIsLoadingMore = false;
	/**
	 * Only GetDataForSection reads and writes it; the children task compares against the current
	 * list length instead.
	 */
	private int mUnfilteredCount = 0;	// items the last section fetch gave before the filter
	
	/**
	 * Created while the activity is constructed on the UI thread, so its messages are handled
	 * there; thumbnail threads and EvteNo callbacks reach the UI only through it.
	 */
	private volatile Handler mMainHandler= new MainHandler();
	private int mPosition=0;	
    Activity mActivity ;
    /**
     * Mode selectors: a columnist id takes precedence over a gallery id in every branch, and with
     * neither set the activity shows the videos section.
     */
    String mColumnistId;
    String mFeed;
    String mGalleryId;
    
	Boolean mSectionSetup = false;
	private float mPixelDensity=1;
	/**
	 * Ten worker threads for thumbnail downloads; onDestroy shuts the pool down, after which
	 * handleThumbForArticle stops submitting work.
	 */
	ExecutorService mExecutorService = Executors.newFixedThreadPool(10);
	/**
	 * Checked first in MainHandler so messages still queued, or posted by thumbnail threads that
	 * are still running, are ignored after onDestroy.
	 */
	private Boolean mOnDestroyTriggered=false;
	
    boolean mFirstTimeAccessSinceAppStarted=true;
	/**
	 * Result code the grid button sets before finishing, for the activity that started this one
	 * for a result.
	 */
	public static final int GO_TO_GRID_RESULT_CODE = 13;
	/**
	 * twirlyContainer is the translucent overlay with a spinner that covers the list while a load
	 * runs.
	 */
	RelativeLayout sectionContainer, twirlyContainer;
	/**
	 * Replaced in onCreate by getVideosSectionID, which gives "-1" when no cached section has the
	 * path "/videos".
	 */
	String videoSectionId="308";

    
	
    
     @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, and mListHolder must be looked up
        // before initializeSections, which clears it and adds the built view tree.
        super.onCreate(savedInstanceState);
        if (globals.ENABLE_LOGS)        		Log.e(TAG,"onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.videolist);
        
        mContext=getBaseContext();
        mResources=getResources();
        mActivity=this;
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// The density is stored on the shared AppProperties for other screens to use.
		mPixelDensity= metrics.density;
		appProperties.setPixelDensity(mPixelDensity);
		
		market= appProperties.getMarket();
			

		mListHolder=(LinearLayout) findViewById(R.id.video_layout);
        // Resources and the Georgia typeface are stored only when absent, so a second instance
        // reuses what the first one stored.
        if (appProperties.getResources()==null)
        	appProperties.setResources(mResources);
        
        if (appProperties.getTypeface(AppProperties.CustomFont.GEORGIA)==null) 
        	appProperties.addTypeface(AppProperties.CustomFont.GEORGIA, "fonts/Georgia.ttf", mContext);
        
        // When this flag is set, every launch wipes the market's shared preferences file before
        // the sections are built.
        if (globals.REMOVE_SHARED_PREFERENCES_AT_APP_LAUNCH){
			SharedPreferences settings = getSharedPreferences(market.getSharedPreferencesFileName(), 0);	
			SharedPreferences.Editor editor = settings.edit();
	        editor.clear(); 
	        editor.commit();
		}
		initializeSections();
        
        // Looked up from the cached section list; onResume and the refresh button look it up
        // again.
        videoSectionId = String.valueOf(getVideosSectionID());
	
    } // onCreate

     /**
      * Reads at most one mode id, and the gallery extra wins when both are present. The fields are
      * only assigned and never cleared, so an intent with neither extra keeps any id set earlier.
      */
     private void parseIncommingIntentParams(Intent incommingIntent) {
 		if ( (incommingIntent != null) && (incommingIntent.hasExtra(GALLERY_ID))
 				&&  (incommingIntent.getExtras().containsKey(GALLERY_ID)) ) {
 			mGalleryId = incommingIntent.getExtras().getString(GALLERY_ID);

 		} else if ( (incommingIntent != null) && (incommingIntent.hasExtra(COLUMNIST_ID))
 		    && (incommingIntent.getExtras().containsKey(COLUMNIST_ID))) { 
 	    	mColumnistId = incommingIntent.getExtras().getString(COLUMNIST_ID);
 		} 	 
 	}    
    
    @Override
	public void onResume(){
		super.onResume();
		// Keeps the soft keyboard hidden whenever this screen is shown.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		parseIncommingIntentParams(getIntent());        
	    if (mColumnistId != null ) {
	    	trackOmnitureEvent("Nested Columns");
	    	getColumnistData(mColumnistId, "false");	
		} else if (mGalleryId != null ) {
    		trackOmnitureEvent("Video Gallery");
    		getGalleryData(mGalleryId,"false");
		} else {
			trackOmnitureEvent("Video List");
			// Recomputed from the cached section list on every resume instead of reusing the value
			// from onCreate.
			videoSectionId = String.valueOf(getVideosSectionID());
			getVideosData(videoSectionId,false);
		}
	}	
	
	@Override
	protected void onPause(){
		// Cancels any pending EvteNo check so it does not report back while the screen is
		// paused.
		EvteNoWrapper.getInstance().cancel();
		super.onPause(); 
	}
	@Override
	protected void onDestroy() {
		if (globals.ENABLE_LOGS) Log.e(TAG,"onDestroy");
		mOnDestroyTriggered=true;
		EvteNoWrapper.getInstance().writeApprovedUuids();
		mExecutorService.shutdownNow();
		mMainHandler.removeCallbacksAndMessages(null);
		System.gc();
		mFirstTimeAccessSinceAppStarted=true;
		super.onDestroy();
	}
	
	/**
	 * The ids 2000, 3000 and 5000 exist only so RelativeLayout rules such as BELOW and ABOVE can
	 * refer to the banner, the button bar and the ad container.
	 */
	private void setupSectionsViews(){
		sectionContainer= new RelativeLayout(this);
    	
    	FrameLayout.LayoutParams layoutParams= new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
    	sectionContainer.setLayoutParams(layoutParams);  
		
    	NextTextView bannertextview= new NextTextView(this);
    	
      	// Text Banner
    	   FrameLayout.LayoutParams layoutParams1= new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
       		bannertextview.setLayoutParams(layoutParams1);
         bannertextview.setTextColor(Color.WHITE);
        bannertextview.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        bannertextview.setTextSize(15);
        bannertextview.setText(appProperties.getSubsectionTitle());
      	// Returns null when market is null, leaving the banner without a background.
      	bannertextview.setBackgroundDrawable(getSectionBanner("Videos"));
      	bannertextview.setId(2000);
      
      	
      	// ROW with refresh button & view grid button
      	
      	RelativeLayout bottomContainer= new RelativeLayout(this);
    	bottomContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    	bottomContainer.setId(3000);
    	bottomContainer.setBackgroundResource(R.drawable.photo_bottom);
    
		RelativeLayout.LayoutParams bottomRelativeLayoutParams= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	bottomRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	
    	
    	
    	ImageView gridButton= new ImageView(this);
    	
		   RelativeLayout.LayoutParams gridButtonRelativeLayoutParams= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		   gridButtonRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    	gridButton.setBackgroundResource(R.drawable.grid_background);
	    	// Returns GO_TO_GRID_RESULT_CODE with an empty intent and closes this screen.
	    	gridButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick( View v) {
		    		   Intent mIntent = new Intent();
		   		        setResult(GO_TO_GRID_RESULT_CODE, mIntent);
		   		        finish();
					
				}
			});
	    

    	
	    	
		bottomContainer.addView(gridButton, gridButtonRelativeLayoutParams);
    	    	
    	
    	ImageView refreshButton= new ImageView(this);
    	
		   RelativeLayout.LayoutParams refreshButtonRelativeLayoutParams= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		   refreshButtonRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    	refreshButton.setBackgroundResource(R.drawable.refresh_background);
	    	// When online, reloads from page 0 with force set and disables taps on the list until
	    	// onPostExecute calls enableItemsSelection. When offline, it hides the overlay and
	    	// asks MainHandler for the offline dialog.
	    	refreshButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick( View v) {
			    	if (NetworkUtilities.isOnline(mContext )) {
			    		twirlyContainer.setVisibility(View.VISIBLE);
			    		list.disableItemsSelection(); 
			    		// mUserIsLoadingMore stays false here, so the result replaces the list
			    		// even if it holds fewer items than before.
			    		mPageIndex = 0;
			    	    if (mColumnistId != null ) {
							trackOmnitureEvent("Nested Columns");
			    			getColumnistData(mColumnistId,"true");
			    	    } else if (mGalleryId != null ) {
			    			trackOmnitureEvent("Video Gallery");
			    			getGalleryData(mGalleryId,"true");
					    } else {
			    			trackOmnitureEvent("Video List");
			    			videoSectionId = String.valueOf(getVideosSectionID());
			    			getVideosData(videoSectionId,true);
			    	    }
			    	} else {
			    		twirlyContainer.setVisibility(View.GONE);
			    		mMainHandler.sendEmptyMessage(globals.SHOW_BAD_CONNECTION_DIALOG);
			    	}
				}
			});
    

    	    	
    	bottomContainer.addView(refreshButton, refreshButtonRelativeLayoutParams);
    	
        	
    	mSectionSetup=true;
    	DfpAdView mBottomAdView;
    	
	   	RelativeLayout  adContainer= new RelativeLayout(this);
    	adContainer.setId(5000);
    	// The bottom slot gets the ad only when the market does not show ads at top and the helper
    	// returned a view; otherwise adContainer stays empty and is not added to sectionContainer.
    	mBottomAdView= AdMobDFP.Ad.INSTANCE.getAdView(this,  AdSize.BANNER, appProperties.getAdZone());
        if (!market.showAdsTop()&& mBottomAdView!=null){



    	    RelativeLayout.LayoutParams adViewParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
   	    	adViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	    adContainer.addView(mBottomAdView,adViewParams);
    	    

    	    mBottomAdView.loadAd(new AdRequest());
   	    	RelativeLayout.LayoutParams bottomAdViewParams= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
   	    	bottomAdViewParams.addRule(RelativeLayout.ABOVE, bottomContainer.getId());
   	    	sectionContainer.addView(adContainer, bottomAdViewParams);



        }
      	
      	list= new ArticleList(this);
  		RelativeLayout.LayoutParams listRelativeLayoutParams= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
    	listRelativeLayoutParams.addRule(RelativeLayout.BELOW,bannertextview.getId());
    	// The list sits above the ad container when one was added, and above the button bar
    	// otherwise.
    	if (!market.showAdsTop()&&mBottomAdView!=null)
    	   	listRelativeLayoutParams.addRule( RelativeLayout.ABOVE,adContainer.getId());
    	else
    	    listRelativeLayoutParams.addRule( RelativeLayout.ABOVE,bottomContainer.getId());
  		list.attachedListView.setLayoutParams(listRelativeLayoutParams);
  		list.attachedListView.setBackgroundColor(Color.WHITE);
  		list.attachedListView.setCacheColorHint(0);

  		list.setHandler(mMainHandler);
  		
  		twirlyContainer= new RelativeLayout(this);
  		RelativeLayout.LayoutParams twirlyRelativeLayoutParams= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
  		twirlyRelativeLayoutParams.addRule(RelativeLayout.BELOW,bannertextview.getId());
  		twirlyRelativeLayoutParams.addRule(RelativeLayout.ABOVE,adContainer.getId());
  		twirlyContainer.setLayoutParams(twirlyRelativeLayoutParams);  
  		twirlyContainer.setBackgroundColor(0x88888888);
  		twirlyContainer.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				// swallow long clicks
				return true;
			}
		});
       
  		LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
  		ProgressBar pb= (ProgressBar)vi.inflate(R.layout.pb, null);

  		RelativeLayout.LayoutParams pbRelativeLayoutParams= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
  		pbRelativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
  		pb.setLayoutParams(pbRelativeLayoutParams);
  		twirlyContainer.addView(pb);
  		
      	// The add order sets the drawing order, so the overlay, added last, is drawn above the
      	// list and catches taps while it is visible.
      	sectionContainer.addView(bannertextview);
      	sectionContainer.addView(bottomContainer,bottomRelativeLayoutParams);
  		sectionContainer.addView(list.attachedListView,listRelativeLayoutParams);
      	sectionContainer.addView(twirlyContainer);

	}


	   /**
	    * Runs every UI-side step: attaching adapters, opening tapped items, redrawing thumbnails
	    * and showing errors.
	    */
	   private class MainHandler extends Handler
	   {
	      public void handleMessage(Message msg)
	      {
	     	if(mOnDestroyTriggered)
	     		return;
	    	switch(msg.what)
	      	  {

					case globals.UPDATE_SECTION_DATA: // feed parsed, attach a new adapter
						// Sent by parseVideosFeed. It builds a new adapter on the current
						// list.articleItems object and installs the same tap routing that the load
						// tasks install.
						twirlyContainer.setVisibility(View.GONE);
						ArticleListArrayAdapter articleListArrayAdapter = new ArticleListArrayAdapter(mContext, R.layout.articlelistrow, list.articleItems);
						list.attachedListView.setAdapter(articleListArrayAdapter);
						list.attachedListView.setSelection(0);
						list.attachedListView.setOnItemClickListener(new OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

								// A position at or past the adapter's item count is treated as a
								// tap on the footer and loads the next page.
								if (position >=  list.articleListArrayAdapter.getCount())
								{
									mUserIsLoadingMore = true; 
						    		//List footer tapped.. Show loading images and increment page index to load next set
									twirlyContainer.setVisibility(View.VISIBLE);
									mPageIndex++;
									if (mColumnistId != null ) {
							    		trackOmnitureEvent("Nested Columns");
										getColumnistData(mColumnistId, "true");
									} else if (mGalleryId != null ) {
							    		trackOmnitureEvent("Video Gallery");
										getGalleryData(mGalleryId,"true");
									} else {
						    	    	trackOmnitureEvent("Video List");
						    			videoSectionId = String.valueOf(getVideosSectionID());
						    			getVideosData(videoSectionId,true);
									}
								} else
								{
									if (market.useEvteNo()){
										mPosition=position;

										// The EvteNo result arrives later as message 900
										// without the row, so the tapped position is kept in
										// mPosition. A second tap before the result overwrites it.
										EvteNoWrapper.getInstance().checkEvteNo(NestedContentListActivity.this, list.articleItems.get(position).get_content_id(), market.getEvteNoZoneID(), mMainHandler, 900);
									}
									else
									{
										// Without EvteNo the row opens at once through
										// PLAY_VIDEO_VIA_INTENT, with the tapped position in arg1.
										Message m= mMainHandler.obtainMessage(globals.PLAY_VIDEO_VIA_INTENT, position,0);
										mMainHandler.sendMessage(m);
									}
								}
							}
						});
					break;
					case globals.SHOW_CANNOT_LOAD_SECTION_DATA_TOAST:
						// Finishing here closes this list as well, not only the item that failed
						// to open.
						Toast.makeText(mContext,  "CANNOT LOAD DATA FOR VIDEO.", Toast.LENGTH_LONG).show();
						finish();
					break;
					case globals.PLAY_VIDEO_VIA_INTENT: // open the selected item
						// Routing checks the type first: "Column" opens ArticleDetailActivity, and
						// "Gallery" opens this activity again for that gallery. An embedded source
						// type opens a web view, and anything else goes to VideoViewActivity.
						if (NetworkUtilities.isOnline(mContext))
						{
							ContentItem item = list.articleItems.get(msg.arg1);
							if (item.get_type()!= null && item.get_type().equalsIgnoreCase("Column")) {
								Intent article_detail_intent=new Intent(mContext, ArticleDetailActivity.class);
								article_detail_intent.putExtra("banner_text", item.get_title());
				                // ArticleDetailActivity gets the index and the list through the
				                // AppProperties singleton, not through intent extras.
				                appProperties.setSelectedArticle(msg.arg1);
				                appProperties.setSelectedArticlesList(list.articleItems);
		              	        mActivity.startActivity(article_detail_intent);
							} else if (item.get_type()!= null && item.get_type().equalsIgnoreCase("Gallery")) {
								//This handles when a gallery is clicked
								Intent galleryListIntentAct = new Intent(mActivity.getApplicationContext(), NestedContentListActivity.class);
								// The new instance reads this extra in onResume and shows the
								// gallery's children.
								galleryListIntentAct.putExtra(GALLERY_ID, item.get_content_id());
								galleryListIntentAct.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mActivity.startActivity(galleryListIntentAct);
				             
							} else if (item.getSource_type() != null  && item.getSource_type().toLowerCase().contains(EMBEDDED_SOURCE_TYPE)) {
								// Reports the video start with the item URL before the web view
								// opens; nothing is reported when the page name equals the last
								// one tracked.
								trackVideoStartOmnitureEvent("Weblink / " + item.get_url(),  item);
								final Intent webIntentAct= new Intent(mActivity.getApplicationContext(), WebIntentViewActivity.class);
								webIntentAct.putExtra("destURL", item.get_url());
								webIntentAct.putExtra("closeOnBack", true);
								mActivity.startActivity(webIntentAct);
							} else {
								String url=list.articleItems.get(msg.arg1).get_url();

								String title=list.articleItems.get(msg.arg1).get_title();
								String publication=list.articleItems.get(msg.arg1).getPublication();

								Intent i= new Intent(mContext,
										VideoViewActivity.class);
					
								i.putExtra("url", url);
								i.putExtra("title", title);
								i.putExtra("videoContentSegment", "video");
								// The owner is derived from the item's publication by
								// PublicationOwnerConversion.
								i.putExtra("videoOwner", PublicationOwnerConversion.getOwnerFromPublication(publication));
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								// The activity is started from the base context, which Android
								// allows only with FLAG_ACTIVITY_NEW_TASK set.
								mContext.startActivity(i);
							}
						}
						else
						{
		 					// An offline tap ends in the toast case above, which also finishes
		 					// this activity.
		 					Message m= mMainHandler.obtainMessage(globals.SHOW_CANNOT_LOAD_SECTION_DATA_TOAST ,0);
		 					mMainHandler.sendMessage(m);
						}
	
					break;
					case globals.UPDATE_LISTVIEW_DATA: //update thumbnail for listview
						// updating the listview adapter
						 list.articleListArrayAdapter.notifyDataSetChanged(); 
					break;
					case globals.SHOW_TOAST_ERROR_LOADING_VIDEO: // connecting to video but evteno fails. Show a Toast
						Toast.makeText(mContext , "Error Loading Video", Toast.LENGTH_LONG).show();
					break;
					case globals.SHOW_BAD_CONNECTION_DIALOG: // offline
						// Sent by the refresh button when the device is offline.
						DialogUtil.showOfflineAlert(NestedContentListActivity.this);
					break;
					
					// Result of a EvteNo check, with the state in msg.obj. On success, message
					// 60 opens the row saved in mPosition.
					case 900: 
						// Casts msg.obj, so an EvteNo callback for message 900 must carry an
						// EvteNoStates. PP_ERROR posts message 63, PP_NO_CONNECTION shows a toast,
						// and any other state does nothing.
						EvteNoWrapper.EvteNoStates evteNoResult= (EvteNoWrapper.EvteNoStates) msg.obj;
						switch(evteNoResult) {
						case PP_SUCCESS:
							Message m= mMainHandler.obtainMessage(60, mPosition, 0);
							mMainHandler.sendMessage(m);
							break;
						case PP_ERROR:
							m= mMainHandler.obtainMessage(63);
							mMainHandler.sendMessage(m);
							break;
						case PP_NO_CONNECTION :
							Toast.makeText(NestedContentListActivity.this , "Connection unavailable...", Toast.LENGTH_LONG).show();
							break;
						default: break;
						}

						break;
				

				}     
	      } 
	   };
 
	
	/**
	 * The video_layout container from the layout file; initializeSections replaces its children
	 * with sectionContainer.
	 */
	LinearLayout mListHolder=null;
	/**
	 * Zero-based page number sent to the data layer with a page size of 15. Footer taps increment
	 * it, the refresh button resets it to 0, and a load-more that brings nothing new steps it
	 * back.
	 */
	private int mPageIndex=0;
	
	private void getVideosData(String subsection_uuid, Boolean force ){
		// Loads the section's Video and Gallery items, passing "&child_types=Video" to the data
		// layer as the extra parameter string.
		new GetDataForSection().execute(subsection_uuid,force,"Video,Gallery","&child_types=Video");
	}

	private int getVideosSectionID() {
		if (globals.ENABLE_LOGS)  Log.e(TAG,"--- parseArticlesFeed" );
		// Scans the cached sections in order and returns the id of the first one whose path equals
		// "/videos" exactly; with no match the result is -1, which callers turn into the string
		// "-1".
		ArrayList<SectionItem> sections=  DSCacheInterface.PullSectionsFromCache(mContext); 		
		// search by path
		for (int i=0; i<sections.size(); i++ ) {
			if  (sections.get(i).getmPath()!=null && sections.get(i).getmPath().equals("/videos"))
			{		
				return sections.get(i).getmId();
			}			
		}
		return -1;
	}
	
	private void getColumnistData(String columnistId, String force ){
		// The force flag travels as the string "true" or "false", and doInBackground turns it into
		// a boolean.
		new GetDataForChildrenOfContentItem().execute(new String[]{columnistId, force,"Columnist","&child_types=Column"});
	}

	private void getGalleryData(String galleryId, String force ){
		// Same task as the columnist load, with the type "Video" and the child type Video.
		new GetDataForChildrenOfContentItem().execute(new String[]{galleryId, force,"Video","&child_types=Video"});
	}

	
	
	
	private void initializeSections() { 
			// The views must be built first because mListHolder receives sectionContainer. When
			// the market shows ads at top, the ad goes into R.id.dfp_adtop_container instead of
			// the bottom slot.
			setupSectionsViews();
			if (market.showAdsTop()){
	     		AdMobDFP.Ad.INSTANCE.initAd(this, R.id.dfp_adtop_container, appProperties.getAdZone());}
	     	mListHolder.removeAllViews();
	      	mListHolder.addView(sectionContainer);
	}
	 
	 
	// parse the feed into the list items, load their thumbnails and let the handler attach a new adapter
	public Boolean parseVideosFeed(int section_index, String feed, boolean isGallery) {
		
		if (globals.ENABLE_LOGS)  Log.e(TAG,"--- parseArticlesFeed" );
		
		// A null feed returns false and leaves the current items and the adapter untouched.
		// Otherwise the result is true only when at least one item was parsed.
		if (feed !=null)
		{
			list.articleItems.clear();
		
			if (isGallery) {
				// The parsers return a new list that replaces list.articleItems, so an adapter
				// built on the old list no longer sees the items; UPDATE_SECTION_DATA builds a
				// fresh adapter on the new list.
				list.articleItems=  DSContentFeedParsing.parseFeedForChildContentItemsArray(feed, String.valueOf(section_index));
			} else {
				list.articleItems= DSContentFeedParsing.parseFeedForContentItemsArray(feed, String.valueOf(section_index));
			}

		
		
			for (int i=0; i<list.articleItems.size(); i++ ) {
				final ContentItem contentItem= list.articleItems.get(i);
				handleThumbForArticle(contentItem, i, mExecutorService, mMainHandler, list);
			}

        Message m= mMainHandler.obtainMessage(globals.UPDATE_SECTION_DATA, section_index, 0);
	    mMainHandler.sendMessage(m);

        return (list.articleItems.size()>0)?true:false;
		} // if (feed!=null) 
		
		return false;
	}	
	
	// loads the thumbnail of the item at position i (lead thumbnail for the first one) from storage or the web
	private static void handleThumbForArticle( final ContentItem contentItem, final int i, ExecutorService executorService, Handler mainHandler, final ArticleList list) {
		// Position 0 uses the item's alternate thumbnail URL and stores the lead bitmap; every
		// other position uses the normal thumbnail URL. A null or empty URL means no download.
		// Being static, the method reaches the UI only through the handler and executor it is
		// given.
		if (i==0) {
			//lead article
			if (contentItem.getAlternate_thumbnail_url()!=null && !contentItem.getAlternate_thumbnail_url().equalsIgnoreCase("")){
				// The Thread object serves only as a Runnable: the executor calls its run method
				// on a pool thread, and the Thread itself is never started.
				Thread getThumb = new Thread(new Runnable() {

					public void run() {
	                    try{
							ContentItem article_copy=contentItem;
							String stringUrl=article_copy.getAlternate_thumbnail_url();
							// Files are keyed by content id, so the same item reuses its saved
							// file across pages and refreshes; the lead copy has its own file
							// name.
							String filename= article_copy.get_content_id()+"-lead-thumbnail.jpg";
							Bitmap bm;
							Log.e(TAG, "filename  "+filename);
							// if file exists, reload it from cache
							if (StorageUtils.photo_saved(filename)){
								bm=StorageUtils.get_photo_from_sdcard(filename);
							}
							else
							{
								HttpGet httpRequest = null; 
								httpRequest = new HttpGet(stringUrl); 
								HttpClient httpclient = new DefaultHttpClient();
								HttpResponse response = httpclient.execute(httpRequest);
				            	// Checked right after the request so that shutdownNow in onDestroy
				            	// stops the thread before decoding and saving; the exception goes
				            	// to the silent catch below.
				            	if( Thread.interrupted()) 
	                        		throw new InterruptedException(); 
				            	
								HttpEntity entity = response.getEntity();
								// BufferedHttpEntity reads the whole response body into memory
								// before it is decoded.
								BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);				            	
				            	InputStream instream = bufHttpEntity.getContent();
				            	 
								bm = BitmapFactory.decodeStream(instream);
								StorageUtils.save_photo(bm, filename);
							}
			                // A failed decode leaves the item's bitmap unchanged, but message 62
			                // is still sent and the adapter refreshes. The bitmap goes on the item
			                // itself, never into the list, which a refresh or next page may have
			                // rebuilt on the UI thread meanwhile.
			                if (bm!=null){
								article_copy.set_lead_thumbnailbitmap(null); // clean up!
								article_copy.set_lead_thumbnailbitmap(bm);
			                }
			                mainHandler.sendEmptyMessage(globals.UPDATE_LISTVIEW_DATA);
		                } catch (java.lang.InterruptedException e2) {
		                	if (globals.ENABLE_LOGS)  Log.e(TAG,"Interrupted by InterruptedException "+this);
		                } catch (Exception e) {
		                	if (globals.ENABLE_LOGS)  Log.e(TAG,"Interrupted by Exception "+this);
			            }
					}

				});
				// No work is submitted after the pool has shut down, and a rejection that races
				// with shutdown is ignored, so the item simply keeps no bitmap.
				if (getThumb!=null && !executorService.isShutdown()) {
					try {
						executorService.execute(getThumb);
					} catch ( RejectedExecutionException e) {
					}
				}
				
			
			}
		} else {
			//the rest
			if (contentItem.getThumbnail_url()!=null && !contentItem.getThumbnail_url().equalsIgnoreCase("")){
				Thread getThumb = new Thread(new Runnable() {
					@Override
					public void run() {
	                    try{
	                    	final ContentItem 	article_copy=contentItem;
							String stringUrl=article_copy.getThumbnail_url();
							// The size token at the end of the URL stays "16x9" only when the
							// market's app name is "HRDP"; otherwise every "16x9" in the URL
							// becomes "1x1".
							String HRDPSize="16x9";
							
								if (!market.getOAMAppName().equals("HRDP"))
								{
									stringUrl=stringUrl.replace("16x9", "1x1");
									HRDPSize="1x1";
								}

								// Rewrites a trailing "/<digits>/<size>" to width 100. For
								// example, a non-HRDP URL ending in "/640/16x9" first becomes
								// "/640/1x1" and then "/100/1x1". A URL without that tail stays as
								// it is.
								stringUrl=stringUrl.replaceFirst("/[0-9]+/"+HRDPSize+"$", "/100/"+HRDPSize);
							
							String filename= article_copy.get_content_id()+"-thumbnail.jpg";
							Bitmap bm;
							// if file exists, reload it from cache
							if (StorageUtils.photo_saved(filename)){
								bm=StorageUtils.get_photo_from_sdcard(filename);
							}
							else
							{
								HttpGet httpRequest = null; 
								httpRequest = new HttpGet(stringUrl); 
								HttpClient httpclient = new DefaultHttpClient();
								HttpResponse response = httpclient.execute(httpRequest);
				            	if( Thread.interrupted()) 
	                        		throw new InterruptedException(); 
				            	
								HttpEntity entity = response.getEntity();
								BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);				            	
				            	InputStream instream = bufHttpEntity.getContent();
				            	 
								bm = BitmapFactory.decodeStream(instream);
								StorageUtils.save_photo(bm, filename);

							}
							
					        if (bm!=null){
								article_copy.set_thumbnailbitmap(null);
								article_copy.set_thumbnailbitmap(bm);
							}
			                mainHandler.sendEmptyMessage(globals.UPDATE_LISTVIEW_DATA);
		                } catch (java.lang.InterruptedException e2) {
		                	if (globals.ENABLE_LOGS)  Log.e(TAG,"Interrupted by InterruptedException "+this);
		                } catch (Exception e) {
		                	if (globals.ENABLE_LOGS)  Log.e(TAG,"Interrupted by Exception "+this);
			            }
				    }
    				
				});
				if (getThumb!=null && !executorService.isShutdown()) {
					try {
						executorService.execute(getThumb);
					} catch (RejectedExecutionException e) {
					}
				}
				
			}
			
		}
	}
		
   
	
	public Drawable getSectionBanner(String name){
	    Drawable drawable=null;

		if (market != null) 
		    drawable=market.getSectionBanner(name, mResources,this);

	    return drawable;
    }
	
	/**
	 * AsyncTask that loads a page of a section's content items and shows the playable ones in the list.
	 *
	 */
	 private class GetDataForSection extends AsyncTask< Object, Void, Integer> {
			/**
			 * Params, in order: the section id as a String, force as a Boolean, the types String
			 * and the extra query String. items holds the raw fetched page until onPostExecute
			 * filters it.
			 */
			String sectionID="";
			ArrayList<ContentItem> items;
			int prevCnt;
		 @Override
		protected void onPreExecute(){
			 super.onPreExecute();
			 // The baseline is the unfiltered size of the previous fetch, not the list length,
			 // because onPostExecute filters items before showing them.
			 prevCnt = mUnfilteredCount;
			 
			 // While the list is empty, the footer and its divider are hidden.
			 if (list.articleListArrayAdapter.isEmpty()) {
					// Hide footer
	   				 View footerView = list.attachedListView.findViewWithTag(globals.FOOTER_TAG); 
		   			 if (footerView != null)
		   			 {
		   				 footerView.setVisibility(View.GONE);
		   			 } 
		   			list.attachedListView.setFooterDividersEnabled(false);
			 }
	            
			 
 		 }
		@Override
		protected Integer doInBackground(Object... params) {
			 sectionID= (String) params[0];
			 Boolean force= (Boolean) params[1];
			 String types = (String) params[2];
			 String extras = (String) params[3];
			 // Fetches page mPageIndex of 15 items in "full" detail; mPageIndex is read here on
			 // the worker thread after the UI thread has set it.
			 items = DSWebCacheInterface.PullContentSectionAndCache(mContext, sectionID, mPageIndex, 15, "full",types, true, extras,
							force );
			 return list.articleItems.size();
		}
		

		
		 @Override
		 protected void onPostExecute(Integer k){
		    // hide progress bar and refresh the list items

			 
			 twirlyContainer.setVisibility(View.GONE);
			 // Turns item taps back on after the refresh button disabled them.
			 list.enableItemsSelection();
			 if(  mUserIsLoadingMore == true){ // the user asked for the next page

					mUserIsLoadingMore = false;
					// A load-more fetch that returns no more items than the last fetch gave (e.g. 15
					// before, 15 returned) counts as the end. The page index steps back and the
					// current list is kept untouched. The mPageIndex > 0 guard keeps the index
					// from going below zero.
					if(items.size() <=  prevCnt  &&  mPageIndex > 0 ){ // no more results. revert to previous page

						mPageIndex--;
						Toast.makeText(mContext , R.string.load_more_toast, Toast.LENGTH_SHORT).show(); 
						return;
					}
			 }                          

				list.articleItems.clear();
				// Counted before filtering, so it becomes the baseline for the next load-more.
				mUnfilteredCount = items.size();
				
				// Keeps an item when it is a Video or has child items, and also is a Gallery or
				// has a URL. With excludeEmbeddedVideo on, items whose source type contains
				// "embedded" and whose publication matches the fixed value are dropped as well.
				// For example, a Video with a URL passes, while a Gallery with no children fails
				// the first test.
				for (ContentItem item : items) {
					if ("Video".equals(item.get_type()) || (item.get_childContentItems()!=null && item.get_childContentItems().length > 0 ) ) {
						if ("Gallery".equals(item.get_type()) ||	item.get_url() != null ) {
							
							if (!market.excludeEmbeddedVideo())
								list.articleItems.add(item);
							else {
								if ( !(item.getSource_type() != null && item.getSource_type().contains("embedded") &&  item.getPublication().equalsIgnoreCase("NDN")) )
									list.articleItems.add(item);
							}
							
						}
					}
				}					
			 
			 for (int i=0; i<list.articleItems.size(); i++ ) {
				 final ContentItem contentItem= list.articleItems.get(i);
				 handleThumbForArticle(contentItem, i, mExecutorService, mMainHandler, list);
			 }

			 // The list was cleared and refilled in place rather than replaced, so an adapter
			 // built on this list object sees the change.
			 list.articleListArrayAdapter.notifyDataSetChanged();
			 list.attachedListView.requestFocus();

	
			 
			if (list.articleListArrayAdapter.isEmpty()) {
				Toast.makeText(mContext, "No items available", Toast.LENGTH_SHORT).show();
			} else{
	   			 list.attachedListView.setFooterDividersEnabled(true);
			}			

    		// Only a first-page load jumps to the top; a later page keeps the scroll position.
    		if (mPageIndex == 0) { 
 	        	 list.attachedListView.setSelection(0);
 	        	 
   		    }
   			 
		   // Installed again after each load, with the same footer and item routing as in
		   // UPDATE_SECTION_DATA.
		   list.attachedListView.setOnItemClickListener(new OnItemClickListener() {
		   		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		   	
				        	if (position >=  list.articleListArrayAdapter.getCount())
				        	{
				        		mUserIsLoadingMore = true; 
					    		//List footer tapped.. Show loading images and increment page index to load next set
					        	twirlyContainer.setVisibility(View.VISIBLE);
					    		mPageIndex++;
							    if (mColumnistId != null ) {
									trackOmnitureEvent("Nested Columns");
							    	getColumnistData(mColumnistId, "true");
							    } else if  (mGalleryId != null ) {
									trackOmnitureEvent("Video Gallery");
					    			getGalleryData(mGalleryId,"true");
								} else {
					    			trackOmnitureEvent("Video List");
					    			videoSectionId = String.valueOf(getVideosSectionID());
					    			getVideosData(videoSectionId,true);
								}

				        	} else
				        	{
		 						if (market.useEvteNo()){
		 							mPosition=position;

		 							EvteNoWrapper.getInstance().checkEvteNo(NestedContentListActivity.this, list.articleItems.get(position).get_content_id(), market.getEvteNoZoneID(), mMainHandler, 900);
		 						}
		 						else
		 						{
		 							Message m= mMainHandler.obtainMessage(globals.PLAY_VIDEO_VIA_INTENT, position, 0);
		 							mMainHandler.sendMessage(m);

		 						}


				        }
			     }
		     });
		}
	}
	/**
	 * Loads one page of the children of a columnist or gallery item and shows all of them
	 * unfiltered. The params are four strings: parent id, force as "true" or "false", type and
	 * extra query.
	 */
	private class GetDataForChildrenOfContentItem extends AsyncTask< String, Void, Integer> {
		String parentID="";
		ArrayList<ContentItem> items;
		int prevCnt;
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			// The baseline is the current list length, which equals the size of the last fetch
			// because this task shows every fetched item.
			prevCnt = list.articleItems.size();

			if (list.articleListArrayAdapter.isEmpty()) {
				// Hide footer
				View footerView = list.attachedListView.findViewWithTag(globals.FOOTER_TAG); 
				if (footerView != null)
				{
					footerView.setVisibility(View.GONE);
				} 
				list.attachedListView.setFooterDividersEnabled(false);
			}
		}
		@Override
		protected Integer doInBackground(String... params) {
			 parentID= params[0];
			 String forceParam= params[1];
			 String types = params[2];
			 String extras = params[3];
			 boolean force=false;
			 // Any value other than "true", ignoring case, means the load is not forced.
			 if (forceParam.equalsIgnoreCase("true")) {force=true;} 
			 items=DSWebCacheInterface.PullContentChildrenOfItemAndCache(mContext, parentID, mPageIndex,  15, "full", types, true, extras, force );
			 return list.articleItems.size();
		}
		 @Override
		 protected void onPostExecute(Integer k){
		    // hide progress bar and refresh the list items
			twirlyContainer.setVisibility(View.GONE);
			list.enableItemsSelection();
			if(  mUserIsLoadingMore == true){ // the user asked for the next page
				mUserIsLoadingMore = false;		
				// Same end-of-list rule as in GetDataForSection, with the list length as the
				// baseline.
				if(items.size() <=  prevCnt  &&  mPageIndex > 0 ){ // no more results. revert to previous page
					mPageIndex--;
					Toast.makeText(mContext , R.string.load_more_toast, Toast.LENGTH_SHORT).show(); 
					return;
				}
			}                           

			// Each page replaces the shown items rather than being appended to them.
			list.articleItems.clear();
			list.articleItems.addAll(items);
			for (int i=0; i<list.articleItems.size(); i++ ) {
				final ContentItem contentItem= list.articleItems.get(i);
				handleThumbForArticle(contentItem, i, mExecutorService, mMainHandler, list);
			}
			list.articleListArrayAdapter.notifyDataSetChanged();

			if (list.articleListArrayAdapter.isEmpty()) {
				Toast.makeText(mContext, "No items available", Toast.LENGTH_SHORT).show();
			} else{
				list.attachedListView.setFooterDividersEnabled(true);
			}
			list.attachedListView.requestFocus();
			
			if (mPageIndex == 0) { 
				list.attachedListView.setSelection(0);
		    }

			list.attachedListView.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

					if (position >=  list.articleListArrayAdapter.getCount())
					{
						mUserIsLoadingMore = true; 
			    		//List footer tapped.. Show loading images and increment page index to load next set

						twirlyContainer.setVisibility(View.VISIBLE);

						mPageIndex++;
						if (mColumnistId != null ) {
				    		trackOmnitureEvent("Nested Columns");
							getColumnistData(mColumnistId, "true");
						} else if (mGalleryId != null ) {
				    		trackOmnitureEvent("Video Gallery");
							getGalleryData(mGalleryId,"true");
						} else {
			    	    	trackOmnitureEvent("Video List");
			    			videoSectionId = String.valueOf(getVideosSectionID());
			    			getVideosData(videoSectionId,true);
						}
					} else
					{
						 if (market.useEvteNo()){
								mPosition=position;

								EvteNoWrapper.getInstance().checkEvteNo(NestedContentListActivity.this, list.articleItems.get(position).get_content_id(), market.getEvteNoZoneID(), mMainHandler, 900);
							}
							else
							   {
		 						Message m= mMainHandler.obtainMessage(globals.PLAY_VIDEO_VIA_INTENT, position,0);
		 						mMainHandler.sendMessage(m);
							   }
					}
				}
			});

		}

	}

	/**
	 * Builds "Android / <app name> - <tag>" and reports it only when it differs from the last page
	 * name stored on AppProperties, so repeated resumes or taps in the same mode send one report.
	 */
	private void trackOmnitureEvent (String tag){  

	     appProperties.setOmniture(this);
	     final String pageName= "Android / "+market.getOAMAppName() + " - "+tag;
	     
	     if(pageName.equals(appProperties.getLastOmniturePageName() ) ){
				return;
		 } else{
			 appProperties.setLastOmniturePageName(pageName);
			 appProperties.getOmniture().trackAppState(pageName);
		 }

	}
	

	/**
	 * Uses the same duplicate check; when the page name is new, it sets the video-start props,
	 * eVars and events on the tracker and then reports the page state.
	 */
	private void trackVideoStartOmnitureEvent (String tag, ContentItem item ){  

	     appProperties.setOmniture(this);
	     final String pageName= "Android / "+market.getOAMAppName() + " - "+tag;
	     
	     if(pageName.equals(appProperties.getLastOmniturePageName() ) ){
				return;
		 } else{
			 appProperties.setLastOmniturePageName(pageName);
		
			 appProperties.getOmniture().setProp(10, "D=ch+ - " + item.get_title() );
			 appProperties.getOmniture().setEvar( 13, item.get_title());
			 appProperties.getOmniture().setEvar( 14, "D=ch+ - " + item.get_title());
		 	 appProperties.getOmniture().setEvar( 15,  "video"); //v15
			 appProperties.getOmniture().setEvar( 16, "Video Start" );
			 appProperties.getOmniture().setEvar(17,   "NDN" + "-"+item.getProductAffiliateCode()  );
			 appProperties.getOmniture().setEvar( 18, "D=ch" ); 
			 appProperties.getOmniture().setEvents("event18,event22");
			 appProperties.getOmniture().trackAppState(pageName);
		 }

	}
	
	
}
