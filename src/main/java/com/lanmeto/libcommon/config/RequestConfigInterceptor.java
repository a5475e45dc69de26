/*
 * Applies a per-URL override to each OkHttp request. The full URL string is looked up in the
 * RequestConfigMap given to the constructor. When a RequestConfig matches, its headers are set on
 * a rebuilt request and its timeout is used for connect, read and write on this call only. A
 * request with no matching config passes through untouched.
 */
package com.lanmeto.libcommon.config;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 按请求路径使用RequestConfigMap中登记的超时时间和请求头
 */
public class RequestConfigInterceptor implements Interceptor {
    private RequestConfigMap configMap;

    public RequestConfigInterceptor(RequestConfigMap configMap) {
        this.configMap = configMap;
    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        RequestConfig config = configMap.findConfig(request.url().toString());
        if (config == null) {
            return chain.proceed(request);
        }
        Map<String, String> headers = config.getHeaders();
        if (headers != null) {
            Request.Builder builder = request.newBuilder();
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // header() replaces any value already set under the same name instead of adding a
                // second one.
                builder.header(entry.getKey(), entry.getValue());
            }
            request = builder.build();
        }
        int timeout = config.getTimeout();
        // The timeout is read as seconds, so a config timeout of 30 gives 30 s for each phase.
        return chain.withConnectTimeout(timeout, TimeUnit.SECONDS)
                .withReadTimeout(timeout, TimeUnit.SECONDS)
                .withWriteTimeout(timeout, TimeUnit.SECONDS)
                .proceed(request);
    }
}
