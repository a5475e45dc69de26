/*
 * OkHttp interceptor that adds configured default headers to each request unless the request
 * already sets them, then passes the rewritten request down the chain.
 */
package com.lanmeto.libcommon.interceptor;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 添加请求头
 */
public class HeaderInterceptor implements Interceptor {
    /**
     * Default header names mapped to values; a null or empty map lets requests pass through
     * unchanged.
     */
    private Map<String, String> headers;

    public HeaderInterceptor(Map<String, String> headers) {
        this.headers = headers;
    }
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Headers headers1 = originalRequest.headers();
        Request.Builder requestBuilder = originalRequest.newBuilder();
        if (headers != null && !headers.isEmpty()){
            for (String key : headers.keySet()) {
                // OkHttp header lookup ignores case and returns null when the name is absent.
                String method = headers1.get(key);
                // Only headers absent from the request are touched, so a header set on the call
                // itself wins; e.g. a request already carrying User-Agent keeps its own value.
                if (null == method) {
                    String value = headers.get(key);
                    if (null != value) {
                        requestBuilder.addHeader(key, value);
                    } else {
                        requestBuilder.removeHeader(key);
                    }
                }
            }
        }

        Request request = requestBuilder.build();

        return chain.proceed(request);
    }
}
