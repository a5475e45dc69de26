/*
 * Tracks the device's network state from system broadcasts and passes each change on to a
 * TransportManagerBase. The constructor registers for Wi-Fi and connectivity broadcasts and seeds
 * three flags from NetworkUtils. onReceive compares fresh NetworkUtils results with those flags,
 * updates them and posts a message code, and the handler turns that code into the matching
 * transportManager callback. unregister removes the registration that the constructor made.
 */
package com.lanmeto.anyshare.transport.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.lanmeto.anyshare.util.NetworkUtils;

public class NetReceiver extends BroadcastReceiver {

    private Context context;

    protected boolean isConnected = true;
    private boolean wifiConnected = false;
    private boolean mobileConnected = false;

    public NetReceiver(Context c, TransportManagerBase transportMnager) {
        this.context = c;
        this.transportManager = transportMnager;
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // The receiver is registered before the flags are seeded, so a broadcast can arrive while
        // they still hold their field defaults.
        context.registerReceiver(this, filter);

        isConnected = NetworkUtils.isNetworkConnected(this.context);
        wifiConnected = NetworkUtils.isWifiConnected(this.context);
        mobileConnected = NetworkUtils.isMobileConnected(this.context);
    }

    private TransportManagerBase transportManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        // General connectivity is checked first, so the Wi-Fi and mobile branches run only when
        // isNetworkConnected reports false.
        if (NetworkUtils.isNetworkConnected(this.context)) {
            // A message is posted only on a change of state, so repeated broadcasts with the same
            // state post nothing.
            if (!isConnected) {
                isConnected = true;
                handler.sendEmptyMessage(ON_NET_CONNECTED);
            }
        } else if (NetworkUtils.isWifiConnected(this.context)) {
            if (isConnected) {
                isConnected = false;
                mobileConnected = false;
                wifiConnected = true;
                handler.sendEmptyMessage(ON_NET_WIFI);
            } else if (mobileConnected) {
                isConnected = false;
                mobileConnected = false;
                wifiConnected = true;
                handler.sendEmptyMessage(ON_NET_NETDEVICE_CHANGE);
            }
        } else if (NetworkUtils.isMobileConnected(this.context)) {
            if (isConnected) {
                isConnected = false;
                wifiConnected = false;
                mobileConnected = true;
                handler.sendEmptyMessage(ON_NET_MOBILE);
            } else if (wifiConnected) {
                isConnected = false;
                wifiConnected = false;
                mobileConnected = true;
                handler.sendEmptyMessage(ON_NET_MOBILE);
            }
        }
    }

    private static final int ON_NET_WIFI = 1001;
    private static final int ON_NET_CONNECTED = 1002;
    private static final int ON_NET_MOBILE = 1003;
    private static final int ON_NET_NETDEVICE_CHANGE = 1004;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this receiver, so
     * the transportManager callbacks run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ON_NET_WIFI:
                    transportManager.onNetWifi();
                    break;
                case ON_NET_MOBILE:
                    transportManager.onNetMobile();
                    break;
                case ON_NET_CONNECTED:
                    transportManager.onNetConnected();
                    break;
                case ON_NET_NETDEVICE_CHANGE:
                    transportManager.onNetDeviceChange();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Android's unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered, so call this once per construction.
     */
    public void unregister() {
        if (context != null) {
            context.unregisterReceiver(this);
        }
    }
}
