package com.cyvarix.next;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.cyvarix.next.config.AppProperties;
import com.cyvarix.next.config.BaseMarket;
import com.cyvarix.next.config.OmnitureGlobals;
import com.comscore.instrumentation.InstrumentedActivity;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A class to display Twitter content for the users listed in the app resources
 * using a WebView.
 */
public class TwitterHybrid extends InstrumentedActivity
{
	
	// Global properties
	private AppProperties appProperties = AppProperties.getSingleInstance();
	private BaseMarket market = appProperties.getMarket();

	
	private Button mTwitterUsersButton; // user selection (at top of app)
	private WebView wv = null; // the webview/browser used to display content

	/**
	 * Only assigned inside back(), so button_forward does nothing until back() has run at least
	 * once.
	 */
	private WebBackForwardList mHistory;

    // The list of twitter users that we will display in the user-selection dialog
    private ArrayList<TwitterUser> mTwitterUsers = null;
    private final String mTwitterURL = "https://mobile.twitter.com";
    /**
     * Index into mTwitterUsers. The dialog buttons and updateTwitterUserSelection keep it in step
     * with the page shown.
     */
    private int mCurrentUserIndex = 0; // the current user being shown in the browser
	private AlertDialog mDialog = null; // the user selection dialog that will be displayed
	private ProgressBar mProgressBar = null; // the progress bar at the top
	/**
	 * Set once in onCreate to the first user's page. onResume reloads it, so returning to this
	 * screen always shows that page again.
	 */
	private String mUrl; 
	private boolean mNeedsReload = false;
	

