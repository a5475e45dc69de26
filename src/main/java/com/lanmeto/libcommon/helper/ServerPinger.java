/*
 * Checks in two steps whether the configured servers can be reached, and stores the result in
 * ServerStatus.isConService. checkConnection pings the eacp port; on success it pings the efast
 * port, whose answer sets the flag. On error it shows the message, clears the flag and, while the
 * network is connected, retries up to MAX_RETRIES times. retryCount is instance state shared by
 * the asynchronous callbacks; it is reset on success, on giving up, and when the domain or either
 * port is unset.
 */
package com.lanmeto.libcommon.helper;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lanmeto.libcommon.global.ServerStatus;
import com.lanmeto.libcommon.http.HttpHelper;
import com.lanmeto.libcommon.network.retrofit.Resource;
import com.lanmeto.libcommon.requestbean.PingBean;
import com.lanmeto.libcommon.utils.NetworkUtils;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.ToastUtils;

public class ServerPinger {
    private static final int MAX_RETRIES = 3;
    /**
     * Retries already made for the current check; with MAX_RETRIES at 3, an unreachable eacp
     * server is pinged at most four times in all.
     */
    private int retryCount = 0;

    public void checkConnection(@NonNull Context context) {
        if (TextUtils.isEmpty(SharedPreference.getDomain()) ||
                TextUtils.isEmpty(SharedPreference.getEacp()) || TextUtils.isEmpty(SharedPreference.getEfast())) {
            retryCount = 0;
            return;
        }
        PingBean pingBean = new PingBean();
        HttpHelper.httpsBuilder().port(SharedPreference.getEacp()).build().postObject(pingBean, new HttpHelper.ResultCallback<String>() {  //判断eacp是否能连通
            @Override
            public void onResult(@NonNull Resource<String> result) {
                if (result.status == Resource.Status.SUCCESS) {
                    retryCount = 0;
                    checkEfastConnection();
                } else if (result.status == Resource.Status.ERROR) {
                    // The message is shown on every failed attempt, retries included.
                    ToastUtils.showMessage(result.exception.errorMsg);
                    ServerStatus.isConService = false;
                    if (NetworkUtils.isConnected(context) && retryCount < MAX_RETRIES) {
                        retryCount++;
                        // Retries at once, with no delay, by calling the method again from inside
                        // the callback.
                        checkConnection(context);
                    } else {
                        retryCount = 0;
                    }
                }
            }
        });
    }

    /**
     * No retry here: a single error leaves isConService false, and statuses other than SUCCESS and
     * ERROR change nothing.
     */
    private void checkEfastConnection() {
        PingBean pingBean = new PingBean();
        HttpHelper.httpsBuilder().port(SharedPreference.getEfast()).build().postObject(pingBean, new HttpHelper.ResultCallback<String>() {  //判断efast是否能连通
            @Override
            public void onResult(@NonNull Resource<String> result) {
                if (result.status == Resource.Status.SUCCESS) {
                    ServerStatus.isConService = true;
                } else if (result.status == Resource.Status.ERROR) {
                    ServerStatus.isConService = false;
                }
            }
        });
    }
}
