package com.cyvarix.next;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvarix.next.config.AppProperties;
import com.cyvarix.next.config.BaseMarket;
import com.cyvarix.next.data.dataobjects.SectionItem;
import com.cyvarix.next.util.StorageUtils;
import com.comscore.instrumentation.InstrumentedActivity;
import com.facebook.android.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class next extends InstrumentedActivity {
	private final static String TAG = next.class.getSimpleName();
	private static AppProperties appProperties = AppProperties.getSingleInstance();
	private static BaseMarket market= null;
	private int mRearrangeSectionsListDividerIndex;
	private Handler mMainHandler = new MainHandler();
	ViewPager mViewPager = null;
	ViewPagerAdapter mViewPagerAdapter = null;
	private float mPixelDensity = 1;
	private ArrayList<SectionItem> mSections = new ArrayList<SectionItem>();
	private ArrayList<String> mRearrangeSectionPaths = new ArrayList<String>();
	RearrangeSectionsListAdapter mRearrangeSectionsListAdapter = null;
	TouchInterceptor mRearrangeSectionsListView = null;
	private ArrayList<Integer> mActiveSectionsIndexes = null;
    ExecutorService mExecutorService;
    
    //TOUCHINTERCEPTOR DROP LISTENER
    private TouchInterceptor.DropListener mDropListener;
    //TOUCHINTERCEPTOR REMOVE LISTENER
    private TouchInterceptor.RemoveListener mRemoveListener;
	
	
	/*
	 * log into twitter
	 */
	private class LoginToTwitter extends AsyncTask<String, Void, Integer>
			{String authUrl = "";

			@Override
			protected Integer doInBackground(String... params) {

				//get auth url
				try {
					// Fetching the request token does network I/O, so it must stay in
					// doInBackground. If it fails, authUrl keeps its empty initial value.
					authUrl = appProperties.getTwitterOAuthProvider().retrieveRequestToken
								(appProperties.getTwitterOAuthConsumer(), 
								market.getTwitterOauthCallbackUrl());
					
	              	if (globals.ENABLE_LOGS) {
	              		Log.e(TAG, "--- twitter OAuth --- authUrl = " + authUrl);
	              	}

				} catch (Exception e) {
					e.printStackTrace();

				}


				// The result is always 1, and onPostExecute does not read it.
				return 1;
			}

		    /**
		     * This runs on the UI thread, which the WebView calls need.
		     */
		    @Override
		    //display the twitter web page to enter username and password
		    protected void onPostExecute(Integer nb_photos) {
		    	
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
	ArrayList <String> activeSavedReorderedSectionsTitles = new ArrayList<String>();
	ArrayList <String> validActiveReorderedSectionsTitles = new ArrayList<String>();
	ArrayList <String> inactiveSavedReorderedSectionsTitles = new ArrayList<String>();
	ArrayList <String> validInactiveReorderedSectionsTitles = new ArrayList<String>();
	SharedPreferences.Editor editor;

	
	//check if we have the order defined in preferences
	SharedPreferences settings = getSharedPreferences(market.getSharedPreferencesFileName(), 0);
	int saved_reordered_active_sections_count = settings.getInt("cyvarix_newsapp_saved_reordered_active_sections_count", -1);
	int saved_reordered_inactive_sections_count = settings.getInt("cyvarix_newsapp_saved_reordered_inactive_sections_count", -1);

	ArrayList <String> copy = new ArrayList<String>();

	// If either saved count is missing (-1) or zero, the saved order is ignored and every section
	// falls through to the active list in its configured order.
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
			Boolean found = false;
			// mSections must already be loaded. Any saved title that matches no section path,
			// ignoring case, is dropped.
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
	
	editor.putInt("cyvarix_newsapp_saved_reordered_active_sections_count", 
			validActiveReorderedSectionsTitles.size());
	for (int i=0; i<validActiveReorderedSectionsTitles.size(); i++) {
		editor.putString("cyvarix_newsapp_saved_reordered_active_section_title_"+Integer.toString(i), 
				validActiveReorderedSectionsTitles.get(i));
	}
	editor.putInt("cyvarix_newsapp_saved_reordered_inactive_sections_count", 
			validActiveReorderedSectionsTitles.size());
	for (int i=0; i<validActiveReorderedSectionsTitles.size(); i++) {
		editor.putString("cyvarix_newsapp_saved_reordered_inactive_section_title_"+Integer.toString(i), 
				validActiveReorderedSectionsTitles.get(i));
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
		// Rows are shown in upper case, so their text is no longer the exact path.
		mRearrangeSectionPaths.add(validActiveReorderedSectionsTitles.get(i).toUpperCase());

	}	
	//add index for divider in sections list
	mRearrangeSectionsListDividerIndex = mRearrangeSectionPaths.size();
	appProperties.setRearrangeSectionsListDividerIndex(mRearrangeSectionsListDividerIndex);
	//add inactive sections header
	mRearrangeSectionPaths.add("Inactive sections below");
	//add inactive sections
	for (int i=0; i<validInactiveReorderedSectionsTitles.size(); i++) {
		mRearrangeSectionPaths.add(validInactiveReorderedSectionsTitles.get(i).toUpperCase());
	}
	
}




private void clear_reordered_sections () {
	SharedPreferences settings = getSharedPreferences(market.getSharedPreferencesFileName(), 0);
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

	editor.remove(market.getSharedPreferencesFileName());	
	editor.remove("cyvarix_newsapp_saved_reordered_inactive_sections_count");	
	editor.commit();
}

private void save_reordered_sections () {
	// This runs off the main thread, and the view updates are posted back through mMainHandler. It
	// reads mRearrangeSectionPaths and mRearrangeSectionsListDividerIndex without copying them, so
	// both must not change while it runs.
	new Thread(new Runnable() {
		public void run() {
			int active_count, inactive_count;
			
			// Old title keys are cleared first. Otherwise keys with indexes past the new counts
			// would stay in the file after a list shrinks.
			clear_reordered_sections();
		    
			SharedPreferences settings = getSharedPreferences(market.getSharedPreferencesFileName(), 0);
				SharedPreferences.Editor editor = settings.edit();
				
				/*
				 * save new lists
				 */
				//save active section paths
				active_count = mRearrangeSectionsListDividerIndex;
				editor.putInt("cyvarix_newsapp_saved_reordered_active_sections_count", 
						active_count);
				for (int i=0; i<active_count; i++) {
					// Saved titles are the uppercased rows of the rearrange list. That is why
					// every later match against section paths ignores case.
					editor.putString("cyvarix_newsapp_saved_reordered_active_section_title_"+Integer.toString(i), 
							mRearrangeSectionPaths.get(i));
				}
				//save inactive section paths
				inactive_count = (mRearrangeSectionPaths.size() - 1) - mRearrangeSectionsListDividerIndex;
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
						
						mMainHandler.sendEmptyMessage(21);

						mMainHandler.sendEmptyMessage(2);	
						
						mViewPagerAdapter.notifyDataSetChanged();
					}
	            });								
			    
		}
	}).start();	
}


