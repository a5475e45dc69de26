/*
 * Answers connectivity questions from ConnectivityManager's NetworkInfo and opens the Wi‑Fi
 * settings screen. isConnected looks at the active network of any type. The Wi‑Fi and mobile
 * checks ask for one transport type each, so their answers can differ from the active network's.
 * Every check returns false when the service or the info is absent.
 */
package com.lanmeto.libcommon.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * 网络状态
 */
public class NetworkUtils {

    private static NetworkInfo getNetworkInfo(Context context, int type) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getNetworkInfo(type);
    }

    /**
     * 是否有可用的网络连接
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context, ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context, ConnectivityManager.TYPE_MOBILE);
        return info != null && info.isConnected();
    }

    /**
     * 打开WIFI设置
     */
    public static void openWifiSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // FLAG_ACTIVITY_NEW_TASK lets the screen start from a context that is not an activity,
        // such as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
