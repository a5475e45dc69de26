/*
 * Runs network-state checks for clients bound to it in the same process, and queues each check on
 * one background thread. There are three independent sets of wifi/mobile/other flags: primary,
 * secondary and tertiary. Each records the last connection kind seen by its own check method. A
 * check compares NetworkUtils2's current answer with its set, updates the set and fires an event
 * code only when the kind changes; setXFlags overwrites a set as a new baseline.
 * checkWifiMobileChange records a wifi-then-mobile switch in AppPreferences and reports general
 * availability through a ConnectivityListener.
 */
package com.lanmeto.anyshare.zfive.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;

import com.lanmeto.anyshare.zfive.util.NetworkUtils2;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.DeviceUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 检测网络是否连接
 *
 **/
public class Five_NetService extends Service {

    /**
     * Event codes handed to the net listeners. EVENT_MOBILE fires when the previous kind was wifi
     * and mobile or other is now up. EVENT_NETWORK_RESTORED fires when wifi comes back,
     * EVENT_MOBILE_AGAIN for other to mobile, and EVENT_WIFI for mobile to other.
     */
    private static final int EVENT_MOBILE = 1001;
    private static final int EVENT_NETWORK_RESTORED = 1002;
    private static final int EVENT_WIFI = 1003;
    private static final int EVENT_MOBILE_AGAIN = 1004;

    /**
     * One worker thread runs every queued check in submission order, so checks never overlap and
     * every listener is called on this thread, not the main thread. After onDestroy shuts it down,
     * execute throws RejectedExecutionException.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    private ServiceBinder binder = new ServiceBinder();

    //初始是默认wifi开的状态
    protected boolean primaryWifiOn = true;
    /**
     * With primaryWifiOn, these hold the last kind the primary check saw. Wifi starts true, so a
     * first check while on mobile fires EVENT_MOBILE, while a first check on wifi fires nothing.
     */
    private boolean primaryMobileOn = false;
    private boolean primaryOtherOn = false;

    /**
     * Secondary set, with the same meaning as the primary one. Only checkSecondaryNetwork and
     * setSecondaryFlags change it, so its events are tracked apart from the primary ones.
     */
    protected boolean secondaryWifiOn = true;
    private boolean secondaryMobileOn = false;
    private boolean secondaryOtherOn = false;

    /**
     * Tertiary set, changed only by checkTertiaryNetwork and setTertiaryFlags.
     */
    protected boolean tertiaryWifiOn = true;
    private boolean tertiaryMobileOn = false;
    private boolean tertiaryOtherOn = false;

    /**
     * wifi变为mobile或其它
     */
    private boolean wifiMobileSwitched = false;

    /**
     * 监听事件接口
     */
    public interface PrimaryNetListener {
        void onNetEvent(int events);
    }

    public interface SecondaryNetListener {
        void onNetEvent(int events);
    }

    public interface ThirdNetListener {
        void onNetEvent(int events);
    }

    public interface ConnectivityListener {
        void onConnectivityChanged(boolean isConnected);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder, and its getService hands back this instance, which
        // only works for clients in the same process.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // shutdown lets checks already queued finish but refuses new ones.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    public class ServiceBinder extends Binder {
        public Five_NetService getService() {
            return Five_NetService.this;
        }
    }

