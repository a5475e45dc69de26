/*
 * Builds request URLs and bodies from one server configuration and runs HTTP calls on the IO
 * dispatcher through the HttpApi service of a RetrofitClient, returning each outcome as a Result.
 * The Builder collects the settings and the constructor copies them in. request() then fills the
 * base URL template with address and port, appends the user and token pieces, and sends the Gson
 * form of a bean. An Endpoint bean goes as a JSON POST and a Route bean as a GET with query
 * parameters. The get and post overloads send the caller's URL as given and use only kcRetrofit
 * from the configuration. newBuilder copies the settings back so a variant can be made.
 */
package com.lanmeto.libcommon.http

import android.text.TextUtils
import com.lanmeto.libcommon.annotations.Endpoint
import com.lanmeto.libcommon.annotations.Route
import com.lanmeto.libcommon.retrofit.ApiErrorMapper
import com.lanmeto.libcommon.retrofit.HttpApi
import com.lanmeto.libcommon.client.RetrofitClient
import com.lanmeto.libcommon.retrofit.KcRetrofitUtils
import com.lanmeto.libcommon.retrofit.Result
import com.lanmeto.libcommon.utils.PublicStaticMethod
import com.lanmeto.libcommon.utils.SharedPreference
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap

class RetrofitHelper {

    /**
     * A format template with two %s slots, filled with address and then port in request(); the
     * only way it is set is the Builder constructor below.
     */
    private lateinit var baseUrl: String

    private var address: String? = null
    private var port: String? = null
    private var userid: String? = null
    private var tokenid: String? = null
    private var tag: String? = null
    private var handleLogout = false
    private lateinit var kcRetrofit: RetrofitClient

    /**
     * Assigns nothing itself; the Builder constructor delegates here and then sets every field,
     * including both lateinit ones.
     */
    private constructor()

    constructor(builder: Builder) : this() {
        address = builder.getAddress()
        baseUrl = builder.getBaseUrl()
        port = builder.getPort()
        userid = builder.getUserid()
        tokenid = builder.getTokenid()
        tag = builder.getTag()
        handleLogout = builder.getHandleLogout()
        kcRetrofit = builder.getKcRetrofit()
    }

    /**
     * address
     * port->eg: 8080
     * base url->eg: https %s port %s
     * userid
     * tokenid
     */
    class Builder {

        /**
         * Default template. setHttps replaces it with one of two fixed strings, so the Builder
         * cannot set any other path than /v1/.
         */
        private var baseUrl = "https://%s:%s/v1/"

        /**
         * Address and port fall back to these values when no setter is called; defaultBuilder
         * never sets the port, so it keeps "9999".
         */
        private var address: String? = "server.example"
        private var port: String? = "9999"
        private var userid: String? = null
        private var tokenid: String? = null
        private var tag: String? = null          //请求标签
        private var handleLogout = false   // 默认为 false
        /**
         * Taken when each Builder is created, unless setKcRetrofit or the copy constructor
         * replaces it.
         */
        private var kcRetrofit =
            KcRetrofitUtils.getDefault()     //默认使用 KcRetrofit

        constructor()

        /**
         * Copies every field, so changes on a Builder from newBuilder leave the source helper as
         * it was.
         */
        constructor(retrofitHelper: RetrofitHelper) {
            baseUrl = retrofitHelper.baseUrl
            address = retrofitHelper.address
            port = retrofitHelper.port
            userid = retrofitHelper.userid
            tokenid = retrofitHelper.tokenid
            tag = retrofitHelper.tag
            handleLogout = retrofitHelper.handleLogout
            kcRetrofit = retrofitHelper.kcRetrofit
        }

        fun setAddress(address: String): Builder {
            this.address = address
            return this
        }

        fun getAddress(): String? {
            return address
        }

        fun getBaseUrl(): String {
            return baseUrl
        }

        fun setHttps(isHttps: Boolean): Builder {
            baseUrl = if (isHttps) {
                "https://%s:%s/v1/"
            } else {
                "http://%s:%s/v1/"
            }
            return this
        }

        fun getHandleLogout(): Boolean {
            return handleLogout
        }

