/*
 * Watches Wi-Fi and connectivity broadcasts for one TransportController and turns network changes
 * into controller callbacks. The constructor registers the receiver and pushes the current Wi-Fi,
 * mobile and other-network flags to the shared Five_NetService. It uses the primary flag set for a
 * DownloadManager2 controller and the secondary set otherwise. On each broadcast, the receiver
 * asks that service to check the matching network state. The event code the service reports is
 * posted to the handler, which maps it onto one of four controller callbacks.
 */
package com.lanmeto.anyshare.zfive.transport.logic;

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

public class Five_NetReceiver extends BroadcastReceiver {

    private static final String TAG = "Five_NetReceiver";
    //网络状态变化时发给控制器的消息
    private static final int MSG_WIFI_LEFT = 1001;
    private static final int MSG_WIFI_RESTORED = 1002;
    private static final int MSG_MOBILE_LEFT = 1003;
    private static final int MSG_MOBILE_RESTORED = 1004;
    private Context context;
    private TransportController controller;
    /**
     * Set only in the constructor from NetworkUtils2; onReceive updates neither this nor the two
     * flags below.
     */
    protected boolean isConnected = true;
    private boolean isWifi = false;
    private boolean isMobile = false;

    public Five_NetReceiver(Context context, TransportController controller) {
        this.context = context;
        this.controller = controller;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registration happens in the constructor, so each instance needs a matching unregister,
        // which TransportController.release provides.
        this.context.registerReceiver(this, intentFilter);
        // 获取当前网络状态并同步给网络服务
        isConnected = NetworkUtils2.isNetworkAvailable(this.context);
        isWifi = NetworkUtils2.isWifiConnected(this.context);
        isMobile = NetworkUtils2.isMobileConnected(this.context);
        if (controller instanceof DownloadManager2) {
            Five_NetServiceHelper.getInstance().getService().setPrimaryFlags(isWifi, isMobile, NetworkUtils2.isOtherConnected(this.context));
        } else {
            Five_NetServiceHelper.getInstance().getService().setSecondaryFlags(isWifi, isMobile, NetworkUtils2.isOtherConnected(this.context));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The same controller type check as in the constructor selects primary or secondary, so
        // registration and checks use the same flag set.
        if (controller instanceof DownloadManager2) {
            Five_NetServiceHelper.getInstance().getService().checkPrimaryNetwork(new Five_NetService.PrimaryNetListener() {
                @Override
                public void onNetEvent(int what) {
                    // Posting through the handler moves the controller call out of the service
                    // callback and onto the handler's thread.
                    handler.sendEmptyMessage(what);
                }
            });
        } else {
            Five_NetServiceHelper.getInstance().getService().checkSecondaryNetwork(new Five_NetService.SecondaryNetListener() {
                @Override
                public void onNetEvent(int what) {
                    handler.sendEmptyMessage(what);
                }
            });
        }
    }

    public void unregister() {
        if (context != null)
            context.unregisterReceiver(Five_NetReceiver.this);
    }

    /**
     * The no-argument Handler constructor ties it to the Looper of the thread that constructs this
     * receiver.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Codes other than the four constants are ignored.
            switch (msg.what) {
                case MSG_WIFI_LEFT:
                    controller.onWifiLeft();
                    break;
                // Wi-Fi coming back maps to onNetworkAllowed, the same callback
                // Five_WifiSettingReceiver uses when the Wi-Fi-only setting is off.
                case MSG_WIFI_RESTORED:
                    controller.onNetworkAllowed();
                    break;
                case MSG_MOBILE_LEFT:
                    controller.onMobileLeft();
                    break;
                case MSG_MOBILE_RESTORED:
                    controller.onMobileRestored();
                    break;
            }
        }
    };
}
