/*
 * Defines a Retrofit service of generic suspend GET and POST calls. The full target address of
 * each call comes from its @Url argument. Calls can also take query parameters, a request body or
 * per-call headers.
 */
package com.lanmeto.libcommon.retrofit

import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url

/*
 *
 * 通用http相关姿势
 *
 */
interface HttpApi {
    @GET
    suspend fun <T> get(@Url url: String): T

    @GET
    suspend fun <T> getWithQuery(@Url url: String, @QueryMap params: Map<String, String>): T

    @POST
    suspend fun <T> post(@Url url: String): T

    @POST
    suspend fun <T> postBody(@Url url: String, @Body body: RequestBody): T

    @POST
    suspend fun <T> postWithHeaders(@Url url: String, @Body body: RequestBody, @HeaderMap headers: Map<String, String>): T

    companion object {
        const val baseUrl = "http://files.example:9124/"
    }
}
