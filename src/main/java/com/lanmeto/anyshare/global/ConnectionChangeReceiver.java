/*
 * Listens for connectivity broadcasts, records when the device has moved between Wi-Fi and mobile
 * data, and on each broadcast with a network available checks whether the server can be reached.
 * The check runs in two steps: a POST ping to the saved "eacp" port, then, only if that succeeds,
 * a ping to the "efast" port. ServerStatus.isConService becomes true only when the second ping
 * succeeds, and any failure sets it false. The first step is driven through a Handler message so
 * that failures are retried a limited number of times, and the retry counter is shared state
 * between the handler and the callbacks.
 */
package com.lanmeto.anyshare.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lanmeto.libcommon.global.ServerStatus;
import com.lanmeto.libcommon.util.SystemUtil;
import com.example.asacpubliclibrary.utils.PrefsUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 网络变化广播接受者
 *
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    /**
     * Ping 地址格式
     */
    public static String PING_URL_FORMAT = "http://%s:%s/v1/ping";

    /**
     * 上下文
     */
    private Context context;

    /**
     * Counts ping attempts in the current round; the handler increments it before each ping, and a
     * successful first-step ping or a new broadcast resets it to 0.
     */
    private int retryCount = 0;

    private  HttpUtils httpUtils;

    /**
     * 构造器
     *
     * @param context 上下文
     */
    public ConnectionChangeReceiver(Context context) {
        this.context = context;
        // Creates the HTTP client once with a 15000 ms timeout, and both pings share it.
        httpUtils = new HttpUtils(15000);
        httpUtils.configSSLSocketFactory(SSLSocketFactory.getSocketFactory());
    }


    /**
     * The no-argument Handler posts to the looper of the thread that creates the receiver, so
     * pingServer runs on that thread each time message 1000 is handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    retryCount++;
                    pingServer(context);
                    break;
                default:
                    break;
            }
        }
    };

    // 由wifi状态转换成网络状态,或者由网络状态转换到wifi
    private boolean wifiMobileChanged = false;
    /**
     * wifiMobileChanged is set while Wi-Fi is the connected network. The next broadcast that finds
     * Wi-Fi gone (and, on a device with mobile data, mobile connected) clears it and saves the
     * "wifi_mobile_change" preference as true. Without mobile network info, Wi-Fi info is read
     * directly.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // 获得网络连接服务
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = connManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = connManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (mobNetInfo == null) {
            if (wifiNetInfo.isConnected()) {
                wifiMobileChanged = true;
            } else if (!wifiNetInfo.isConnected() && wifiMobileChanged == true) {
                wifiMobileChanged = false;
                PrefsUtil.putBoolean("wifi_mobile_change", true, this.context);
            }
        } else {

            if (!mobNetInfo.isConnected() && wifiNetInfo.isConnected()) {
                wifiMobileChanged = true;
            } else if (mobNetInfo.isConnected() && !wifiNetInfo.isConnected()
                    && wifiMobileChanged == true) {
                wifiMobileChanged = false;
                PrefsUtil.putBoolean("wifi_mobile_change", true, this.context);
            }
        }

        // 判断是否有网络
        if (SystemUtil.isNetworkAvailable(this.context)) {
            // Any pending retry is cancelled and the counter is reset, so each new broadcast
            // starts a fresh round. The handler then raises retryCount to 1 before the first ping.
            handler.removeMessages(1000);
            retryCount = 0;
            handler.sendEmptyMessage(1000);
        }else{
            handler.removeMessages(1000);
        }
    }

    /**
     * Both ports read as "9998" and "9123" select plain http; any other pair selects https. The
     * choice is written to preferences and read back to choose the URL format. PING_URL_FORMAT is
     * a shared static, so checkConnectionService reuses the scheme set here, and this method must
     * run before it.
     */
    public void pingServer(final Context context) {
        final String eacpPort = PrefsUtil.getString("eacp", "", context);
        String efastPort = PrefsUtil.getString("efast", "", context);
        // 如果是老版本的端口
        if (!TextUtils.isEmpty(eacpPort) && eacpPort.equals("9998")
                && !TextUtils.isEmpty(efastPort) && efastPort.equals("9123")) {
            PrefsUtil.putBoolean("https_support_old_ver", false, context);
        } else {
            PrefsUtil.putBoolean("https_support_old_ver", true, context);
        }
        // 判断访问路径
        if (PrefsUtil.getBoolean("https_support_old_ver", true, context)) {
            PING_URL_FORMAT = "https://%s:%s/v1/ping";
        } else {
            PING_URL_FORMAT = "http://%s:%s/v1/ping";
        }

        String pingUrl = String.format(PING_URL_FORMAT,
                PrefsUtil.getServerHost(context),
                PrefsUtil.getString("eacp", "", context));
        httpUtils.send(HttpRequest.HttpMethod.POST, pingUrl, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException httpException, String s) {
                ServerStatus.isConService = false;
                // Worked example: the first ping runs with retryCount 1 and fails, so it is
                // retried with 2; that fails and is retried with 3; once that fails, 3 < 3 is
                // false and retrying stops. That makes three attempts in all, and losing the
                // network also stops the retries.
                if (SystemUtil.isNetworkAvailable(ConnectionChangeReceiver.this.context) && retryCount < 3) {
                    handler.sendEmptyMessage(1000);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                // Resetting the counter lets a later failure in the same session get the full
                // number of retries again.
                retryCount = 0;
                checkConnectionService(ConnectionChangeReceiver.this.context);
            }
        });
    }

    /**
     * Ping Efast 服务
     */
    private void checkConnectionService(final Context context) {
        // This second step is reached only after the first ping succeeds, and its result alone
        // decides whether isConService ends up true. It has no retry of its own.
        String hostAddr = PrefsUtil.getServerHost(this.context);
        String port = PrefsUtil.getString("efast", "", context);
        String pingUrl = String.format(PING_URL_FORMAT, hostAddr, port);
        httpUtils.send(HttpRequest.HttpMethod.POST, pingUrl, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException httpException, String s) {
                ServerStatus.isConService = false;
            }

            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                ServerStatus.isConService = true;
            }
        });

    }
}
