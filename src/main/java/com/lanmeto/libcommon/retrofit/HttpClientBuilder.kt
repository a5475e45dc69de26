/*
 * Collects OkHttp settings on one lazily created builder with proxying disabled. Each setter
 * changes that shared builder and returns this, so calls chain. Interceptors run in the order they
 * are added, so the order of addHeaders, enableDebugLog, setCache and addInterceptor calls decides
 * what each one sees. Each call to build creates a new client from the settings at that moment.
 */
package com.lanmeto.libcommon.retrofit

import android.os.Environment
import android.text.TextUtils
import com.lanmeto.libcommon.utils.LogUtils
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import java.io.File
import java.net.Proxy
import java.util.concurrent.TimeUnit

class HttpClientBuilder {
    private val okHttpBuilder by lazy {
        OkHttpClient.Builder()
            .proxy(Proxy.NO_PROXY)
    }

    fun addHeaders(headers: Map<String, String>): HttpClientBuilder {
        return addInterceptor(HeaderInterceptor(headers))
    }

    fun setReadTimeout(timeoutSeconds: Long): HttpClientBuilder {
        okHttpBuilder.readTimeout(timeoutSeconds, TimeUnit.SECONDS)
        return this
    }

    fun setWriteTimeout(timeoutSeconds: Long): HttpClientBuilder {
        okHttpBuilder.writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
        return this
    }

    fun setConnectTimeout(timeoutSeconds: Long): HttpClientBuilder {
        okHttpBuilder.connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
        return this
    }

    fun enableSsl(): HttpClientBuilder {
        okHttpBuilder.sslSocketFactory(
            SslSupport.SslHelper.sslSocketFactory(),
            SslSupport.SslHelper.trustManager()
        )
            .hostnameVerifier(SslSupport.SslHelper.hostnameVerifier())
        return this
    }

    fun addInterceptor(interceptor: Interceptor): HttpClientBuilder {
        okHttpBuilder.addInterceptor(interceptor)
        return this
    }

    fun enableDebugLog(enable: Boolean): HttpClientBuilder {
        if (enable) {
            // Logs full headers and bodies, sending each line through HttpLogger to LogUtils.d.
            val interceptor = HttpLoggingInterceptor(HttpLogger)
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY)
            okHttpBuilder.addInterceptor(interceptor)
        }
        return this
    }

    /**
     * An empty directory or a non-positive size falls back to a 104857600-byte cache in
     * rxRetrofitCacheData under external storage. Otherwise the given directory and size are used.
     * The same CacheInterceptor is added as both an application and a network interceptor, so it
     * acts on requests before the cache and on responses before they are stored.
     */
    fun setCache(cacheDataDir: String?, cacheSizeBytes: Long): HttpClientBuilder {
        val interceptor = CacheInterceptor()
        val mycache = if (TextUtils.isEmpty(cacheDataDir) || cacheSizeBytes <= 0) {
            val sdcache = Environment.getExternalStorageDirectory()
            val cacheSize = (100 * 1024 * 1024).toLong();//100M
            Cache(File(sdcache.path + "/rxRetrofitCacheData"), cacheSize)
        } else {
            //1、设置拦截器，配置缓存策略
            //2、设置缓存目录
            val cacheSize = cacheSizeBytes.toLong();

            Cache(File(cacheDataDir), cacheSize)
        }
        okHttpBuilder
            .addInterceptor(interceptor)
            .addNetworkInterceptor(interceptor)
            .cache(mycache)
        return this
    }

    fun build(): OkHttpClient {
        return okHttpBuilder.build()
    }

    private object HttpLogger : HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
            LogUtils.d("RcRetrofitUtils", message)
        }
    }
}
