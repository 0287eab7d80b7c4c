/*
 * Reads this app's own package record from PackageManager and exposes its version name, returning
 * null instead of throwing when the package lookup fails.
 */
package com.cyvarix.next.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.cyvarix.next.globals;

public class AppUtil {
	private static final String TAG = AppUtil.class.getSimpleName();

	public static String getAppVersionName(Context context) {
		String versionName = null;
		try {
			versionName = getPackageInfo(context).versionName;
		} catch (PackageManager.NameNotFoundException nnfe) {
			// Logging depends on a global flag, but the method returns null on this path either
			// way.
			if (globals.ENABLE_LOGS)
				Log.e(TAG, "Couldn't find package information in PackageManager", nnfe);
		}
		return versionName;
	}

	public static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
		// Flags of 0 ask for no extra sections such as activities or signatures; versionName is
		// part of the base record.
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	}
}
