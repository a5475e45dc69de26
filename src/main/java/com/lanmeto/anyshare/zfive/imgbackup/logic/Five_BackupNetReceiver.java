/*
 * Watches system Wi-Fi and connectivity broadcasts while image or video backup is active, asks the
 * shared network service to classify each change, and turns the resulting code into a call on the
 * backup controller. The constructor registers the receiver and seeds the service with the current
 * connected, Wi-Fi and mobile-data states. The service callback then posts its code to a handler,
 * which picks the controller method. The owner must call unregister once when done.
 */
package com.lanmeto.anyshare.zfive.imgbackup.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.lanmeto.anyshare.zfive.common.Five_NetService;
import com.lanmeto.anyshare.zfive.common.Five_NetServiceHelper;
import com.lanmeto.anyshare.zfive.util.NetworkUtils2;

public class Five_BackupNetReceiver extends BroadcastReceiver {
    protected boolean connected = true;
    private boolean wifiEnabled = false;
    private boolean dataEnabled = false;
    private Context context;
    private BackupTaskBase controller;

    /**
     * Registration happens in the constructor, so each new instance is a live receiver until
     * unregister is called.
     */
    public Five_BackupNetReceiver(Context context, BackupTaskBase backupTaskBase) {
        this.context = context;
        this.controller = backupTaskBase;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.context.registerReceiver(this, intentFilter);
        this.connected = NetworkUtils2.isNetworkAvailable(this.context);
        this.wifiEnabled = NetworkUtils2.isWifiConnected(this.context);
        this.dataEnabled = NetworkUtils2.isMobileConnected(this.context);
        // The service may not exist yet; in that case the initial flags stay only in this
        // receiver's fields.
        if (Five_NetServiceHelper.getInstance().getService() != null) {
            Five_NetServiceHelper.getInstance().getService().setTertiaryFlags(this.connected, this.wifiEnabled, this.dataEnabled);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts are ignored unless BackupImgManager is bound and has an "image" or "video"
        // task, and the network service exists.
        if (!BackupImgManager.getInstance().isBackupActive()
                || Five_NetServiceHelper.getInstance().getService() == null) {
            return;
        }

        // The network decision is left to the service. Its listener posts the flag through the
        // handler rather than calling the controller directly, so controller methods run on the
        // handler's thread.
        Five_NetServiceHelper.getInstance().getService().checkTertiaryNetwork(new Five_NetService.ThirdNetListener() {
            @Override
            public void onNetEvent(int thirdNetFlag) {
                messageHandler.sendEmptyMessage(thirdNetFlag);
            }
        });
    }

    public void unregister() {
        if (context != null) {
            // Unregistering the same receiver twice makes Context throw IllegalArgumentException,
            // so this should run once per instance.
            context.unregisterReceiver(this);
        }
    }

    private static final int MSG_WIFI_LEFT = 1001;
    private static final int MSG_WIFI_RESTORED = 1002;
    private static final int MSG_MOBILE_LEFT = 1003;
    private static final int MSG_MOBILE_RESTORED = 1004;

    // Forwards the network check result codes to the backup controller
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes 1001 to 1004 map, in that order, to onStart, onNetworkAllowed, onStop and
            // onMobileRestored; any other flag from the service is dropped.
            switch (msg.what) {
                case MSG_WIFI_LEFT:
                    controller.onStart();
                    break;
                case MSG_WIFI_RESTORED:
                    controller.onNetworkAllowed();
                    break;
                case MSG_MOBILE_LEFT:
                    controller.onStop();
                    break;
                case MSG_MOBILE_RESTORED:
                    controller.onMobileRestored();
                    break;
                default:
                    break;
            }
        }
    };
}