    /**
     * Returns at once; the comparison runs on the executor. Trace from the initial flags: on
     * mobile the wifi flag is true, so the set becomes mobile and EVENT_MOBILE fires. A second
     * check still on mobile matches no inner branch and fires nothing. Moving to other then fires
     * EVENT_WIFI, because the mobile flag is set.
     */
    public void checkPrimaryNetwork(final PrimaryNetListener listener) {
        Runnable netWorkChangeTask = new Runnable() {
            @Override
            public void run() {
                // Wifi is tested first, so when wifi and another kind both count as connected, the
                // state is treated as wifi.
                if (NetworkUtils2.isWifiConnected(getApplicationContext())) {
                    if (!primaryWifiOn) {
                        // Only the wifi flag is raised and the mobile and other flags keep their
                        // old values. This is harmless, because the next non-wifi check takes the
                        // wifi-flag branch first.
                        primaryWifiOn = true;
                        listener.onNetEvent(EVENT_NETWORK_RESTORED);
                    }
                } else if (NetworkUtils2.isMobileConnected(getApplicationContext())) {
                    if (primaryWifiOn) {
                        primaryWifiOn = false;
                        primaryOtherOn = false;
                        primaryMobileOn = true;
                        listener.onNetEvent(EVENT_MOBILE);
                    } else if (primaryOtherOn) {
                        primaryWifiOn = false;
                        primaryOtherOn = false;
                        primaryMobileOn = true;
                        listener.onNetEvent(EVENT_MOBILE_AGAIN);
                    }
                } else if (NetworkUtils2.isOtherConnected(getApplicationContext())) {
                    if (primaryWifiOn) {
                        primaryWifiOn = false;
                        primaryMobileOn = false;
                        primaryOtherOn = true;
                        // Leaving wifi for other uses the same EVENT_MOBILE code as leaving it for
                        // mobile.
                        listener.onNetEvent(EVENT_MOBILE);
                    } else if (primaryMobileOn) {
                        primaryWifiOn = false;
                        primaryMobileOn = false;
                        primaryOtherOn = true;
                        listener.onNetEvent(EVENT_WIFI);
                    }
                }
            }
        };
        executor.execute(netWorkChangeTask);
    }

    /**
     * Sets the baseline from the caller's thread, outside the executor. Example:
     * setPrimaryFlags(false, true, false) followed by a check on wifi fires
     * EVENT_NETWORK_RESTORED.
     */
    public void setPrimaryFlags(boolean wifi, boolean mobile, boolean other) {
        primaryWifiOn = wifi;
        primaryMobileOn = mobile;
        primaryOtherOn = other;
    }

    public void setSecondaryFlags(boolean wifi, boolean mobile, boolean other) {
        secondaryWifiOn = wifi;
        secondaryMobileOn = mobile;
        secondaryOtherOn = other;
    }

    /**
     * Same decision table as checkPrimaryNetwork, applied to the secondary flags only.
     */
    public void checkSecondaryNetwork(final SecondaryNetListener listener) {
        Runnable netWorkChangeTask = new Runnable() {
            @Override
            public void run() {
                if (NetworkUtils2.isWifiConnected(getApplicationContext())) {
                    if (!secondaryWifiOn) {
                        secondaryWifiOn = true;
                        listener.onNetEvent(EVENT_NETWORK_RESTORED);
                    }
                } else if (NetworkUtils2.isMobileConnected(getApplicationContext())) {
                    if (secondaryWifiOn) {
                        secondaryWifiOn = false;
                        secondaryOtherOn = false;
                        secondaryMobileOn = true;
                        listener.onNetEvent(EVENT_MOBILE);
                    } else if (secondaryOtherOn) {
                        secondaryWifiOn = false;
                        secondaryOtherOn = false;
                        secondaryMobileOn = true;
                        listener.onNetEvent(EVENT_MOBILE_AGAIN);
                    }

                } else if (NetworkUtils2.isOtherConnected(getApplicationContext())) {
                    if (secondaryWifiOn) {
                        secondaryWifiOn = false;
                        secondaryMobileOn = false;
                        secondaryOtherOn = true;
                        listener.onNetEvent(EVENT_MOBILE);
                    } else if (secondaryMobileOn) {
                        secondaryWifiOn = false;
                        secondaryMobileOn = false;
                        secondaryOtherOn = true;
                        listener.onNetEvent(EVENT_WIFI);
                    }

                }
            }
        };
        executor.execute(netWorkChangeTask);
    }

