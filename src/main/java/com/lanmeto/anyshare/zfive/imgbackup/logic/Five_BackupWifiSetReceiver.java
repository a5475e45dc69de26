/*
 * Listens on the in-process local broadcast channel for a change to the Wi-Fi-only setting and
 * tells the backup controller which mode now applies: onWifiOnlyChanged when the extra is true,
 * onNetworkAllowed otherwise. Registration happens in the constructor and lasts until unregister.
 */
package com.lanmeto.anyshare.zfive.imgbackup.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

public class Five_BackupWifiSetReceiver extends BroadcastReceiver {
    public static final String ACTION_WIFI_SETTING_CHANGED = "com.lanmeto.anyshare.imgbackup_wifi_setting_change_action";
    public static final String EXTRA_WIFI_ONLY = "wifi_only";
    private Context context;
    private BackupTaskBase controller;

    public Five_BackupWifiSetReceiver(Context context, BackupTaskBase backupTaskBase) {
        this.context = context;
        this.controller = backupTaskBase;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_WIFI_SETTING_CHANGED);
        // As a LocalBroadcastManager registration, this receiver is reached only by senders inside
        // this app process, and unregister must go through the same manager.
        LocalBroadcastManager.getInstance(this.context).registerReceiver(this, intentFilter);
    }

    public void unregister() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A null or empty action is rejected first, and any action other than the setting change
        // is ignored.
        if (TextUtils.isEmpty(action) || !ACTION_WIFI_SETTING_CHANGED.equals(action)) {
            return;
        }

        // A missing EXTRA_WIFI_ONLY reads as false and leads to onNetworkAllowed.
        boolean wifiOnly = intent.getBooleanExtra(EXTRA_WIFI_ONLY, false);
        if (wifiOnly) {
            controller.onWifiOnlyChanged();
        } else {
            controller.onNetworkAllowed();
        }
    }

}
