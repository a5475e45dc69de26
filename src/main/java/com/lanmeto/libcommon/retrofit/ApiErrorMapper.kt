/*
 * Converts any Throwable from a request into an ApiErrorException. An existing ApiErrorException
 * passes through unchanged. An HTTP error is parsed from its error body and flagged for re-login.
 * Connection and unknown-host failures become no-network, and timeouts or any other error become
 * server-invalid. A final connectivity check, using the application context from KcRetrofitUtils,
 * replaces the result with no-network whenever the device is offline.
 */
package com.lanmeto.libcommon.retrofit

import com.lanmeto.libcommon.utils.NetworkUtils
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.HttpException

/**
 * 超时、连接错误、自定义异常等统一转换处理
 *
 */
object ApiErrorMapper {
fun toApiErrorException(e: Throwable): ApiErrorException {
    val exception: ApiErrorException
    if (e is ApiErrorException) { //自定义异常的处理
        exception = e
    } else {
        when (e) {
            is HttpException ->{ //请求错误的处理
                // Reading the body as a string consumes it. A missing response or error body gives
                // null, which is handed to fromJson as is.
                val errorBody = e.response()?.errorBody()?.string()
                exception = ApiErrorException.fromJson(errorBody)
                exception.error = e
                //判断是否是重新登录
                val reLogin: Boolean = exception.checkReLogin()
                //对重新登录的处理
                exception.mReLogin = reLogin
            }

            is ConnectException -> { //连接错误的处理
                exception = ApiErrorException.createNoNetwork()
            }
            is UnknownHostException -> {//没有网络或者网络异常
                exception = ApiErrorException.createNoNetwork()
            }
            is SocketTimeoutException -> {// 超时处理
                exception = ApiErrorException.createServerInvalid()
            }
            else -> {
                exception = ApiErrorException.createServerInvalid()
                exception.error = e
            }
        }
    }
    // This check runs after the mapping, so even a passed-through ApiErrorException is replaced
    // while the device is offline.
    return if (!NetworkUtils.isConnected(KcRetrofitUtils.getContext())) {
        ApiErrorException.createNoNetwork()
    } else exception
}
}