private void init_reordered_sections_ui () {
		
		mRearrangeSectionsListView = (TouchInterceptor) findViewById(R.id.sectionsreorderviewlist);
		mRearrangeSectionsListView.setPixelDensity(mPixelDensity);
		
		//setup rearrange sections list 
		mRearrangeSectionsListAdapter = 
				new RearrangeSectionsListAdapter (this, R.layout.rearrangesectionslistrow, mRearrangeSectionPaths);
		mRearrangeSectionsListView.setAdapter(mRearrangeSectionsListAdapter);
		mRearrangeSectionsListView.setDropListener(mDropListener);
		mRearrangeSectionsListView.setRemoveListener(mRemoveListener);
		mRearrangeSectionsListView.setCacheColorHint(0);
}


private void set_active_sections_indexes () {
	if(mViewPagerAdapter != null) {
		// The pager adapter is detached before the index list is rebuilt. The pager is never left
		// bound to indexes that are changing.
		mViewPager.setAdapter(null);
		mViewPagerAdapter = null;
	}
	
	// mActiveSectionsIndexes starts as null and must be assigned before this runs. Only rows above
	// the divider are active, and each is matched to a section position ignoring case.
	mActiveSectionsIndexes.clear();
	for (int i=0; i< mRearrangeSectionsListDividerIndex; i++) {
		for (int j=0; j< mSections.size(); j++) {
			if (mSections.get(j).getmPath().equalsIgnoreCase(mRearrangeSectionPaths.get(i))) {
				mActiveSectionsIndexes.add(j);
			}
		}	
	}

}

private String getSectionTitleFromPath(String path) {

	for (int i=0; i<mSections.size(); i++) {
		if (mSections.get(i).getmPath().equalsIgnoreCase(path)) {
			return mSections.get(i).getmName();
		}
	}	
	// An empty string is returned when no section has this path.
	return "";
}

