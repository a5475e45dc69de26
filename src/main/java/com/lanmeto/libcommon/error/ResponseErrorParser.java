/*
 * Converts a raw error response body and its context into a FileInfo that carries a message and a
 * numeric code. A null body or unparsable JSON becomes either -1001 (no network) or -10000 (server
 * unreachable), depending on a live network check. Valid JSON copies errmsg, errcode, causemsg and
 * an optional file size limit into the FileInfo. Certain account and device codes also send a
 * local broadcast so the app can react.
 */
package com.lanmeto.libcommon.error;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lanmeto.libcommon.R;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;
import com.lanmeto.libcommon.zfive.util.DeviceUtils;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseErrorParser {
    /**
     * Created on the first getInstance call; the parser keeps no state between calls.
     */
    public static ResponseErrorParser instance;

    public static ResponseErrorParser getInstance() {
        if (instance == null) {
            instance = new ResponseErrorParser();
        }
        return instance;
    }

    /**
     * 解析错误请求的错误
     */
    public FileInfo parseError(
            String response,
            Throwable error,
            Context context) {
        // FileInfo fields are reused here: name holds the message, kind the code, path the cause
        // text, and size the file size limit.
        FileInfo fileInfo = new FileInfo();
        // A null body means the request produced no response, so the network check decides the
        // code.
        if (response == null) {
            if (!DeviceUtils.isNetworkAvailable(context)) {
                fileInfo.name = ResourceUtil.getString(R.string.login_config_nonetwork, context);
                fileInfo.kind = -1001;
            } else {
                fileInfo.kind = -10000;
                fileInfo.name = ResourceUtil.getString(R.string.login_config_server_timeout, context);
            }
            return fileInfo;
        }
        try {
            JSONObject json = new JSONObject(response);
            // getString and getInt throw when errmsg or errcode is missing, which falls
            // into the catch below; a missing causemsg gives an empty string.
            String errmsg = json.getString("errmsg");
            int errcode = json.getInt("errcode");
            String causemsg = json.optString("causemsg");
            fileInfo.name = errmsg;
            //-1001 无网络 ，-10000服务器错误

            fileInfo.kind = errcode;
            fileInfo.path = causemsg;
            // The detail object is optional, and only its file_limit_size is read; a non-numeric
            // value throws and falls into the catch.
            if (json.optJSONObject("detail") != null) {
                JSONObject detailJson = json.getJSONObject("detail");
                if (detailJson.has("file_limit_size")) {
                    fileInfo.size = detailJson.getLong("file_limit_size");
                }
            }
            // Code 500001 keeps kind 500001 but replaces the server message with a localized one.
            if (errcode == 500001) {
                fileInfo.name = ResourceUtil.getString(R.string.login_config_server_notvalid, context);
            }
            // These codes are broadcast through LocalBroadcastManager with the code as the
            // errorcode extra. Unlike ApiException.remoteNoticeAction, this list has no
            // USER_IS_DISABLED.
            if (errcode == ErrorCodeConstants.DEVICE_IS_DISABLED || errcode == ErrorCodeConstants.DEVICE_IS_ERASED
                    || errcode == ErrorCodeConstants.DISABLED_OR_PAST_USER
                    || errcode == ErrorCodeConstants.ACCOUNT_IP_LIMITED || errcode == ErrorCodeConstants.ACCOUNT_BINDED_WITH_OTHER_DEVICE
                    || errcode == ErrorCodeConstants.ADEVICE_ANDROID_IS_LIMITED || errcode == ErrorCodeConstants.NET_CHANGE_PLEASE_RELOGIN
                    || errcode == ErrorCodeConstants.INSUFFICIENT_SYSTEM_RESOURCES_TO_ACCESS || errcode == ErrorCodeConstants.ADMIN_IDCARD_UNENABLE) {
                Intent token = new Intent("com.lanmeto.anyshare.remote_notice_action");
                token.putExtra("errorcode", errcode);
                LocalBroadcastManager.getInstance(context).sendBroadcast(token);
            }
        } catch (JSONException e) {
            // Malformed JSON is treated like a missing body. name and kind are overwritten, but a
            // path already copied from causemsg keeps its value.
            if (!DeviceUtils.isNetworkAvailable(context)) {
                fileInfo.name = ResourceUtil.getString(R.string.login_config_nonetwork, context);
                fileInfo.kind = -1001;
            } else {
                fileInfo.kind = -10000;
                fileInfo.name = ResourceUtil.getString(R.string.login_config_server_timeout, context);
            }
        }

        return fileInfo;
    }
}
