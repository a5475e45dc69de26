/*
 * Carries a server error code and message as an exception. It can be built from a JSON error body
 * or from local fallbacks for an invalid server (-10000) or no network (-1001). fromJson reads
 * errcode and errmsg first and the optional causemsg and detail afterwards. checkReLogin sends a
 * local broadcast for the listed codes and reports whether it did.
 */
package com.lanmeto.libcommon.retrofit

import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import com.lanmeto.libcommon.R
import com.lanmeto.libcommon.global.ErrorCodeConstants
import com.lanmeto.libcommon.utils.ValuesUtil
import org.json.JSONObject

class ApiErrorException(var errorCode: Int, var errorMsg: String) : Exception(errorMsg) {
    var causeMsg: String? = null
    var detail: String? = null
    var mReLogin = false
    var error: Throwable? = null

    /**
     * Returns true only for the codes listed below, after sending a local broadcast that carries
     * the code under "errorcode". Any other code returns false and sends nothing.
     */
    fun checkReLogin(): Boolean {
        when (errorCode) {
            ErrorCodeConstants.DISABLED_OR_PAST_USER, ErrorCodeConstants.USER_IS_DISABLED, ErrorCodeConstants.DEVICE_IS_DISABLED, ErrorCodeConstants.DEVICE_IS_ERASED, ErrorCodeConstants.ACCOUNT_BINDED_WITH_OTHER_DEVICE, ErrorCodeConstants.ACCOUNT_IP_LIMITED, ErrorCodeConstants.ADEVICE_ANDROID_IS_LIMITED, ErrorCodeConstants.NET_CHANGE_PLEASE_RELOGIN, ErrorCodeConstants.ADMIN_IDCARD_UNENABLE, ErrorCodeConstants.INSUFFICIENT_SYSTEM_RESOURCES_TO_ACCESS -> {
                val intent = Intent("com.lanmeto.anyshare.remote_notice_action")
                intent.putExtra("errorcode", errorCode)
                LocalBroadcastManager.getInstance(KcRetrofitUtils.getContext()).sendBroadcast(intent)
                return true
            }
            else -> return false
        }
    }

    companion object {
        const val TAG = "ApiErrorException"

        /**
         * Null input or JSON that fails to parse gives the server-invalid error. A missing errcode
         * becomes 0 and a missing errmsg becomes an empty string, through optInt and optString.
         */
        fun fromJson(exceptionJson: String?): ApiErrorException {
            exceptionJson?.apply {
                val errorJson: JSONObject
                val error: ApiErrorException
                try {
                    errorJson = JSONObject(exceptionJson)
                    val errCode = errorJson.optInt("errcode")
                    val errMsg = errorJson.optString("errmsg")
                    error = ApiErrorException(errCode, errMsg)
                } catch (e: Exception) {
                    return createServerInvalid()
                }

                // The optional fields are read in a separate try, so a failure here still returns
                // the code and message already parsed.
                try {
                    error.causeMsg = errorJson.optString("causemsg")
                    val detailJson = errorJson.optJSONObject("detail")
                    // A missing or non-object detail is stored as an empty string rather than
                    // null.
                    error.detail = detailJson?.toString() ?: ""

                } catch (e: Exception) {
                }
                return error
            }
            return createServerInvalid()
        }

        fun createServerInvalid(): ApiErrorException {
            val msg = ValuesUtil.getString(R.string.login_config_server_notvalid)
            return ApiErrorException(-10000, msg)
        }

        fun createNoNetwork(): ApiErrorException {
            val msg = ValuesUtil.getString(R.string.login_config_nonetwork)
            return ApiErrorException(-1001, msg)
        }


    }
}