        fun setHandleLogout(handleLogout: Boolean): Builder {
            this.handleLogout = handleLogout
            return this
        }

        fun getKcRetrofit(): RetrofitClient {
            return kcRetrofit
        }

        fun setKcRetrofit(kcRetrofit: RetrofitClient): Builder {
            this.kcRetrofit = kcRetrofit
            return this
        }

        fun getPort(): String? {
            return port
        }

        fun setPort(port: String): Builder {
            this.port = port
            return this
        }

        fun getTag(): String? {
            return tag
        }

        fun setTag(tag: String): Builder {
            this.tag = tag
            return this
        }

        fun getTokenid(): String? {
            return tokenid
        }

        fun setTokenid(tokenid: String): Builder {
            this.tokenid = tokenid
            return this
        }

        fun getUserid(): String? {
            return userid
        }

        fun setUserid(userid: String): Builder {
            this.userid = userid
            return this
        }

        /**
         * The helper keeps the values read here; later changes to this Builder do not reach it.
         */
        fun build(): RetrofitHelper {
            return RetrofitHelper(this)
        }

    }

    /**
     * 转换builder 并修改可以修改的部分参数
     */
    public fun newBuilder(): Builder {
        // The helper has no setters, so building from this copy is the way to get one with a
        // changed token or address.
        return Builder(this)
    }

    /**
     * 拼接 tokenId
     */
    private fun addTokenId(baseUrl: String, uripath: String): String {
        var end_url = baseUrl + uripath
        // 支持用户ID验证
        if (PublicStaticMethod.supportUserIdAuthentication() && !TextUtils.isEmpty(userid)) {
            end_url = end_url + "&userid=" + userid
        }
        if (!TextUtils.isEmpty(tokenid)) {
            end_url = end_url + "&tokenid=" + tokenid
        }
        return end_url
    }

