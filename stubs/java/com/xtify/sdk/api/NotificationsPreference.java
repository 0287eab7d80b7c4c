// Stand-in for the Xtify push SDK's NotificationsPreference: accepts the notification icon the app sets.
package com.xtify.sdk.api;

import android.content.Context;

public class NotificationsPreference
{
	public static void setIcon( final Context context, final int iconResId)
	{
	}
}
