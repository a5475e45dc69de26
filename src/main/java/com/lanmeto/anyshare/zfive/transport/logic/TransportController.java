/*
 * Base class for transfer controllers. Constructing one registers a network receiver and a Wi-Fi
 * setting receiver, and both call its abstract network callbacks. release unregisters both
 * receivers and then calls onRelease.
 */
package com.lanmeto.anyshare.zfive.transport.logic;

import android.content.Context;

public abstract class TransportController {
    public static final String UPLOAD_TYPE = "upload";
    public static final String DOWNLOAD_TYPE = "download";
    protected Context context;
    private Five_NetReceiver netReceiver;
    private Five_WifiSettingReceiver wifiReceiver;

    public TransportController(Context context) {
        this.context = context;
        // Five_NetReceiver's instanceof check already sees the subclass type here, even though the
        // subclass constructor has not run yet.
        netReceiver = new Five_NetReceiver(this.context, this);
        wifiReceiver = new Five_WifiSettingReceiver(this.context, this);
    }

    public abstract void onResume();

    public abstract void onRelease();

    public abstract void onWifiLeft();

    public abstract void onMobileLeft();

    public abstract void onNetworkAllowed();

    public abstract void onWifiOnlyChanged();

    public abstract void onMobileRestored();

    public void release() {
        if (netReceiver != null) {
            netReceiver.unregister();
        }
        if (wifiReceiver != null) {
            wifiReceiver.unregister();
        }
        // Subclass cleanup runs only after both receivers are unregistered.
        onRelease();
    }
}
