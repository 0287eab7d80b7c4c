/*
 * Builds banner ad views for a configured ad unit path, places them in a layout container and
 * reacts to load results. The single enum instance holds the default ad unit id and the base path
 * that all later calls read, so the setters should run before any view is built. An id becomes a
 * full path in getAdUnitId, and doGetAdView then makes the hidden view with this instance as its
 * listener. initAd stores a spinner in the view's tag, and the callbacks read that tag to remove
 * the spinner and show the ad once it loads.
 */
package com.cyvarix.next;

import android.app.Activity;
import android.app.Service;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.doubleclick.DfpAdView;

public class AdMobDFP
{
	/**
	 * One shared listener serves every ad view, so any per-view state has to live on the view,
	 * such as the progress bar kept in its tag.
	 */
	public enum Ad implements AdListener
	{
		INSTANCE;

		String defaultAdUnitId = null;
		String adUnitBase      = null;


		/**
		 * Null or empty ids are ignored, so the last valid default stays in place.
		 */
		public void setDefaultAdUnitId( final String adUnitId)
		{
			if ( null != adUnitId && adUnitId.length() > 0)
			{
				this.defaultAdUnitId = adUnitId;
			}
		}


		public void setAdUnitBase( final String adUnitBase)
		{
			if ( null != adUnitBase && adUnitBase.length() > 0)
			{
				// A trailing slash is stripped so that joining in getAdUnitId never produces a
				// double slash: "/123/site/" is stored as "/123/site".
				this.adUnitBase = adUnitBase.replaceFirst( "/$", "");
			}
		}


		/**
		 * Returns null when ads are off or no id resolves. If the container is missing, the view
		 * is still returned but is not attached and does not load.
		 */
		public DfpAdView initAd(
				final Activity activity,
				final int containerViewId,
				final String adUnitId)
		{
			final DfpAdView adView = this.getAdView( activity, AdSize.BANNER, adUnitId);
			final ViewGroup container = (ViewGroup) activity.findViewById( containerViewId);
			if ( null != container && null != adView)
			{
				final ProgressBar pb = this.createProgressBar( activity);
				adView.setTag( pb);
				container.removeAllViews();	// 여기서 all views 를 삭제하는 것이 맞는 것인지?
				// The spinner is added before the ad view and shows first, because the ad stays
				// GONE until onReceiveAd.
				container.addView( pb);
				container.addView( adView);
				container.setVisibility( View.VISIBLE);
				adView.loadAd( new AdRequest());
			}

			return adView;
		}


		public DfpAdView getAdView(
				final Activity activity,
				final AdSize adSize,
				final String adUnitId)
		{
			DfpAdView result = null;
			if ( globals.ENABLE_ADS)
			{
				final String theAdUnitId = this.getAdUnitId( adUnitId);
				if ( null != theAdUnitId)
				{
					result = this.doGetAdView( activity, adSize, theAdUnitId);
				}
			}
			return result;
		}


		/**
		 * Skips the base path and the default id; it only adds a leading slash, so "x" becomes
		 * "/x".
		 */
		public DfpAdView getSplashAdView(
				final Activity activity,
				final AdSize adSize,
				final String adUnitId)
		{
			DfpAdView result = null;
			if ( globals.ENABLE_ADS)
			{
				if ( null != adUnitId)
				{
					result = this.doGetAdView( activity, adSize, "/" + adUnitId);
				}
			}
			return result;
		}


		public DfpAdView doGetAdView(
				final Activity activity,
				final AdSize adSize,
				final String adUnitId)
		{
			final DfpAdView ad = new DfpAdView( activity, adSize, adUnitId);
			final AlphaAnimation anim = new AlphaAnimation( 0.0f, 1.0f);
			anim.setDuration( 1000);
			ad.setAnimation( anim);
			ad.setVisibility( View.GONE);	// this will be set to VISIBLE in onReceiveAd()
			ad.setAdListener( this);
			return ad;
		}


		/**
		 * An empty id falls back to the default, which is not joined with the base. With base
		 * "/123/site", both "news" and "/news" become "/123/site/news". With no base, "news"
		 * becomes "/news".
		 */
		private String getAdUnitId( String id)
		{
			if ( null == id || id.length() == 0)
			{
				if ( null == this.defaultAdUnitId)
				{
					return null;
				}
				id = this.defaultAdUnitId;
			}
			else if ( null != this.adUnitBase)
			{
				if ( '/' == id.charAt( 0))
				{
					id = this.adUnitBase + id;
				}
				else
				{
					id = this.adUnitBase + "/" + id;
				}
			}

			if ( '/' != id.charAt( 0))
			{
				id = "/" + id;
			}

			return id;
		}


		private ProgressBar createProgressBar( final Activity activity)
		{
			final LayoutInflater li = (LayoutInflater) activity.getSystemService( Service.LAYOUT_INFLATER_SERVICE);
			final ProgressBar pb = (ProgressBar) li.inflate( R.layout.pb, null);
			final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins( 30, 30, 30, 30);
			lp.gravity = Gravity.CENTER;
			pb.setLayoutParams( lp);
			pb.setIndeterminate( true);
			return pb;
		}


		/**
		 * Expects the view's tag to hold the ProgressBar set in initAd.
		 */
		private void removeProgressBar( final DfpAdView ad)
		{
			final ViewGroup parent = (ViewGroup) ad.getParent();
			final ProgressBar pb = (ProgressBar) ad.getTag();
			if ( null != parent && null != pb)
			{
				parent.removeView( pb);
			}
		}


		private void addErrorView(
				final DfpAdView ad,
				final String errorMsg)
		{
			final ViewGroup parent = (ViewGroup) ad.getParent();
			if ( null != parent)
			{
				final Activity act = (Activity) ad.getTag( R.id.k_activity_tag);
				final String adUnit = (String) ad.getTag( R.id.k_adUnitId_tag);
				if ( null != act)
				{
					final TextView tv = new TextView( act.getBaseContext());
					tv.setTextColor( act.getResources().getColor( R.color.gray));
					tv.setText( "AdUnitId: (" + adUnit + "), errorMsg: " + errorMsg);
					parent.addView( tv);
				}
			}
		}


		@Override
		public void onReceiveAd( final com.google.ads.Ad ad)
		{
			DfpAdView adView = (DfpAdView) ad;
			this.removeProgressBar( adView);
			if ( showErrors)
			{
				this.addErrorView( adView, "onReceiveAd");
			}
			// A view that was never attached, such as one from getSplashAdView, stays hidden.
			if ( null != adView.getParent())
			{
				adView.setVisibility( View.VISIBLE);
			}
		}


		@Override
		public void onDismissScreen( final com.google.ads.Ad ad)
		{
		}


		@Override
		public void onFailedToReceiveAd( final com.google.ads.Ad ad, final AdRequest.ErrorCode errorCode)
		{
			final DfpAdView adView = (DfpAdView) ad;
			this.removeProgressBar( adView);
			if ( showErrors)
			{
				this.addErrorView( adView, errorCode.toString());
			}
		}


		@Override
		public void onLeaveApplication( final com.google.ads.Ad ad)
		{
		}


		@Override
		public void onPresentScreen( final com.google.ads.Ad ad)
		{
		}
	}

	private static final boolean showErrors = false;
}
