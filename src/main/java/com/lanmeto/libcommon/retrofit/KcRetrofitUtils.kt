/*
 * Supplies Retrofit service proxies. create asks a lazily built shared RetrofitClient for the
 * service interface. That client sends JSON and Android headers, enables SSL, and sets read, write
 * and connect timeouts of 10. Its interceptor holds a map that binds a fixed set of request paths
 * to a config whose timeout is 30. newInstance builds a fresh client on every call, while
 * getDefault keeps the first one it builds.
 */
package com.lanmeto.libcommon.retrofit

import android.content.Context
import com.lanmeto.libcommon.base.BaseApplication
import com.lanmeto.libcommon.client.RetrofitClient
import com.lanmeto.libcommon.config.RequestConfig
import com.lanmeto.libcommon.config.RequestConfigInterceptor
import com.lanmeto.libcommon.config.RequestConfigMap
import okhttp3.OkHttpClient

/**
 * 服务代理工具类
 *
 */
object KcRetrofitUtils {
    private var defaultKcRetrofit : RetrofitClient? = null
    fun <T> create(cls : Class<T>) : T {
        return getDefault().createService(cls)
    }
    /**
     * 使用默认的okHttpClient
     * @return okHttpClient
     */
    fun defaultOkHttpClient(): OkHttpClient {
        return defaultKcOkHttpClient().enableDebugLog(false).build()
    }

    fun getContext() : Context {
        return BaseApplication.getAppContext()
    }

    fun getDefault() : RetrofitClient {
        // Only the first call builds a client; every later call returns the cached instance.
        if(defaultKcRetrofit == null) {
            defaultKcRetrofit = newInstance()
        }
        return defaultKcRetrofit!!
    }
    /**
     * 创建一个实例提供者
     */
    fun newInstance() : RetrofitClient {
        return RetrofitClient.newInstance().setClient(defaultOkHttpClient())
    }

    /**
     * 默认okhttpClient
     */
    fun defaultKcOkHttpClient() : HttpClientBuilder {
        // The capacity of 2 matches the two headers put in below.
        val headerMap = HashMap<String, String>(2)
        headerMap["Accept"] = "application/json"
        headerMap["User-Agent"] = "Android"

        //完全链接不同配置
        val requestConfigMap = RequestConfigMap()
        val timeoutConfig = TimeoutConfig()
        // Each path is registered with the same TimeoutConfig instance, inside the
        // RequestConfigMap that RequestConfigInterceptor receives at the end of this method.
        requestConfigMap.registerPath("dir?method=size",timeoutConfig)
        requestConfigMap.registerPath("entrydoc?method=get",timeoutConfig)
        requestConfigMap.registerPath("dir?method=list",timeoutConfig)
        requestConfigMap.registerPath("favorites?method=list",timeoutConfig)
        requestConfigMap.registerPath("favorites?method=list",timeoutConfig)
        requestConfigMap.registerPath("managedoc?method=get",timeoutConfig)
        requestConfigMap.registerPath("recycle?method=list",timeoutConfig)
        return HttpClientBuilder().addHeaders(headerMap)
            .enableSsl()
            .setReadTimeout(10)
            .setWriteTimeout(10)
            .setConnectTimeout(10)
            .addInterceptor(RequestConfigInterceptor(requestConfigMap))
    }

     /**
      * Returns a fixed 30 for every path registered above, compared with the 10 set on the builder
      * for all other requests.
      */
     class TimeoutConfig() : RequestConfig() {
        override fun getTimeout(): Int {
            return 30
        }
    }
}
