package com.lanmeto.anyshare.common;

import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.utils.NetWorkCheckUtils;
import com.lanmeto.libcommon.utils.ToastUtils;

public class ErrorHandler {
    /**
     * The listed codes show nothing here. Any other code shows the server-timeout toast, and only
     * when the network check passes.
     */
    public static void showError(int code){
        switch (code){
            case 401001:
            case 401009:
            case 401010:
            case 401031:
            case 404027:
            case 401036:
            case 401033:
            case 401011:
            case 401004:
            case 401051:
                break;
            default:
                if (NetWorkCheckUtils.checkBeforeSendReq()){
                    ToastUtils.showMessage(R.string.login_config_server_timeout);
                }
                break;
        }
    }
}
