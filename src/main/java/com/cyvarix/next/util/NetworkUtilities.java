/*
 * Reports whether the device has a connected Wi-Fi, mobile or WiMAX network by asking the system
 * connectivity service about each type in turn.
 */
package com.cyvarix.next.util;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkUtilities {

    public static boolean isOnline(Context context) {
        // getNetworkInfo returns null for a network type the device lacks, which is why each
        // isConnected call is preceded by a null check. The || chain stops at the first connected
        // type.
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The device counts as online when any one of Wi-Fi, mobile or WiMAX is connected.
        return context != null
                && cm != null
                && (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null
                        && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()
                        || cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
                        && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected()
                        || cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX) != null
                        && cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX).isConnected());
    }
}
