/*
 * Fluent wrapper around one OkHttpClient.Builder: each setter or enable call adds interceptors,
 * timeouts, SSL or a cache to that builder and returns this for chaining, and build turns it into
 * a client. Application interceptors run in the order they are added, so the call order decides
 * which one sees a request first. create gives a fresh builder per call, while getInstance hands
 * out one shared builder whose settings accumulate across all its users.
 */
package com.lanmeto.libcommon.client;

import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lanmeto.libcommon.retrofit.CacheInterceptor;
import com.lanmeto.libcommon.interceptor.ErrorInterceptor;
import com.lanmeto.libcommon.interceptor.HeaderInterceptor;
import com.lanmeto.libcommon.interceptor.RetryInterceptor;
import com.lanmeto.libcommon.retrofit.SslSupport;
import com.lanmeto.libcommon.utils.LogUtils;

import java.io.File;
import java.net.Proxy;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpClientBuilder {

    /**
     * Every method mutates this builder; getBuilder exposes it so callers can set OkHttp options
     * that have no wrapper method.
     */
    private OkHttpClient.Builder clientBuilder;

    public static HttpClientBuilder create() {
        return new HttpClientBuilder();
    }

    public static HttpClientBuilder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private HttpClientBuilder() {
        clientBuilder = new OkHttpClient.Builder();
        //not use globa proxy
        clientBuilder.proxy(Proxy.NO_PROXY);
    }

    public HttpClientBuilder addHeaders(Map<String, String> headers) {
        clientBuilder.addInterceptor(new HeaderInterceptor(headers));
        return this;
    }

    public HttpClientBuilder enableLogging(boolean enable) {
        if (enable) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> LogUtils.i("RxRetrofit", message));
            // HEADERS level logs request and response lines with their headers, but not bodies.
            logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);
            getBuilder().addInterceptor(logging);
        }
        return this;
    }

    /**
     * Units are seconds here and in the read and connect setters; in OkHttp a value of 0 means no
     * timeout.
     */
    public HttpClientBuilder setWriteTimeout(long timeout) {
        getBuilder().writeTimeout(timeout, TimeUnit.SECONDS);
        return this;
    }

    public HttpClientBuilder enableSsl() {
        // Socket factory, trust manager and hostname verifier all come from SslSupport.SslHelper
        // and replace OkHttp's defaults.
        getBuilder().sslSocketFactory(SslSupport.SslHelper.sslSocketFactory(), SslSupport.SslHelper.trustManager()).hostnameVerifier(SslSupport.SslHelper.hostnameVerifier());
        return this;
    }

    public HttpClientBuilder enableCache(@Nullable String rootPath, long maxSize) {
        Interceptor interceptor = new CacheInterceptor();
        Cache cache;
        // Falls back to a 100 MB (1024*1024*100 bytes) directory on external storage when the path
        // is null or empty, or maxSize is 0 or negative; e.g. enableCache(null, 0) uses that
        // default.
        if (!TextUtils.isEmpty(rootPath) && maxSize > 0) {
            cache = new Cache(new File(rootPath), maxSize);
        } else {
            cache = new Cache(new File(Environment.getExternalStorageDirectory().getPath() + "/rxRetrofitCacheData"), 1024 * 1024 * 100);
        }
        // The same CacheInterceptor is added as both application and network interceptor, so it
        // sees each call before the cache and again for responses that actually reach the network.
        getBuilder().addInterceptor(interceptor).addNetworkInterceptor(interceptor).cache(cache);

        return this;
    }

    public HttpClientBuilder setReadTimeout(long timeout) {
        getBuilder().readTimeout(timeout, TimeUnit.SECONDS);
        return this;
    }

    public OkHttpClient.Builder getBuilder() {
        return clientBuilder;
    }

    public HttpClientBuilder enableRetry(boolean enable) {
        if (enable) {
            // RetryInterceptor is added first, so it is the outer of the two and ErrorInterceptor
            // sits inside it in the chain.
            getBuilder().addInterceptor(new RetryInterceptor()).addInterceptor(new ErrorInterceptor());
        }
        return this;
    }

    public HttpClientBuilder setConnectTimeout(long timeout) {
        getBuilder().connectTimeout(timeout, TimeUnit.SECONDS);
        return this;
    }

    public HttpClientBuilder addInterceptor(Interceptor interceptor) {
        // A null interceptor is skipped silently instead of being handed to OkHttp.
        if (interceptor != null) {
            getBuilder().addInterceptor(interceptor);
        }
        return this;
    }

    /**
     * Each call builds a new client from the current builder state; later changes to the builder
     * do not alter clients already built.
     */
    public OkHttpClient build() {
        return getBuilder().build();
    }

    private static class InstanceHolder {

        private static final HttpClientBuilder INSTANCE = new HttpClientBuilder();
    }
}
