/*
 * Shows a server-timeout toast for any error code outside a fixed set of account, device and
 * session codes, and only when the network check passes.
 */
package com.lanmeto.anyshare.common;

import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.utils.NetWorkCheckUtils;
import com.lanmeto.libcommon.utils.ToastUtils;

public class ErrorHandler {
    public static void showError(int code){
        // Each listed account, device and session code falls through to the break and shows
        // nothing here.
        switch (code){
            case ErrorCodeConstants.DISABLED_OR_PAST_USER:
            case ErrorCodeConstants.DEVICE_IS_DISABLED:
            case ErrorCodeConstants.DEVICE_IS_ERASED:
            case ErrorCodeConstants.ACCOUNT_IP_LIMITED:
            case ErrorCodeConstants.INSUFFICIENT_SYSTEM_RESOURCES_TO_ACCESS:
            case ErrorCodeConstants.NET_CHANGE_PLEASE_RELOGIN:
            case ErrorCodeConstants.ADEVICE_ANDROID_IS_LIMITED:
            case ErrorCodeConstants.ACCOUNT_BINDED_WITH_OTHER_DEVICE:
            case ErrorCodeConstants.USER_IS_DISABLED:
            case ErrorCodeConstants.ADMIN_IDCARD_UNENABLE:
                break;
            default:
                // The timeout toast is gated on checkBeforeSendReq, so when that check fails no
                // message is shown at all.
                if (NetWorkCheckUtils.checkBeforeSendReq()){
                    ToastUtils.showMessage(R.string.login_config_server_timeout);
                }
                break;
        }
    }
}
