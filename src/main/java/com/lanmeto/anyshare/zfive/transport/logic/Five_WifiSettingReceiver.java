/*
 * Listens on the app-local LocalBroadcastManager for Wi-Fi-only setting changes and forwards them
 * to a TransportController. A true extra calls onWifiOnlyChanged; anything else calls
 * onNetworkAllowed. The receiver registers itself in the constructor and must be removed with
 * unregister, which TransportController.release calls.
 */
package com.lanmeto.anyshare.zfive.transport.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

public class Five_WifiSettingReceiver extends BroadcastReceiver {
    public static final String ACTION_WIFI_SETTING_CHANGED = "com.lanmeto.anyshare.wifi_setting_change_action";
    public static final String EXTRA_WIFI_ONLY = "wifi_only";

    private Context context;
    private TransportController controller;

    public Five_WifiSettingReceiver(Context context, TransportController controller) {
        this.context = context;
        this.controller = controller;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_WIFI_SETTING_CHANGED);
        LocalBroadcastManager.getInstance(this.context).registerReceiver(this, filter);
    }

    public void unregister() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The action check repeats the filter; a null or different action is ignored.
        if (!TextUtils.isEmpty(action)
                && ACTION_WIFI_SETTING_CHANGED.equals(action)) {
            // A missing extra counts as false and is treated the same as Wi-Fi coming back.
            if (intent.getBooleanExtra(EXTRA_WIFI_ONLY, false)) {
                controller.onWifiOnlyChanged();
            } else {
                controller.onNetworkAllowed();
            }
        }
    }
}
