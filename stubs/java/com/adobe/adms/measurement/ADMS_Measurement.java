// Stand-in for the Adobe (Omniture) SDK's ADMS_Measurement: accepts the app's settings and variables and keeps the names of the page views tracked.
package com.adobe.adms.measurement;

import android.content.Context;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ADMS_Measurement
{
	private static ADMS_Measurement sInstance = null;

	/**
	 * Every app state tracked, oldest first, so a test can see which page views arrived.
	 */
	public static final List<String> trackedAppStates = new ArrayList<String>();

	private String mAppState = null;


	public static synchronized ADMS_Measurement sharedInstance( final Context context)
	{
		if ( null == sInstance)
		{
			sInstance = new ADMS_Measurement();
		}
		return sInstance;
	}


	/**
	 * Empty body: the settings are ignored, unlike Adobe's class, which uses them to send its
	 * tracking calls.
	 */
	public void configureMeasurement( final String reportSuiteIDs, final String trackingServer)
	{
	}

	public void setReportSuiteIDs( final String reportSuiteIDs)
	{
	}

	public void setDebugLogging( final boolean debugLogging)
	{
	}

	public void setTrackingServer( final String trackingServer)
	{
	}

	public void setSSL( final boolean ssl)
	{
	}

	/**
	 * Clears the variables set for the last event, including the app state.
	 */
	public void clearVars()
	{
		mAppState = null;
	}

	public void setChannel( final String channel)
	{
	}

	public void setProp( final int number, final String value)
	{
	}

	public void setEvar( final int number, final String value)
	{
	}

	public void setEvents( final String events)
	{
	}

	public void setAppState( final String appState)
	{
		mAppState = appState;
	}

	/**
	 * Only records the name; Adobe's class sends the page view to its tracking server.
	 */
	public void trackAppState( final String appState)
	{
		synchronized ( trackedAppStates)
		{
			trackedAppStates.add( appState);
		}
	}

	/**
	 * A null name tracks the app state set last.
	 */
	public void track( final String name, final Hashtable<String, Object> contextData)
	{
		trackAppState( null != name ? name : mAppState);
	}
}
