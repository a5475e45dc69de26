/*
 * Keeps a connection to Five_NetService and uses it to probe server reachability, storing the
 * outcome in ServerStatus.isConService. Most work goes through getInstance(), the instance ARouter
 * returns for this route, so the service reference, callback and retry state are read and written
 * there. An ErrorCodeEvents with code 1000 triggers a connectivity check in the bound service. If
 * the device is online, a Handler message starts pingWithRetry, which retries on failure and on
 * success chains to pingServer against a second port.
 */
package com.lanmeto.anyshare.zfive.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lanmeto.libcommon.base.BaseApplication;
import com.lanmeto.libcommon.docapi.SslFactoryProvider;
import com.lanmeto.libcommon.global.ErrorCodeEvents;
import com.lanmeto.libcommon.global.ServerStatus;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.DeviceUtils;
import com.lanmeto.modulebase.provider.NetServiceHelperProvider;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 网路监察
 *
 **/
@Route(path = "/zfive/NetServiceHelper")
public class Five_NetServiceHelper implements NetServiceHelperProvider {

    private Five_NetService service;
    /**
     * Static, and rewritten by pingWithRetry, so the scheme chosen there also applies to any later
     * pingServer. Before the first pingWithRetry it is plain http.
     */
    private static String PING_URL_FORMAT = "http://%s:%s/v1/ping";
    private HttpUtils httpClient;
    private Context context;
    /**
     * Counts ping attempts since the last reset. A connected report resets it to 0 and the handler
     * adds 1 before each attempt. With repeated failures, attempts run at counts 1, 2 and 3, and
     * the count < 3 test stops after the third.
     */
    private int retryCount = 0;
    /**
     * Built with the constructing thread's Looper, so the helper must be created on a thread that
     * has one. Pings start on that thread even though the connectivity callback arrives on the
     * service's worker thread.
     */
    private Handler retryHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {
                retryCount++;
                pingWithRetry(context);
            }
        }
    };
    private NetServiceHelperProvider.ConnectionCallback connectListener = null;

    @Override
    public void init(Context context) {

    }

    /**
     * Registration is guarded because EventBus rejects registering the same subscriber twice.
     */
    public Five_NetServiceHelper() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initHttpClient();
    }

    private void initHttpClient() {
        context = BaseApplication.getAppContext();
        // Requests use a 15000 ms timeout.
        httpClient = new HttpUtils(15000);
        httpClient.configSSLSocketFactory(org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory());
    }

    @Override
    public boolean isNetworkReady() {
        // True once the service is bound, not when the network is up; unbindNetService makes it
        // false again.
        return getInstance().service != null;
    }

    @Subscribe
    public void onEventMainThread(ErrorCodeEvents events) {
        handleErrorEvent(events);
    }

    public static Five_NetServiceHelper getInstance() {

        return (Five_NetServiceHelper) ARouter.getInstance().build("/zfive/NetServiceHelper").navigation();
    }

    /**
     * On connected, pending retries are dropped and the count reset before an immediate ping, so
     * each connected report starts a fresh run of up to three attempts. On disconnected, only
     * pending retries are dropped.
     */
    private void startNetworkWatch() {
        getInstance().getService().checkWifiMobileChange(context, new Five_NetService.ConnectivityListener() {
            @Override
            public void onConnectivityChanged(final boolean isConnected) {
                if (isConnected) {
                    retryHandler.removeMessages(1000);
                    retryCount = 0;
                    retryHandler.sendEmptyMessage(1000);
                } else {
                    retryHandler.removeMessages(1000);
                }
            }
        });
    }

    public void unbindNetService() {
        context.unbindService(serviceConnection);
        service = null;
    }

    public void bindNetService() {
        if (!isNetworkReady()) {
            Intent intent = new Intent(context, Five_NetService.class);
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Casting to ServiceBinder works only when the service runs in this process.
            service = ((Five_NetService.ServiceBinder)binder).getService();
            if (connectListener != null) {
                connectListener.onConnected();
            }

        }

        // The service field is left set here, so isNetworkReady stays true after an unexpected
        // disconnect.
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

    };

    @Override
    public void setConnectionCallback(ConnectionCallback connectionCallback) {
        // If the service is already bound, bindNetService does nothing and the new callback is not
        // called until a later bind.
        getInstance().connectListener = connectionCallback;
        getInstance().bindNetService();
    }

    /**
     * 来检测服务器连接状态
     */
    private void pingServer(final Context context) {
        // The domain is read with the stored context but the port with the argument, and the port
        // key differs from pingWithRetry's. This second ping only records the outcome and never
        // retries.
        String domain = AppPreferences.getDomain(this.context);

        String port = AppPreferences.getStringValue("efast", "", context);
        String urlPost = String.format(PING_URL_FORMAT, domain, port);
        this.httpClient.send(HttpRequest.HttpMethod.POST, urlPost, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                ServerStatus.isConService = false;
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ServerStatus.isConService = true;
            }
        });
    }

    public Five_NetService getService() {
        return service;
    }

    private void handleErrorEvent(ErrorCodeEvents events) {
        // Only code 1000 starts a watch, and only while the service is bound, since getService
        // would otherwise return null.
        if (events.errorcode == 1000) {
            if (isNetworkReady()) {
                getInstance().startNetworkWatch();
            }
        }

    }

    private void pingWithRetry(final Context context) {
        // A missing preference defaults to true, which selects https.
        boolean isolder = AppPreferences.getBooleanValue("https_support_old_ver", true, context);
        if (isolder) {
            PING_URL_FORMAT = "https://%s:%s/v1/ping";
        } else {
            PING_URL_FORMAT = "http://%s:%s/v1/ping";
        }
        String domain = AppPreferences.getDomain(context);
        String port = AppPreferences.getStringValue("eacp", "", context);
        String urlPost = String.format(PING_URL_FORMAT, domain, port);
        this.httpClient.send(HttpRequest.HttpMethod.POST, urlPost, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                ServerStatus.isConService = false;
                // A retry is queued only while the device reports a network and fewer than three
                // attempts have been made; the handler does the increment.
                if (DeviceUtils.isNetworkAvailable(Five_NetServiceHelper.this.context) && retryCount < 3) {
                    retryHandler.sendEmptyMessage(1000);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A successful first ping does not set isConService itself; pingServer does that.
                retryCount = 0;
                pingServer(Five_NetServiceHelper.this.context);
            }
        });
    }

}
