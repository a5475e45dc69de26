/*
 * Reports network availability changes to a Handler. The constructor registers this receiver on
 * the given context for Wi-Fi state, Wi-Fi network state and connectivity broadcasts, and records
 * the current availability. Each later broadcast re-checks availability with the stored context,
 * then posts 1002 when the network is available or 1001 when it is not. Broadcasts before
 * setHandler or after clearHandler are dropped. Registration lasts until unregister is called.
 */
package com.lanmeto.anyshare.zfive.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.lanmeto.libcommon.zfive.util.DeviceUtils;

public class Five_BaseNetReceiver extends BroadcastReceiver {
    private static final String TAG = Five_BaseNetReceiver.class.getSimpleName();
    private Context context;
    /**
     * Set only in the constructor; onReceive leaves it unchanged.
     */
    protected boolean isNetworkConnected = true;
    private Handler handler;

    public Five_BaseNetReceiver(Context context) {
        this.context = context;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.context.registerReceiver(this, intentFilter);
        isNetworkConnected = DeviceUtils.isNetworkAvailable(context);
    }

    public void setHandler(Handler handler){
        this.handler = handler;
    }

    public void unregister() {
        if (context != null) {
            context.unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no handler there is no one to notify, so the availability check is skipped.
        if (handler == null) {
            return;
        }
        if (DeviceUtils.isNetworkAvailable(this.context)) {
            if (handler != null) {
                // 网络可用
                handler.sendEmptyMessage(1002);
            }
        } else {
            if (handler != null) {
                // 网络不可用
                handler.sendEmptyMessage(1001);
            }
        }
    }

    /**
     * Stops the messages while the receiver stays registered; call unregister to detach it as
     * well.
     */
    public void clearHandler() {
        if (handler != null) {
            handler = null;
        }
    }
}
