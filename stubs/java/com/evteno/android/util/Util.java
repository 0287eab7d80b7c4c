// Stand-in for the EvteNo paywall SDK's Util: the toast and error-log helpers the paywall screens call.
package com.evteno.android.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class Util
{
	public static void DoToast( final Context context, final String text, final int duration)
	{
		Toast.makeText( context, text, duration).show();
	}

	public static void DoToast( final Context context, final String text)
	{
		DoToast( context, text, Toast.LENGTH_SHORT);
	}

	public static void DoToast( final Context context, final int resId)
	{
		DoToast( context, context.getString( resId), Toast.LENGTH_SHORT);
	}

	public static void HandleError( final Exception e, final String message)
	{
		Log.w( "EvteNo", message, e);
	}
}
