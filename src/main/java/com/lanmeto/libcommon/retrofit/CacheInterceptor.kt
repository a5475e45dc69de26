package com.lanmeto.libcommon.retrofit

import com.lanmeto.libcommon.utils.NetworkUtils
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class CacheInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request();
        // Offline, the request is forced onto the cache; with nothing cached OkHttp answers 504.
        if (!NetworkUtils.isConnected(KcRetrofitUtils.getContext())) {
            request = request.newBuilder()
                .cacheControl(CacheControl.FORCE_CACHE)
                .build();
        }
        val originalResponse = chain.proceed(request);
        // Connectivity is checked again, so it may differ from the check before the request.
        val response =  if (NetworkUtils.isConnected(KcRetrofitUtils.getContext())) {
            //有网的时候读接口上的@Headers里的配置，有可以配置如下：
            //@Headers（"Cache-Control:public,max-age=3600"）
            //@Headers（"Cache-Control:public,max-stale=3600"）
            val cacheControl = request.cacheControl().toString();
            originalResponse.newBuilder()
                .header("Cache-Control", cacheControl)
                .removeHeader("Pragma")
                .build();
        } else {
            //无网络时，设置超时为1小时
            val maxTime = 60 * 60;
            // Allows cached responses up to 3600 seconds (one hour) stale.
            originalResponse.newBuilder()
                .header("Cache-Control", "public, only-if-cached, max-stale=" + maxTime)
                .removeHeader("Pragma")
                .build();
        }
        return response;
    }

}
