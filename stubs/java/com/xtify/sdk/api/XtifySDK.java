// Stand-in for the Xtify push SDK's XtifySDK: registers nothing and only holds whether the app has notifications enabled.
package com.xtify.sdk.api;

import android.content.Context;

public class XtifySDK
{
	private static boolean sNotificationEnabled = false;


	public static void start( final Context context, final String appKey, final String senderId)
	{
	}

	public static synchronized void enableNotification( final Context context)
	{
		sNotificationEnabled = true;
	}

	public static synchronized void disableNotification( final Context context)
	{
		sNotificationEnabled = false;
	}

	/**
	 * The state set by the last enableNotification or disableNotification call; false before any.
	 */
	public static synchronized boolean isNotificationEnabled( final Context context)
	{
		return sNotificationEnabled;
	}
}
