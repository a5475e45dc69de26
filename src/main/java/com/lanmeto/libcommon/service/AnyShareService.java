/*
 * Runs as a bound Android service that reacts to network changes. onCreate registers with
 * EventBus, creates the LocalBinder handed out by onBind, creates the ServerPinger and registers a
 * connectivity receiver. onDestroy undoes the EventBus and receiver registrations. ShowFlag events
 * with a false flag arrive on the main thread while a network is up; they record a switch from
 * Wi-Fi to another network in SharedPreference and then ask ServerPinger to check the server
 * connection. ConnectState is a small holder for one of four connection stage codes.
 */
package com.lanmeto.libcommon.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.lanmeto.libcommon.result.Results.ShowFlag;
import com.lanmeto.libcommon.helper.ServerPinger;
import com.lanmeto.libcommon.receiver.NetworkWatcherReceiver;
import com.lanmeto.libcommon.utils.NetworkUtils;
import com.lanmeto.libcommon.utils.SharedPreference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AnyShareService extends Service{

    private NetworkWatcherReceiver networkReceiver;
    private LocalBinder binder;
    private ServerPinger networkHandler;

    /**
     * True after an event seen on Wi-Fi, so that the first later event on another network can be
     * flagged exactly once.
     */
    private boolean wasWifi;

    public AnyShareService() {
    }

    /*---------------------------------------------------内部类---------------------------------------------------*/
    public class LocalBinder extends Binder {
        /**
         * Lets a client bound in the same process call the service object directly.
         */
        public AnyShareService getService() {
            return AnyShareService.this;
        }
    }

    private void registerNetworkReceiver() {
        networkReceiver = new NetworkWatcherReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
    }

    private void unregisterNetworkReceiver(){
        if (networkReceiver!=null){
            unregisterReceiver(networkReceiver);
        }
    }

    /*---------------------------------------------------外部接口---------------------------------------------------*/
    /**
     * 重写父类onBind方法，返回Binder对象
     *
     * @param intent 意图
     * @return Binder对象
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // EventBus throws when the same subscriber is registered twice, so the check guards
        // against a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // onBind returns this field, and it is set here because the system calls onCreate before
        // any onBind.
        binder =new LocalBinder();
        networkHandler = new ServerPinger();
        registerNetworkReceiver();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        unregisterNetworkReceiver();
        super.onDestroy();
    }

    /*---------------------------------------------------事件接收---------------------------------------------------*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShowFlag flag) {
        // Events with the flag set, or arriving while no network is connected, are ignored
        // entirely.
        if (!flag.flag &&NetworkUtils.isConnected(this)){
            if (NetworkUtils.isWifiConnected(this)){
                wasWifi =true;
            }else if (!NetworkUtils.isWifiConnected(this) && wasWifi){
                wasWifi = false;
                SharedPreference.putBoolean("wifi_mobile_change",true);
            }
            // Runs for every event that qualifies, whether it came on Wi-Fi or mobile.
            networkHandler.checkConnection(this);
        }
    }

    /**
     * Holds one connection stage; state is meant to be one of the four STATE constants, though the
     * constructor accepts any int.
     */
    public static class ConnectState {
        /**
         * 闲置
         */
        public static final int STATE_IDLE = 0;
        /**
         * 正在连接
         */
        public static final int STATE_CONNECTING = 1;
        /**
         * 已连接
         */
        public static final int STATE_CONNECTED = 2;
        /**
         * 连接失败
         */
        public static final int STATE_FAILED = 3;
        /**
         * 当前连接状态
         */
        public int state;

        public ConnectState(int sta) {
            state = sta;
        }
    }
}
