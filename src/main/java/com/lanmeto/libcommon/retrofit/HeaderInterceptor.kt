/*
 * Adds each configured default header to every outgoing request, but leaves alone any header the
 * request already has. It then passes the request on down the chain.
 */
package com.lanmeto.libcommon.retrofit

import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor(private val headers: Map<String, String>) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val original = request.headers()
        val builder = request.newBuilder()
        //只添加请求中尚未存在的头
        headers.keys
            .filter { original[it] == null }
            .forEach {
                headers[it]?.apply {
                    builder.addHeader(it, this)
                }
            }
        return chain.proceed(builder.build())
    }

}
