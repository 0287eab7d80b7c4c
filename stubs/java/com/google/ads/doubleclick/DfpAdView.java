// Stand-in for the legacy Google Mobile Ads SDK's DfpAdView: an empty view of the ad's size that records each ad unit requested and reports the ad as received.
package com.google.ads.doubleclick;

import android.app.Activity;
import android.view.View;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;

import java.util.ArrayList;
import java.util.List;

public class DfpAdView extends View implements Ad
{
	/**
	 * The ad unit id of every loadAd call, oldest first, so a test can see which ads were asked for.
	 */
	public static final List<String> requestedAdUnitIds = new ArrayList<String>();

	private final String adUnitId;
	private AdListener adListener = null;


	public DfpAdView( final Activity activity, final AdSize adSize, final String adUnitId)
	{
		super( activity);
		this.adUnitId = adUnitId;
		final float density = activity.getResources().getDisplayMetrics().density;
		setMinimumWidth( (int) (adSize.getWidth() * density));
		setMinimumHeight( (int) (adSize.getHeight() * density));
	}


	public String getAdUnitId()
	{
		return this.adUnitId;
	}


	public void setAdListener( final AdListener adListener)
	{
		this.adListener = adListener;
	}


	/**
	 * Records the ad unit, then tells the listener at once: received, or INVALID_REQUEST when the
	 * view has no ad unit id.
	 */
	public void loadAd( final AdRequest request)
	{
		synchronized ( requestedAdUnitIds)
		{
			requestedAdUnitIds.add( this.adUnitId);
		}
		// The listener is called on the calling thread before loadAd returns, unlike the library
		// view, which fetches the ad over the network and calls back later.
		if ( null != this.adListener)
		{
			if ( null == this.adUnitId || this.adUnitId.length() == 0)
			{
				this.adListener.onFailedToReceiveAd( this, AdRequest.ErrorCode.INVALID_REQUEST);
			}
			else
			{
				this.adListener.onReceiveAd( this);
			}
		}
	}
}
