/*
 * Appends the configured query parameters to each outgoing request URL, skipping any entry whose
 * key or value is empty. Before that, any encoded "%3F" is turned back into a literal "?". If the
 * rewritten string cannot be parsed against the original URL, the request goes ahead with that
 * string as its URL and no parameters added.
 */
package com.lanmeto.libcommon.retrofit

import android.text.TextUtils
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * 链接拦截器
 * 添加一些通用的参数
 */
class QueryParamInterceptor : Interceptor {

    private val params: Map<String, String?>

    /**
     * 根据链接拦截链接中需要携带的参数
     * @param params 动态参数处理
     */
    constructor(params: Map<String, String?>) {
        this.params = params
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url().toString()
        // For example, ".../dir%3Fmethod=size" becomes ".../dir?method=size", so "method=size" is
        // parsed as a real query before the extra parameters join it.
        val newUrl = url.replace("%3F", "?")
        val urlBuilder = request.url().newBuilder(newUrl)
        //地址不能进行编码
        if (urlBuilder != null) {
            for (mutableEntry in params) {
                val key = mutableEntry.key
                val value = mutableEntry.value
                //非空过滤
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) continue
                //添加参数
                urlBuilder.addQueryParameter(key, value)
            }
            //获取修改后的url
            val newRequest = request.newBuilder().url(urlBuilder.build()).build()
            return chain.proceed(newRequest)
        } else {
            val newRequest: Request = request.newBuilder().url(newUrl).build()
            return chain.proceed(newRequest)
        }
    }
}
