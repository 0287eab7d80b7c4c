/*
 * Shows a launch splash dialog with an ad slot and a Continue button that dismisses it. The
 * constructor inflates the layout and wires up the button. The ad is added only when setActivity
 * is called before loadAd, and both return the dialog so the calls can be chained.
 */
package com.cyvarix.next;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.cyvarix.next.config.AppProperties;
import com.cyvarix.next.data.DSCacheAccessHelper;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.DoubleClickSpec;
import com.google.ads.GoogleAdView;
import com.google.ads.doubleclick.DfpAdView;

public class LaunchSplashAdDialog extends AlertDialog {
	
	WebView mSocialWebView;
	
	private GoogleAdView mAdView;
	
	Button mCancelButton;

	DoubleClickSpec mDoubleClickSpec = null;
	
	private AppProperties appProperties = AppProperties.getSingleInstance();
	
	String TAG = LaunchSplashAdDialog.class.getName();
	String tagname = "SocialSignInDialog";
	
	private boolean isAdLoadSuccessful = true;
	
	Context mContext;
	Activity mActivity;
	Dialog mThisDialog;
	
	
	View mLayout;

	public LaunchSplashAdDialog(Context context) {
		super(context);
		
		mContext = context;
		
		mActivity = null;
		
		mThisDialog = this;
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mLayout = inflater.inflate(R.layout.launch_splash, null);
        setView(mLayout);
        
        // The button closes the dialog through mThisDialog, which holds this dialog itself.
        setButton("Continue", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mThisDialog.dismiss();
			}
		}); 

	}
	
	public LaunchSplashAdDialog setActivity(Activity activity) {
		mActivity = activity;
		
		return this;
	}
    
	/**
	 * Without an activity, or when no ad view comes back, nothing is added and the container stays
	 * empty. The ad zone comes from the global preference "Launch Ad Zone", and the size is the
	 * medium rectangle.
	 */
	public LaunchSplashAdDialog loadAd() {	
		if (mActivity != null) {
			DfpAdView adView = AdMobDFP.Ad.INSTANCE.getSplashAdView(mActivity, AdSize.IAB_MRECT, DSCacheAccessHelper.getGlobalPrefValue(mContext, "Launch Ad Zone"));
			
			if (adView != null) {
				ViewGroup vg = (ViewGroup)mLayout.findViewById(R.id.dfp_ad_container);
				vg.addView(adView);
					
				adView.loadAd(new AdRequest());
			}
		}
		
		return this;
	}
	
}
