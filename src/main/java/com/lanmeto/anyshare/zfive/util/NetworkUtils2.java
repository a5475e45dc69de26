package com.lanmeto.anyshare.zfive.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanmeto.anyshare.backupsettings.WifiSetupStore;
import com.lanmeto.libcommon.zfive.util.AppPreferences;

/**
 * Network state checks for the v5 transfers.
 */
public class NetworkUtils2 {

    private static NetworkInfo activeInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    private static boolean isConnected(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getNetworkInfo(type);
        return info != null && info.isConnected();
    }

    /** any connection */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isMobileConnected(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    /** connected through something that is neither Wi-Fi nor mobile data, e.g. ethernet */
    public static boolean isOtherConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected()
                && info.getType() != ConnectivityManager.TYPE_WIFI
                && info.getType() != ConnectivityManager.TYPE_MOBILE;
    }

    /** the user's "transfer on Wi-Fi only" setting holds transfers back: it is on and Wi-Fi is not connected */
    public static boolean isWifiOnly(Context context) {
        return new WifiSetupStore(context).isMobileAllowed(AppPreferences.getUserId(context))
                && !isWifiConnected(context);
    }
}