    @Override
    protected void onCreate( final Bundle savedInstanceState )
    {

        super.onCreate(savedInstanceState);        
        setContentView( R.layout.twitter_hybrid );
        
        setResult(RESULT_OK);
        
        // An empty user list, including one left empty by mismatched resource arrays, ends the
        // screen here. wv then stays null, which onResume, onStop and onDestroy check for.
        if (!initTwitterUsers()) {
			Toast.makeText(this, "No Twitter Usernames Found", Toast.LENGTH_SHORT).show();
			finish();
        } else {

    		// set the transparency of the back / forward buttons
    		findViewById(R.id.twitter_button_back).getBackground().setAlpha(128);  
    		// As with the back button, an alpha of 128 out of 255 leaves the background about half
    		// opaque.
    		findViewById(R.id.twitter_button_forward).getBackground().setAlpha(128);
    		
    		mTwitterUsersButton = (Button)findViewById(R.id.twitter_hybrid_username_button);
    		mTwitterUsersButton.setText(mTwitterUsers.get(mCurrentUserIndex).displayName);
    		
    		// hide the selection button if there is only one user to display
    		if (mTwitterUsers.size() == 1) {
    			mTwitterUsersButton.setVisibility(View.GONE);
    		}
    		
    		// initialize the user selection dialog
    		initSelectionDialog();
    		
    		mProgressBar = (ProgressBar) findViewById(R.id.twitter_hybrid_progress_bar);
    		mUrl = twitterURLForUser(mTwitterUsers.get(mCurrentUserIndex).username);
    		

    		wv = (WebView)findViewById(R.id.twitter_hybrid_webview);
    		
    		// make sure we support Javascript and can access files
    		wv.getSettings().setJavaScriptEnabled(true);
    		wv.getSettings().setLoadsImagesAutomatically(true);
    		// 0 is fully transparent, so whatever lies behind the WebView shows until the page
    		// paints.
    		wv.setBackgroundColor(0);
    		wv.getSettings().setAllowFileAccess(true);
    		
    		// use a fixed mobile user agent
    		wv.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.2; en-us; DROID2 GLOBAL Build/S273) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
    		
    		// set other important properties
    		wv.getSettings().setDomStorageEnabled(true);
    		wv.getSettings().setDatabaseEnabled(true);
    		wv.getSettings().setUseWideViewPort(true);
    		wv.getSettings().setAppCacheEnabled(true);
    		wv.getSettings().setSavePassword(false);
    		
    		// set the WebChromeClient to properly manage progress feedback
    		wv.setWebChromeClient(new WebChromeClient() {
    			@Override
    			public void onProgressChanged(WebView view, int progress) {
    					// At 100 the bar fades over 750 ms and is hidden. Any lower value shows it
    					// again, so the next load brings it back.
    					mProgressBar.setProgress(progress);
    					// hide the progress bar when not needed
    					if (progress == 100) {
    				         AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
    				         fade.setDuration(750);
    				         mProgressBar.startAnimation(fade);
    				         mProgressBar.setVisibility(View.GONE);    						
    					} else {
    						mProgressBar.setVisibility(View.VISIBLE);
    					}
    				}
    		});
    		
    		// code that is run when a page is finished loading, or intercepts certain URLs
            wv.setWebViewClient(new WebViewClient() {

            	// make sure we are dynamically managing the user-selection dialog at the top
            	@Override
    			public void onPageStarted(WebView view, String url, Bitmap favicon) {
    				// Runs for every page start, including links followed inside the page, so the
    				// header button also follows navigation that did not come from the dialog.
    				updateTwitterUserSelection(url);
    				super.onPageStarted(view, url, favicon);
    			}

				@Override
				public void onPageFinished(WebView view, String url) {
					
					// if needed, reload the page
					if (mNeedsReload) {
						wv.loadUrl("javascript:window.onload=setInterval(\"location.reload()\", 1000);");
						mNeedsReload = false;
					
					}
					
					else if (wv.getVisibility() == View.GONE) {
						findViewById(R.id.twitter_hybrid_progress_container).setVisibility(View.GONE);
						// animate the introduction of the screen
						AlphaAnimation anim = new AlphaAnimation(0.0F, 1.0F);
						anim.setDuration(1000); 
						wv.startAnimation(anim);
						wv.setVisibility(View.VISIBLE);
					}
    				super.onPageFinished(view, url);
    			}

    			// used to intercept certain URLs
    		    @Override
    		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		    	
    		    	boolean result = true;

    				// send the user to the Play Store if they follow the Twitter download link
    		    	if (url.contains("http://twitter.com/download")) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://details?id=com.twitter.android"));
						startActivity(intent);
    		    	}
    		    	
    		    	// allow emails to open in the default mail application
    		    	else if (url.startsWith("mailto:")) {
    	                
    		    		// convert 'mailto:' to a fake site so the query parameters can be parsed
    	                Uri uri = Uri.parse("http://fake.com/" + url.substring(7));

    	                String subject = uri.getQueryParameter("subject");
    	                String body = uri.getQueryParameter("body");
      	
    	                // Both parameters are required. Without them the link is still consumed
    	                // (true is returned) and nothing opens.
    	                if(subject != null && body != null) { 
    	                	//track OAM event
    						if(OmnitureGlobals.ENABLE_OAM)
    							trackOmnitureEvent("Share (Email) screen", true);
       	
    	                	Intent i = new Intent(Intent.ACTION_SEND);
    	                	i.setType("plain/text");
    	                	i.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
    	                	i.putExtra(android.content.Intent.EXTRA_TEXT, body);
    	                	startActivity(Intent.createChooser(i, "Send mail..."));
    	                }
    	                return result;
    	    		}
    		    	
    		    	view.loadUrl(url); 
    		    	 
    	    	return result;
    		    }
    		    
    		});
            
            wv.requestFocus(View.FOCUS_DOWN);

            // the touch listener
            wv.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					  // ACTION_DOWN falls through to ACTION_UP, so both request focus. Returning
					  // false leaves the event to the WebView's own handling.
					  switch (event.getAction()) {
	                    case MotionEvent.ACTION_DOWN:
	                   case MotionEvent.ACTION_UP:
	                        if (!v.hasFocus()) {
	                            v.requestFocus();
	                        }
	                        break;
	                    }
	                    return false;
				}
            
            });
    		
    		
        }
        
   }
    
	@Override
	public void onResume() {
    	// wv is null when onCreate finished early.
    	if(wv != null)
    		wv.loadUrl(mUrl);
    	
		super.onResume();
	}
	

	/**
	 * Closes this screen
	 * @param v
	 */
	public void gridButton( final View v )
	{
		finish();
	}

	/**
	 * Refreshes the page
	 * @param v
	 */
	public void refreshButton( final View v )
	{
		// Passes false, so every refresh is tracked, even repeated ones for the same user.
		if(OmnitureGlobals.ENABLE_OAM)
			trackOmnitureEvent("Tweets / Sections / " + mTwitterUsers.get(mCurrentUserIndex).displayName, false);
		
		wv.reload();
	}

	//////////////////////////////////// TWITTER FUNCTIONALITY BELOW ////////////////////////////////////
	
	/**
	 * Little model object to keep track of Twitter users we are displaying in the dialog
	 */
	private final class TwitterUser { 
		private String displayName;
		private String username;

		public TwitterUser(String displayName, String username ){
			this.displayName = displayName;
			this.username = username;
		}
	}
	
	/**
	 * Initialize our Twitter Users
	 */
	private boolean initTwitterUsers() {

        // Get our twitter usernames from the resources
        String[] twitterUsernames = this.getResources().getStringArray( R.array.twitter_usernames );

        // Get our twitter displayNames from the resources
        String[] twitterDisplaynames = this.getResources().getStringArray( R.array.twitter_displaynames );
        
		// Built fresh on each call. Entries are paired by index, so both arrays must list the
		// users in the same order.
		mTwitterUsers = new ArrayList<TwitterUser>();
		
		// make sure we have the correct number of display names and usernames
		if (twitterUsernames.length == twitterDisplaynames.length) {
			for (int i = 0; i < twitterUsernames.length; i++) {
				mTwitterUsers.add(new TwitterUser(twitterDisplaynames[i], twitterUsernames[i]));
			}
		}
		
		return !mTwitterUsers.isEmpty();
		
	}
	
	/**
	 * Initializes the dialog that is used to select app users.
	 */
	private void initSelectionDialog() { 

		// create root layout
		final RelativeLayout rootLayout = new RelativeLayout(this); 
		rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		// create scrollview
		final ScrollView scrollView = new ScrollView(this);
		RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		scrollViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		final LinearLayout listLayout = new LinearLayout(this); 
		listLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		listLayout.setOrientation(LinearLayout.VERTICAL);
		
		for (int i = 0; i < mTwitterUsers.size(); i++){
			
			Button userButton = new Button(this); 
			LinearLayout.LayoutParams subsectionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			subsectionParams.setMargins(10, 5, 10, 5);
			userButton.setLayoutParams(subsectionParams);
			userButton.setBackgroundResource(R.drawable.subsection_button_background);
			userButton.setTextColor(Color.WHITE);
			userButton.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
			userButton.setText(mTwitterUsers.get(i).displayName);
			// The position is boxed as an Integer tag and read back in onClick, so each listener
			// uses its own button's index.
			userButton.setTag(i);
			userButton.setOnClickListener(new View.OnClickListener() { 

				@Override
				public void onClick(View v) {
					// select the username and update the twitter stream
					mCurrentUserIndex = (Integer)v.getTag();

					wv.loadUrl(twitterURLForUser(mTwitterUsers.get(mCurrentUserIndex).username));
					mTwitterUsersButton.setText(mTwitterUsers.get(mCurrentUserIndex).displayName);
					
					if(OmnitureGlobals.ENABLE_OAM)
						trackOmnitureEvent("Tweets / Sections / " + mTwitterUsers.get(mCurrentUserIndex).displayName, true);
					
					// mDialog is assigned after this loop, before any click can reach here.
					mDialog.dismiss();
				}
				
			});
			listLayout.addView(userButton);

		}
		
		// put all the views together
		scrollView.addView(listLayout);
		rootLayout.addView(scrollView, scrollViewParams); 
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(rootLayout);
        mDialog = builder.create();
        
        // set the listener for the dialog
        mTwitterUsersButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.show();
			}
		});
	}
	
	/**
	 * Changes the button text dynamically depending on what is displayed in the screen
	 * @param currentURL
	 */
	private void updateTwitterUserSelection(String currentURL) {
		
		// regex to find the username in the URL
		Pattern MY_PATTERN = Pattern.compile("^https://mobile.twitter.com/(.*)");
		Matcher m = MY_PATTERN.matcher(currentURL);
		
		// group(1) is everything after the host. Only a path that is exactly a username changes
		// the selection, so .../foo selects foo but .../foo/status/1 leaves the previous
		// selection.
		if (m.find()) {
			String s = m.group(1);
			
			for (int i = 0; i < mTwitterUsers.size(); i++) {
				if (mTwitterUsers.get(i).username.equals(s)) {
					mCurrentUserIndex = i;
					mTwitterUsersButton.setText(mTwitterUsers.get(mCurrentUserIndex).displayName);
					
					if(OmnitureGlobals.ENABLE_OAM)
						trackOmnitureEvent("Tweets / Sections / " + mTwitterUsers.get(mCurrentUserIndex).displayName, true);
					
					break;
				}
			}
		}
	}
	
	/**
	 * Returns a URL for a twitter user's name
	 * @param name
	 * @return
	 */
	private String twitterURLForUser(String name) {
		return "https://mobile.twitter.com/" + name;
	}
	
	/**
	 * Moves forward in the WebView &quot;back stack&quot;
	 * @param view
	 */
	public void button_forward(View view) {
		if (mHistory != null) {
			
			int currIndex = mHistory.getCurrentIndex();
			String currURL = wv.getUrl();

			// look for the last occurrence of the current URL in the stack
			for (int i = 0; i < mHistory.getSize()-1; i++) {
				if (currURL.equals(mHistory.getItemAtIndex(i).getUrl())) {
					currIndex = i;
				}
			}
			
			// from there, go forward to the first URL that differs from the current one (skipping t.co links)
			for (int i = currIndex; i < mHistory.getSize(); i++) {
				// Skips entries equal to the current URL or containing "t.co" anywhere. Loading is
				// done with loadUrl, which adds a new history entry instead of stepping forward.
				if (!currURL.equals(mHistory.getItemAtIndex(i).getUrl()) && !mHistory.getItemAtIndex(i).getUrl().contains("t.co")) {
					wv.loadUrl(mHistory.getItemAtIndex(i).getUrl());
					break;
				}
			}
		}

	}

	/**
	 * Moves backward in the WebView &quot;back stack&quot;
	 * @param view
	 */
	public void button_back(View view) {
		if (wv.canGoBack()) back();
	}
	
	/**
	 * Moves backward in the WebView &quot;back stack&quot;
	 * @return <code>false</code> if we can go no farther back, <code>true</code> if we can go back.
	 */
	public boolean back() {
				
		// A fresh snapshot on each call, and the only place mHistory is set.
		mHistory = wv.copyBackForwardList(); 
		String currURL = mHistory.getCurrentItem().getUrl();

		int currIndex = mHistory.getCurrentIndex();
		
		// find the earliest index of the current URL in the stack
		for (int i = mHistory.getCurrentIndex()-1; i >= 0; i--) {
			if (currURL.equals(mHistory.getItemAtIndex(i).getUrl())) {
				currIndex = i;
			}
		}
		
		// all just like the &quot;forward&quot; page except instead of going to a new element with the same URL it returns false if it
		// can't find a different URL in the history
		for (int i = currIndex-1; i >= 0; i--) {
			if (!currURL.equals(mHistory.getItemAtIndex(i).getUrl()) && !mHistory.getItemAtIndex(i).getUrl().contains("t.co")) {
				wv.loadUrl(mHistory.getItemAtIndex(i).getUrl());
				return true;
			}
		}
		
		// Reached only when no earlier entry differs from the current URL or avoids "t.co".
		return false;
	}
	
	
	/**
	 * Lets the back key navigate back in the WebView before leaving the screen
	 */
	@Override
	public boolean onKeyDown( final int keyCode, final KeyEvent event )
	{

    	// Allow back to work in the WebView
    	if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) {
    		// When back() finds nothing, the key falls through to super, which leaves the screen.
    		if (back()) {
    			return true;
    		}
    	} 

		return super.onKeyDown( keyCode, event );
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// stop loading the WebView
		if (wv != null)
			wv.stopLoading();
	}
	
	@Override
	protected void onDestroy() {
		
		// stop loading and clear up memory
		if (wv != null)
			wv.stopLoading();
		if (mTwitterUsers != null) {
			mTwitterUsers.clear();
			mTwitterUsers = null;
		}
		super.onDestroy();
	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	///////////// OMNITURE APP ANALYTICS FOR YOUR APP MUST GO HERE ///////////////
	/**
	 * Tracks the state of the app using Omniture.
	 * @param tag (appended to the appState variable)
	 * @param checkForDups will not register the event if it is the same as the last one.
	 */
	private void trackOmnitureEvent(String tag, Boolean checkForDups){
		
		appProperties.setOmniture(this);
		String mAppState = "Android / " + market.getOAMAppName() + " - " + tag; //MUST START WITH "Android / (app name) ..."
		
		// make sure the same app state isn't tracked twice in order
		if(!checkForDups || (checkForDups && !mAppState.equals(appProperties.getLastOmniturePageName()))) {
			appProperties.setLastOmniturePageName(mAppState);
			appProperties.getOmniture().trackAppState(mAppState);
		}
		
	}

	
}
