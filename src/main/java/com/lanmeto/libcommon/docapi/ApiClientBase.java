/*
 * Holds the connection settings for a document API client and prepares an xUtils HTTP client with
 * a 15000 ms timeout and a pool of up to 15 request threads. The constructor picks an https or
 * http base URL from a stored preference.
 */
package com.lanmeto.libcommon.docapi;

import android.content.Context;

import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class ApiClientBase {
    /**
     * Static, so each new instance rewrites the scheme for every instance; the placeholders are
     * host, port and a resource path.
     */
    private static String baseUrlFormat = "http://%s:%s/v1/%s";
    private HttpUtils httpUtils;
    private String tokenId;
    private String userId;
    private String host;
    private String port;
    private Context context;
    private HttpHandler<String> httpHandler;

    public ApiClientBase(Context context, String userId, String tokenId,
                         String host, String port, String appVersion) {
        this.context = context;
        this.tokenId = tokenId;
        this.userId = userId;
        this.host = host;
        this.port = port;
        httpUtils = new HttpUtils(15000);
        httpUtils.configRequestThreadPoolSize(15);

        // The preference defaults to true when unset, so https is used unless it was stored as
        // false.
        if (AppPreferences.getBooleanValue("https_support_old_ver", true, context))
        {
            baseUrlFormat = "https://%s:%s/v1/%s";
        }else {
            baseUrlFormat = "http://%s:%s/v1/%s";
        }
        httpUtils.configSSLSocketFactory(SSLSocketFactory.getSocketFactory());

    }

    private void init() {
    }

    public void cancel() {

    }

    public void resume() {

    }

    public void pause() {

    }

    public void release() {

    }
}
