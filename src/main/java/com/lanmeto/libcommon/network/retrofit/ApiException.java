/*
 * Turns both server error JSON and transport failures into one exception type that carries a code,
 * a message, a cause and a detail. Code -1001 means no network, -10000 means the server is
 * unreachable or the response is invalid, and any other code comes from the server's errcode.
 * handleException is the entry point that ApiObserver and ErrorTransformer use, and
 * createApiException parses response bodies. remoteNoticeAction broadcasts the codes that need a
 * new login and records the result in mReLogin.
 */
package com.lanmeto.libcommon.network.retrofit;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.lanmeto.libcommon.R;
import com.lanmeto.libcommon.base.BaseApplication;
import com.lanmeto.libcommon.core.RxRetrofit;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.utils.NetworkUtils;
import com.lanmeto.libcommon.utils.SystemUtil;
import com.lanmeto.libcommon.utils.ValuesUtil;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

/**
 * 服务器与客户端定义错误码 业务异常.
 */

public class ApiException extends Exception {

    /**
     * 服务器与客户端定义的错误码
     */
    public int errorCode;
    /**
     * 错误提示信息
     */
    public String errorMsg;
    /**
     * 错误详情
     */
    public String detail;


    /**
     * Taken from causemsg; it is an empty string when the field is absent, because optString
     * defaults to "".
     */
    public String causeMsg;

    /***错误
     *
     */
    public Throwable throwable = null;


    /**
     * 标记错误是否需要重新登录
     */
    public boolean mReLogin = false;


    public ApiException() {
    }

    /**
     * Only the cause is set, so errorCode stays 0 and errorMsg stays null.
     */
    public ApiException(Throwable throwable) {
        this.throwable = throwable;
    }

    public ApiException(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public ApiException(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public ApiException(int errorCode, String errorMsg, String causeMsg) {
        this(errorCode, errorMsg);
        this.causeMsg = causeMsg;
    }

    public ApiException(int errorCode, String errorMsg, String causeMsg, String detail) {
        this(errorCode, errorMsg, causeMsg);
        this.detail = detail;
    }

    @Nullable
    public static ApiException createApiException(String json) {
        // Null or empty text gives null, not an exception with code 0.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        JSONObject jsonObject = null;
        // Invalid JSON leaves jsonObject null, so the overload below returns null.
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            //ignore
        }
        return createApiException(jsonObject);
    }

    @Nullable
    public static ApiException createApiException(JSONObject json) {
        if (json == null) {
            return null;
        }
        // A missing errcode gives 0, which ErrorCheckFunction and handleException both treat as no
        // error.
        int errorCode = json.optInt("errcode");
        String errorMsg = json.optString("errmsg");
        String causeMsg = json.optString("causemsg");
        String detailMsg = "";
        // detail is kept as JSON text only when it is an object; any other value, such as a
        // string, gives "".
        if (json.has("detail")) {
            JSONObject detailJson = json.optJSONObject("detail");
            detailMsg = (detailJson != null) ? detailJson.toString() : "";
        }
        return new ApiException(errorCode, errorMsg, causeMsg, detailMsg);
    }


    @NonNull
    public static ApiException handleException(Throwable throwable) {
        // An existing ApiException is returned unchanged, so one already built by
        // ErrorCheckFunction is not broadcast a second time.
        if (throwable instanceof ApiException) {
            return (ApiException) throwable;
        } else if (throwable instanceof HttpException) {
            // This is the default for HTTP errors. It is replaced by the exception parsed from the
            // error body whenever that body has a nonzero errcode.
            ApiException exception = new ApiException(-10000, getString(R.string.login_config_server_notvalid));
            ResponseBody errorBody = ((HttpException) throwable).response().errorBody();
            if (errorBody != null) {
                ApiException error = null;
                try {
                    error = ApiException.createApiException(errorBody.string());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (error != null && error.errorCode != 0) {
                    exception = error;
                }
            }
            // The original throwable and the re-login flag are set on whichever exception was
            // chosen, and remoteNoticeAction may broadcast.
            exception.throwable = throwable;
            exception.mReLogin = exception.remoteNoticeAction();
            return exception;
        }
        // For connect or DNS failures, a live connectivity check separates "no network" (-1001)
        // from "server unreachable" (-10000).
        if (throwable instanceof ConnectException || throwable instanceof UnknownHostException) {
            boolean hasConnected = SystemUtil.hasInternetConnected();//检查是否有网络连接
            //检测network
            if (hasConnected) {
                // true 有网络连接，可能是服务器没链接上
                return new ApiException(-10000, getString(R.string.login_config_server_notvalid));
            } else {
                //flase 没网络链接
                return new ApiException(-1001, getString(R.string.login_config_nonetwork));
            }
        }
        // A timeout is always reported as a server error, with no network check.
        if (throwable instanceof SocketTimeoutException) {
            return new ApiException(-10000, getString(R.string.login_config_server_notvalid));
        }
        // Any other throwable is classified by NetworkUtils. Only the server-error branch keeps
        // the original throwable.
        if (NetworkUtils.isConnected(BaseApplication.getAppContext())) {
            ApiException exception = new ApiException(-10000, getString(R.string.login_config_server_notvalid));
            exception.throwable = throwable;
            return exception;
        } else {
            return new ApiException(-1001, getString(R.string.login_config_nonetwork));
        }

    }


    public boolean noNetwork() {
        return errorCode == -1001;
    }


    public boolean noServer() {
        return errorCode == -10000;
    }

    /**
     * Sends a broadcast as a side effect, so each call for a listed code sends one more broadcast.
     * The return value tells whether a new login is needed.
     */
    public boolean remoteNoticeAction() {
        // 这些错误码需要广播通知重新登录
        if (errorCode == ErrorCodeConstants.DEVICE_IS_DISABLED
                || errorCode == ErrorCodeConstants.DEVICE_IS_ERASED
                || errorCode == ErrorCodeConstants.DISABLED_OR_PAST_USER
                || errorCode == ErrorCodeConstants.ACCOUNT_IP_LIMITED
                || errorCode == ErrorCodeConstants.ACCOUNT_BINDED_WITH_OTHER_DEVICE
                || errorCode == ErrorCodeConstants.ADEVICE_ANDROID_IS_LIMITED
                || errorCode == ErrorCodeConstants.NET_CHANGE_PLEASE_RELOGIN
                || errorCode == ErrorCodeConstants.INSUFFICIENT_SYSTEM_RESOURCES_TO_ACCESS
                || errorCode == ErrorCodeConstants.USER_IS_DISABLED
                || errorCode == ErrorCodeConstants.ADMIN_IDCARD_UNENABLE) {
            Intent token = new Intent("com.lanmeto.anyshare.remote_notice_action");
            token.putExtra("errorcode", errorCode);
            LocalBroadcastManager.getInstance(RxRetrofit.getContext()).sendBroadcast(token);
            return true;
        }
        return false;
    }


    /**
     * Resolves a string resource through ValuesUtil, without needing a Context.
     */
    public static String getString(@StringRes int strID) {
        return ValuesUtil.getString(strID);
    }
}