    public void setTertiaryFlags(boolean wifi, boolean mobile, boolean other) {
        tertiaryWifiOn = wifi;
        tertiaryMobileOn = mobile;
        tertiaryOtherOn = other;
    }

    /**
     * Same decision table as checkPrimaryNetwork, applied to the tertiary flags only.
     */
    public void checkTertiaryNetwork(final ThirdNetListener listener) {
        Runnable netWorkChangeTask = new Runnable() {
            @Override
            public void run() {
                if (NetworkUtils2.isWifiConnected(getApplicationContext())) {
                    if (!tertiaryWifiOn) {
                        tertiaryWifiOn = true;
                        listener.onNetEvent(EVENT_NETWORK_RESTORED);
                    }
                } else if (NetworkUtils2.isMobileConnected(getApplicationContext())) {
                    if (tertiaryWifiOn) {
                        tertiaryWifiOn = false;
                        tertiaryOtherOn = false;
                        tertiaryMobileOn = true;
                        listener.onNetEvent(EVENT_MOBILE);
                    } else if (tertiaryOtherOn) {
                        tertiaryWifiOn = false;
                        tertiaryOtherOn = false;
                        tertiaryMobileOn = true;
                        listener.onNetEvent(EVENT_MOBILE_AGAIN);
                    }

                } else if (NetworkUtils2.isOtherConnected(getApplicationContext())) {
                    if (tertiaryWifiOn) {
                        tertiaryWifiOn = false;
                        tertiaryMobileOn = false;
                        tertiaryOtherOn = true;
                        listener.onNetEvent(EVENT_MOBILE);
                    } else if (tertiaryMobileOn) {
                        tertiaryWifiOn = false;
                        tertiaryMobileOn = false;
                        tertiaryOtherOn = true;
                        listener.onNetEvent(EVENT_WIFI);
                    }

                }
            }
        };
        executor.execute(netWorkChangeTask);
    }

    /**
     * Uses the given context, not the service's own, for both the system service lookup and the
     * preference write. The listener is called at the end of every run, not only on a change.
     */
    public void checkWifiMobileChange(final Context context, final ConnectivityListener listener) {
        Runnable netWorkChangeTask = new Runnable() {
            @Override
            public void run() {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // A missing wifi NetworkInfo counts as not connected.
                boolean wifiConnected = wifiNetInfo != null && wifiNetInfo.isConnected();
                // wifiMobileSwitched is armed whenever wifi is up and mobile is not, or when there
                // is no mobile info. It fires once mobile is up with wifi down, or, without mobile
                // info, once wifi is down. Example: wifi on arms it; a later check with wifi off
                // and mobile on writes true to wifi_mobile_change and disarms it, so a further
                // mobile-only check writes nothing.
                if (mobNetInfo == null) {
                    if (wifiConnected) {
                        wifiMobileSwitched = true;
                    } else if (!wifiConnected && wifiMobileSwitched) {
                        wifiMobileSwitched = false;
                        // Only true is written here; this service never clears the preference.
                        AppPreferences.setBooleanValue("wifi_mobile_change", true, context);
                    }
                } else {
                    // When both are connected, or neither, no branch matches and the armed state
                    // is kept.
                    if (!mobNetInfo.isConnected() && wifiConnected) {
                        wifiMobileSwitched = true;
                    } else if (mobNetInfo.isConnected() && !wifiConnected && wifiMobileSwitched) {
                        wifiMobileSwitched = false;
                        AppPreferences.setBooleanValue("wifi_mobile_change", true, context);
                    }
                }

                // Availability comes from DeviceUtils, independent of the wifi and mobile info
                // read above.
                if (DeviceUtils.isNetworkAvailable(context)) {
                    listener.onConnectivityChanged(true);
                } else {
                    listener.onConnectivityChanged(false);
                }

            }
        };
        executor.execute(netWorkChangeTask);
    }
}
