/*
 * Watches Wi-Fi and connectivity broadcasts and passes each one on to an attached Handler as a
 * connected or disconnected message. The constructor registers the receiver with the given context
 * at once, so the owner must call unregister when done with it. setHandler and clearHandler decide
 * whether broadcasts reach anyone, and onReceive drops every broadcast while no handler is set.
 * The connection is checked again through SystemUtil on each broadcast instead of being read from
 * the intent.
 */
package com.lanmeto.libcommon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.lanmeto.libcommon.utils.SystemUtil;

public class BaseNetReceiver extends BroadcastReceiver {
    private static final String TAG = "BaseNetReceiver";
    private Context context;
    /**
     * Connection state sampled once when the receiver is built; onReceive does not update it.
     */
    protected boolean internetConnected = true;
    private Handler handler;

    public BaseNetReceiver(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.context.registerReceiver(this, filter);
        internetConnected = SystemUtil.hasInternetConnected();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void unregister() {
        if (context != null) {
            context.unregisterReceiver(this);
        }
    }

    @Override public void onReceive(Context context, Intent intent) {
        if (handler == null) {
            return;
        }
        // 1002: network connected, 1001: network disconnected
        if (SystemUtil.hasInternetConnected()) {
            if (handler != null) {
                handler.sendEmptyMessage(1002);
            }
        } else {
            if (handler != null) {
                handler.sendEmptyMessage(1001);
            }
        }
    }

    public void clearHandler() {
        if (handler != null) {
            handler = null;
        }
    }
}