private void init_twitter_oath(){

    CommonsHttpOAuthConsumer mTwitterOAuthConsumer = new CommonsHttpOAuthConsumer(
    		market.getTwitterOauthConsumerKey(), 
    		market.getTwitterOauthConsumerSecret());
    CommonsHttpOAuthProvider mTwitterOAuthProvider = new CommonsHttpOAuthProvider(
            "https://api.twitter.com/oauth/request_token",
            "https://api.twitter.com/oauth/access_token",
            "https://api.twitter.com/oauth/authorize");
    
    // This marks the provider as OAuth 1.0a.
    mTwitterOAuthProvider.setOAuth10a(true);
    
    appProperties.setTwitterOAuthConsumer(null);
    appProperties.setTwitterOAuthConsumer(mTwitterOAuthConsumer);
    
    appProperties.setTwitterOAuthProvider(null);
    appProperties.setTwitterOAuthProvider(mTwitterOAuthProvider);
    
    // Building a new consumer and provider also resets the logged-in flag, so any earlier session
    // state is dropped.
    appProperties.setTwitterLoggedIn(false);  
}

private void init_twitter_webview(){
	WebView ewv = ((WebView)findViewById(R.id.twitterlogin_webview));
	
	ewv.setWebViewClient(new WebViewClient() {
		
        // The callback URL is checked both here and in shouldOverrideUrlLoading, so it is caught
        // however the page reaches it. After that, about:blank replaces the page.
        public void onLoadResource (WebView view, String url) {
            super.onLoadResource(view, url);
            
            if(url.startsWith(market.getTwitterOauthCallbackUrl())){
            	handleTwitterCallback(url);
            	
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
	
	// JavaScript is enabled for the Twitter login page shown in this view.
	ewv.getSettings().setJavaScriptEnabled(true);		
	ewv.setFocusable(true);
	ewv.setFocusableInTouchMode(true);
	
}

private void handleTwitterCallback(String url){
	Bundle values = null;
	String error = null;
	String done = null;
  	if (globals.ENABLE_LOGS) {
  		Log.e(TAG, "--- twitter OAuth --- url = " + url);
  	}
  	
    Boolean exception = false;
	// A URL that cannot be parsed counts as a failure. In that case values stays null and is never
	// passed on.
	try {
		values = Util.parseUrl(url);
	    error = values.getString("error_reason");
	    done = values.getString("done");
	} catch (Exception e) {
		exception = true;
	}  

	// Login only continues when the callback has neither error_reason nor done and was parsed
	// without an exception.
	if (error == null && !exception && done == null) {
		handleTwitterLoggedIn(values);
	} else {
      	if (globals.ENABLE_LOGS) {
      		Log.e(TAG, "--- twitter OAuth --- Failed to log into Twitter, error_reason = " + error);
      	}
		mMainHandler.sendEmptyMessage(43);	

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

private void getWeatherCurrent() {

	Thread t;
	//LOAD WEATHER FROM NETWORK, FALL BACK TO SD
	
	t = new Thread() {

		@Override
		public void run() {
		    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		    //no external entities in the weather feed
		    try {
		    	dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    	dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    } catch (ParserConfigurationException ignored) {
		    }
			
			try {
			    DocumentBuilder db = dbf.newDocumentBuilder();
				URL url = new URL(market.getWeatherCurrentUrl());

		        // Thread.interrupted clears the flag while testing it. An interrupted task skips
		        // the download and the SD fallback.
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
	// The executor runs the Thread as a plain Runnable, so this Thread object itself is never
	// started.
	mExecutorService.execute(t);

	
}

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
		        // The connection manager is shut down only after a download that was not
		        // interrupted.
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

private void save_weather_feed_to_sdcard (String filename, String feed) {

	//now save the weather feed to SDCARD
	if (StorageUtils.canWriteExternalStorageState()
			&& StorageUtils.canReadExternalStorageState()) {
	    try {
        	
        	String sdpath = Environment.getExternalStorageDirectory().toString();
        	String fullpath = sdpath + market.getStorageDirectoryWeather();
        	// The weather directory must already exist, because FileOutputStream does not create
        	// parent directories. An existing file with this name is overwritten.
        	File f = new File(fullpath, filename);
    	    FileOutputStream fOut = new FileOutputStream(f);
    	    // The writer uses the platform default charset, not the charset of the feed.
    	    OutputStreamWriter osw = new OutputStreamWriter(fOut);
    	    osw.write(feed);
    	    osw.flush();
    	    osw.close();
    	    
        } catch (Exception e) {
        	e.printStackTrace();
        }		                			
	    
	}
}


	
}
