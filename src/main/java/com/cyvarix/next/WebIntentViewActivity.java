/*
 * Shows a web page named by the launching intent's "destURL" extra in a full-screen WebView built
 * in code, and reports that page to the shared AppProperties analytics object. onCreate builds the
 * view first and only then reads the extra and loads the page. Every in-page navigation passes
 * through OverrideWebViewClient. That client loads the link in the same view, or closes the
 * activity when the URL matches a Facebook or Twitter share-completion pattern. The back key
 * closes the activity instead of stepping back through page history.
 */
package com.cyvarix.next;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvarix.next.config.AppProperties;
import com.cyvarix.next.config.BaseMarket;
import com.cyvarix.next.config.OmnitureGlobals;
import com.comscore.instrumentation.InstrumentedActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class WebIntentViewActivity  extends InstrumentedActivity {

	Context mContext;
	WebView mWebView;
	int historyCount =0; 
	int sectionNumberSelected=0;
	HashMap<String,String> mShareUrlHashMap = new HashMap<String,String>();
	
	/* App Properties */
	private AppProperties appProperties = AppProperties.getSingleInstance();
	
	private BaseMarket market = appProperties.getMarket();

	String mUrl = null;
	final String TEXT_MIME_TYPE = "text/html";
	
	final String ENCODING = "UTF-8";
	
	boolean isPageLoadCompleted = false;

	boolean showShare = false;	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;		
		
		// This must run first: it creates mWebView, which loadUrl below relies on.
		initializeUI();
		
		Intent intent = getIntent();
		
		mUrl = intent.getStringExtra("destURL");
		// With no extra, an empty white WebView is shown and nothing is tracked.
		if (mUrl != null) {

			mWebView.loadUrl(mUrl);

			if (OmnitureGlobals.ENABLE_OAM)
				trackOmnitureEvent("Weblink / " + mUrl);
		}
	}

	/**
	 * Builds "Android / <app name> - <event>", so app "X" and event "Weblink / u" give "Android /
	 * X - Weblink / u". It sends the name only when it differs from the last name sent, so a
	 * repeat of the same page is dropped.
	 */
	private void trackOmnitureEvent(String event) {
		appProperties.setOmniture(this);

		String omniturePageName = "";
		omniturePageName = "Android / "
				+ market.getOAMAppName() + " - " + event;

		if (!omniturePageName.equals(appProperties.getLastOmniturePageName())) {
			appProperties.setLastOmniturePageName(omniturePageName);
			appProperties.getOmniture().trackAppState(omniturePageName);
		}
	}
	@Override
	public void onBackPressed(){
		
		finish();
	
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		
		super.onConfigurationChanged(newConfig);
	
	}
	
	private class OverrideWebViewClient extends WebViewClient {
	    /**
	     * Returns true on every path, so the WebView never navigates on its own. A URL that
	     * java.net.URL cannot parse loads nothing.
	     */
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	URL dest = null;
			try {
				dest = new URL(url);
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return true;
			}
			
			if(checkShareClosedForRequest("facebook",dest) || checkShareClosedForRequest("twitter",dest))
	    	{
	    		finish();
	    	}
	    	else
	    		view.loadUrl(url);
	        return true;
	    }
	    
	     
	    public void onLoadResource(WebView view, String url){
	    	super.onLoadResource(view, url);
	    
	    }
	    
	    /**
	     * Facebook matches when the host contains "signin." and the URL contains "close=true" and
	     * ends with "#_=_". Twitter matches when the host contains "twitter.com" and the URL
	     * contains "/complete?". Any other shareType gives false.
	     */
	    private boolean checkShareClosedForRequest(String shareType, URL dest) {
	    	boolean shareClosed = false;
	    	if (shareType.equalsIgnoreCase("facebook")) {
	    		if (dest.getHost().contains("signin.") && 
	    			dest.toString().contains("close=true") &&
	    			dest.toString().endsWith("#_=_")) {
	    			shareClosed = true;
	    		}
	    	} else if (shareType.equalsIgnoreCase("twitter")) {
	    		if (dest.getHost().contains("twitter.com") && 
	    			dest.toString().contains("/complete?")) {			
	    			shareClosed = true;
	    		}
	    	}
	    	return shareClosed;
	    }	    
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initializeUI() {
		mWebView = new WebView(mContext);

		/* Javascript must be enabled */
		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.getSettings().setLoadsImagesAutomatically(true);

		mWebView.setBackgroundColor(Color.WHITE);

		mWebView.getSettings().setAllowFileAccess(false);

		// A fixed user-agent string replaces the device's default, so the server sees the same
		// agent on every device.
		mWebView.getSettings().setUserAgentString( "Mozilla/5.0 (Linux; U; Android 2.3.3; en-us; PC36100 Build/GRI40) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1" );
		
		mWebView.getSettings().setDomStorageEnabled(true);
		
		mWebView.getSettings().setDatabaseEnabled(true);
		
		mWebView.getSettings().setUseWideViewPort(true);

		mWebView.getSettings().setAppCacheEnabled(true);
		
		mWebView.getSettings().setSavePassword(false);
		
		
		// The client is installed before the first loadUrl, so even the first redirect gets the
		// share check.
		mWebView.setWebViewClient(new OverrideWebViewClient());
		setContentView(mWebView);
	}
	
	
}
