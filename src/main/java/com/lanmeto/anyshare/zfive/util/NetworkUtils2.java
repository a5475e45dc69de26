package com.lanmeto.anyshare.zfive.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import android.content.DialogInterface;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.backupsettings.WifiSetupStore;
import com.lanmeto.libcommon.utils.NetWorkCheckUtils;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.widget.CommonDialog;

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
        return new WifiSetupStore(context).isWifiOnly(AppPreferences.getUserId(context))
                && !isWifiConnected(context);
    }

    /** hears why a request can't be sent: no network, or the server is not reachable */
    public interface NetworkStateListener extends NetWorkCheckUtils.OnCheckBad {
    }

    /** true when a request can be sent; otherwise tells the listener why not */
    public static boolean checkNetwork(Context context, NetworkStateListener listener) {
        return NetWorkCheckUtils.checkBeforeSendReq(listener);
    }

    /** the user's answer to going on over mobile data */
    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    /**
     * Before a transfer: on mobile data (no Wi-Fi) the user is asked whether to go on, and the
     * answer comes to the callback; true means the transfer may start at once. openAfter asks
     * whether to download and open.
     */
    public static boolean checkPermission(Context context, final PermissionCallback callback, boolean openAfter) {
        if (!isMobileConnected(context) || isWifiConnected(context)) {
            return true;
        }
        new CommonDialog.Builder(context)
                .setMessage(R.string.wifi_not_wifi_use_flow)
                .setPositiveButton(openAfter ? R.string.wifi_continue_open : R.string.wifi_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.onGranted();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.onDenied();
                    }
                })
                .create().show();
        return false;
    }
}
