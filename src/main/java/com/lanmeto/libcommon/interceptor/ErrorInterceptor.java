/*
 * Turns each response with status 500 or above into an IOException, closing it first so its
 * connection is released; lower statuses, 4xx included, are returned unchanged.
 */
package com.lanmeto.libcommon.interceptor;

import android.support.annotation.NonNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 服务器内部错误(5xx)作为IO异常抛出，交给RetryInterceptor重试
 */
public class ErrorInterceptor implements Interceptor {
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (response.code() >= 500) {
            response.close();
            throw new IOException("server error " + response.code());
        }
        return response;
    }
}
