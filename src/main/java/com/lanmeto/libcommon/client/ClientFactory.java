/*
 * Assembles the default OkHttp client. It uses a HttpClientBuilder with JSON and platform headers,
 * SSL, and ten-second base timeouts. It also adds a RequestConfigInterceptor given a map that
 * pairs listed paths with a 30-second config. createClient builds it with logging off, while
 * createBuilder returns the unbuilt builder so callers can add more before calling build.
 */
package com.lanmeto.libcommon.client;

import com.lanmeto.libcommon.config.RequestConfig;
import com.lanmeto.libcommon.config.RequestConfigInterceptor;
import com.lanmeto.libcommon.config.RequestConfigMap;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

public class ClientFactory {

    public static OkHttpClient createClient() {
        return createBuilder().enableLogging(false).build();
    }

    public static HttpClientBuilder createBuilder() {

        Map<String, String> headers = new HashMap<>(2);
        headers.put("Accept", "application/json");
        headers.put("User-Agent", "Android");

        RequestConfigMap configMap = new RequestConfigMap();
        // One config shared by every path below; its override returns MEDIUM_TIMEOUT (30), while
        // the headers getter keeps RequestConfig's null default.
        RequestConfig config = new RequestConfig() {
            @Override
            public int getTimeout() {
                return RequestConfigMap.MEDIUM_TIMEOUT;
            }
        };
        // Keys are matched by substring against the full URL, so any URL containing
        // dir?method=list picks this config; registering the same key twice just overwrites the
        // entry.
        configMap.registerPath("dir?method=size", config);
        configMap.registerPath("entrydoc?method=get", config);
        configMap.registerPath("dir?method=list", config);
        configMap.registerPath("favorites?method=list", config);
        configMap.registerPath("favorites?method=list", config);
        configMap.registerPath("managedoc?method=get", config);
        configMap.registerPath("recycle?method=list", config);
        // SHORT_TIMEOUT is 10 and these setters use seconds, so the base read, write and connect
        // timeouts are 10 s each.
        return HttpClientBuilder.create().addHeaders(headers).enableSsl().setReadTimeout(RequestConfigMap.SHORT_TIMEOUT).setWriteTimeout(RequestConfigMap.SHORT_TIMEOUT).setConnectTimeout(RequestConfigMap.SHORT_TIMEOUT).addInterceptor(new RequestConfigInterceptor(configMap));
    }
}
