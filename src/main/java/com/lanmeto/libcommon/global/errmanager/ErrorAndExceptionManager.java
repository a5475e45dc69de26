/*
 * Turns a failed network request into an ErrorInfo holding a code and a user-facing message, and
 * broadcasts selected server error codes to the rest of the app. When there is no error body, or
 * the body lacks errmsg or errcode, it checks the current connection and returns either a
 * no-network result with code -1001 or a server-timeout result with code -10000. One shared
 * instance comes from getInstance.
 */
package com.lanmeto.libcommon.global.errmanager;

import android.content.Context;
import android.content.Intent;

import com.lanmeto.libcommon.R;
import com.lanmeto.libcommon.bean.error.ErrorInfo;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.utils.SystemUtil;
import com.lanmeto.libcommon.utils.ValuesUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统一处理联网状态(ok 或者fail)  和 解析错误码错误信息
 */
public class ErrorAndExceptionManager {

    /**
     * Created on the first getInstance call and reused afterwards; the class keeps no other
     * fields.
     */
    public static ErrorAndExceptionManager errAndEcpManager = null;

    public static ErrorAndExceptionManager getInstance() {
        if (errAndEcpManager == null) {
            errAndEcpManager = new ErrorAndExceptionManager();
        }
        return errAndEcpManager;
    }


    /**
     * 请求的网络错误统一处理 解析错误信息，针对不同的错误码 处理不同的提示
     *
     * @param errorJson
     * @param ex
     * @param context
     */
    public ErrorInfo analsyzeError(String errorJson, Throwable ex, Context context) {
        ErrorInfo errorInfo = new ErrorInfo();

        // A null body gives nothing to parse, so the connection check alone decides the code and
        // message.
        if (errorJson == null) {
            if (!SystemUtil.hasInternetConnected()) {
                errorInfo.msg = ValuesUtil.getString(R.string.login_config_nonetwork);
                errorInfo.code = -1001;
            } else {
                errorInfo.code = -10000;
                errorInfo.msg = ValuesUtil.getString(R.string.login_config_server_timeout);
            }


            return errorInfo;
        }
        /**
         * json接解析错误json
         */
        String errMsg = "";
        int errCode = 0;
        String causeMsg = "";
        try {
            // errmsg and errcode are required. If either is missing, the getters throw before
            // anything is copied into errorInfo, and the fallback below applies.
            JSONObject errObj = new JSONObject(errorJson);
            errMsg = errObj.getString("errmsg");
            errCode = errObj.getInt("errcode");
            // causemsg is optional, and optString yields an empty string when it is absent, so
            // causeMsg is not left null on this path.
            causeMsg = errObj.optString("causemsg");
            errorInfo.msg = errMsg;
            errorInfo.code = errCode;
            errorInfo.causeMsg = causeMsg;

            // optJSONObject returns null both when detail is missing and when it is not an object,
            // leaving fileLimitSize at its default. A file_limit_size that getLong cannot convert
            // throws and lands in the catch below.
            if (errObj.optJSONObject("detail") != null) {
                JSONObject detailObj = errObj.getJSONObject("detail");
                if (detailObj.has("file_limit_size")) {
                    errorInfo.fileLimitSize = detailObj.getLong("file_limit_size");
                }
            }

            //token 无效，替换提示信息
            if (errCode == 500001) {
                // Only the message is replaced; code stays 500001 so callers can still test for
                // it.
                errorInfo.msg = ValuesUtil.getString(R.string.login_config_server_notvalid);
            }
            /**
             * 针对认证相关错误码发送远程通知广播
             */
            if (errCode == ErrorCodeConstants.DEVICE_IS_DISABLED || errCode == ErrorCodeConstants.DEVICE_IS_ERASED || errCode == ErrorCodeConstants.DISABLED_OR_PAST_USER || errCode == ErrorCodeConstants.ACCOUNT_IP_LIMITED || errCode == ErrorCodeConstants.ACCOUNT_BINDED_WITH_OTHER_DEVICE || errCode == ErrorCodeConstants.ADEVICE_ANDROID_IS_LIMITED || errCode == ErrorCodeConstants.NET_CHANGE_PLEASE_RELOGIN || errCode == ErrorCodeConstants.INSUFFICIENT_SYSTEM_RESOURCES_TO_ACCESS || errCode == ErrorCodeConstants.USER_IS_DISABLED || errCode == ErrorCodeConstants.ADMIN_IDCARD_UNENABLE) {
                Intent intent = new Intent("com.lanmeto.anyshare.remote_notice_action");
                intent.putExtra("errorcode",errCode);
                // The broadcast does not alter errorInfo. context is dereferenced only here, so it
                // must be non-null whenever the body carries one of these codes.
                context.sendBroadcast(intent);
            }



        } catch (JSONException e) {
            // Reached for unparseable JSON or missing required keys, giving the same two outcomes
            // as the null-body branch.
            if (!SystemUtil.hasInternetConnected()) {
                errorInfo.msg = ValuesUtil.getString(R.string.login_config_nonetwork);
                errorInfo.code = -1001;
            } else {
                errorInfo.code = -10000;
                errorInfo.msg = ValuesUtil.getString(R.string.login_config_server_timeout);
            }

        }
        return errorInfo;
    }


}
