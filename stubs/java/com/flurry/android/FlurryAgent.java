// Stand-in for the Flurry SDK's FlurryAgent: accepts the app's session start and end calls and sends nothing.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent
{
	public static void onStartSession( final Context context, final String apiKey)
	{
	}

	public static void onEndSession( final Context context)
	{
	}
}