    /**
     * 解析JSON字符串并转换为Map<String, String>
     */
    private fun parseJson(jsonString: String): Map<String, String> {
        // If the JSON is malformed the constructor throws before any key is read, and the catch
        // leaves the map empty.
        val map = HashMap<String, String>()
        try {
            val jsonObject = JSONObject(jsonString)
            val keys = jsonObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // Each value is stored in its string form in this map.
                val value = jsonObject.getString(key)
                map[key] = value
            }
        } catch (e: JSONException) {
        }
        return map
    }


    // 封装 GET 请求
    suspend fun <R : Any> get(url: String): Result<R> {
        // A new service is created on each call, and a Throwable from creating it or from the call
        // becomes a failure through ApiErrorMapper.
        return withContext(Dispatchers.IO) {
            try {
                Result.success(kcRetrofit.createService(HttpApi::class.java).get(url))
            } catch (e: Throwable) {
                Result.failure(ApiErrorMapper.toApiErrorException(e))
            }
        }
    }

    // 封装 POST 请求
    suspend fun <R> post(url: String): Result<R> {
        return withContext(Dispatchers.IO) {
            try {
                Result.success(kcRetrofit.createService(HttpApi::class.java).post(url))

            } catch (e: Throwable) {
                Result.failure(ApiErrorMapper.toApiErrorException(e))
            }
        }
    }

    // 以纯文本请求体发送 POST 请求
    suspend fun <R> post(url: String, bodyString: String): Result<R> {
        return withContext(Dispatchers.IO) {
            try {
                // The body is sent as text/plain, and the URL is not passed through addTokenId.
                val body = RequestBody.create(
                    MediaType.parse("text/plain"), bodyString
                )
                val response = kcRetrofit.createService(HttpApi::class.java).postBody<R>(url, body)
                Result.success(response)

            } catch (e: Throwable) {
                Result.failure(ApiErrorMapper.toApiErrorException(e))
            }
        }
    }

    // 以纯文本请求体和自定义请求头发送 POST 请求
    suspend fun <R> post(
        url: String, bodyString: String, headerMap: Map<String, String>
    ): Result<R> {
        return withContext(Dispatchers.IO) {
            try {
                val body = RequestBody.create(
                    MediaType.parse("text/plain"), bodyString
                )
                // headerMap is passed on unchanged next to the text/plain body.
                Result.success(
                    kcRetrofit.createService(HttpApi::class.java).postWithHeaders(
                        url, body, headerMap
                    )
                )
            } catch (e: Throwable) {
                Result.failure(ApiErrorMapper.toApiErrorException(e))
            }
        }
    }

    // 根据路由接口来请求 使用实体类
    // 只支持 POST 和 路由请求
    suspend fun <R> request(bean: Any): Result<R> {
        return withContext(Dispatchers.IO) {
            // The bean's runtime class chooses the branch, so a subclass counts only if it carries
            // the annotation itself or inherits it.
            val cls = bean.javaClass
            // Endpoint is checked first, so a bean carrying both annotations is always sent as a
            // JSON POST, never as a Route GET.
            return@withContext if (cls.isAnnotationPresent(Endpoint::class.java)) {
                val annotation = cls.getAnnotation(Endpoint::class.java)
                    ?: throw RuntimeException("Missing specified annotation on entity class.")
                // POST 接口请求
                val response = kcRetrofit.createService(HttpApi::class.java)
                // annotation.value is the path after the formatted base, and the user and token
                // pieces are added after it.
                val url = addTokenId(
                    baseUrl.format(address, port), annotation.value
                )

                // The whole bean becomes the JSON body, with Gson field names as keys; with a
                // default Gson, null fields are left out.
                val jsonObject = Gson().toJson(bean)
                val body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"), jsonObject
                )
                // Only the network call is inside try, so an error from Gson or URL building is
                // thrown to the caller rather than returned as a failure.
                try {
                    Result.success(response.postBody(url, body))
                } catch (e: Throwable) {
                    Result.failure(ApiErrorMapper.toApiErrorException(e))
                }
            } else if (cls.isAnnotationPresent(Route::class.java)) {
                val annotation = cls.getAnnotation(Route::class.java)
                    ?: throw RuntimeException("Missing specified annotation on entity class.")
                val response = kcRetrofit.createService(HttpApi::class.java)
                val url = addTokenId(
                    baseUrl.format(address, port), annotation.value
                )
                // Each top-level field becomes one query parameter through parseJson; nested
                // objects or arrays are sent as their JSON text.
                val jsonBean = Gson().toJson(bean)
                val queryParams = parseJson(jsonBean)

                try {
                    Result.success(
                        response.getWithQuery(
                            url, queryParams
                        )
                    )
                } catch (e: Throwable) {
                    Result.failure(ApiErrorMapper.toApiErrorException(e))
                }
            } else {
                // A bean with neither annotation ends the call with this exception and no Result.
                throw RuntimeException("Unsupported annotation on entity class.")
            }
        }
    }

    /**
     * These accessors return the values fixed at construction.
     */
    fun getAddress(): String? {
        return address
    }

    fun getKcRetrofit(): RetrofitClient {
        return kcRetrofit
    }

    fun getBaseUrl(): String {
        return baseUrl
    }

    fun getTokenid(): String? {
        return tokenid
    }

    fun getUserid(): String? {
        return userid
    }

    fun getPort(): String? {
        return port
    }

    fun getTag(): String? {
        return tag
    }

    fun getHandleLogout(): Boolean {
        return handleLogout
    }

    companion object {
        /**
         * 默认配置
         */
        @JvmStatic
        fun defaultBuilder(): Builder {
            // Reads SharedPreference each time it is called, so a Builder made later picks up the
            // stored scheme, domain and credentials of that moment.
            return Builder()
                .setHttps(SharedPreference.https())
                .setAddress(SharedPreference.getDomain())
                .setUserid(SharedPreference.getUserId()).setTokenid(SharedPreference.getTokenId())
        }

        // 获取默认配置，不包含 userId 和 tokenId
        @JvmStatic
        fun defaultBuilderWithoutUser(): Builder {
            // Without userid and tokenid, addTokenId appends nothing, so request() sends only the
            // annotation path on the base URL.
            return Builder().setHttps(SharedPreference.https())
                .setAddress(SharedPreference.getDomain())
        }

    }
}
