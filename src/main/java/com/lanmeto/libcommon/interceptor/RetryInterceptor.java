/*
 * Repeats the rest of the chain whenever it throws IOException, with no delay between attempts. It
 * rethrows once the call is canceled or after three retries. The counter goes 0, 1, 2, 3, so at
 * most four attempts are made.
 */
package com.lanmeto.libcommon.interceptor;

import android.support.annotation.NonNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 请求失败(IO异常)时重试，最多重试3次
 */
public class RetryInterceptor implements Interceptor {
    private static final int MAX_RETRIES = 3;

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        int retryCount = 0;
        while (true) {
            try {
                return chain.proceed(chain.request());
            } catch (IOException e) {
                if (retryCount++ >= MAX_RETRIES || chain.call().isCanceled()) {
                    throw e;
                }
            }
        }
    }
}
