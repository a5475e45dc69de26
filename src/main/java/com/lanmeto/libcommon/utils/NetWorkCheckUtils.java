/*
 * Gates network use on device connectivity from SystemUtil and the shared
 * ServerStatus.isConService flag. The two checkBeforeSendReq methods test these in order and
 * report the first failure, one through a toast and the other through an OnCheckBad callback. When
 * only the service check fails, they also post ShowFlag(false) on the default EventBus. The other
 * two methods accept Wi-Fi, or a mobile connection when Wi-Fi-only mode is off.
 */
package com.lanmeto.libcommon.utils;

import com.lanmeto.libcommon.R;
import com.lanmeto.libcommon.result.Results;
import com.lanmeto.libcommon.helper.WifiSetupDao;
import com.lanmeto.libcommon.global.ServerStatus;

import org.greenrobot.eventbus.EventBus;

public class NetWorkCheckUtils {
    public static boolean checkNetWork() {
        if(!SystemUtil.hasInternetConnected() || !ServerStatus.isConService) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean checkBackupWifiAndMobnetByWifiOnly(boolean isOnlyWifi) {
        // Wi-Fi always passes, and mobile data passes only when isOnlyWifi is false.
        if(SystemUtil.isWifiConnected() || (SystemUtil.isMobileConnected() && !isOnlyWifi)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean checkWifiAndMobnetByWifiOnly() {
        // Here the Wi-Fi-only setting comes from WifiSetupDao for the stored user id, and mobile
        // passes only when isWifiUnset returns false.
        if(SystemUtil.isWifiConnected() || (SystemUtil.isMobileConnected()
                && !new WifiSetupDao().isWifiUnset(SharedPreference.getUserId()))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 发送请求之前检查网络状态
     * @return true - 网络状态良好
     *      	false - 网络不好
     */
    public static boolean checkBeforeSendReq() {
        if (!SystemUtil.hasInternetConnected()) {
            ToastUtils.showMessage(R.string.toast_check_net_first);
            return false;
        }
        //启动服务判断
        else if(!ServerStatus.isConService) {
            // Posts ShowFlag(false) on the default EventBus before the toast.
            EventBus.getDefault().post(new Results.ShowFlag(false));
            ToastUtils.showMessage(R.string.login_config_server_notvalid);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 发送请求之前检查网络状态
     * @param onCheckBad 网络状态不好时的回调接口
     */
    public static boolean checkBeforeSendReq(final OnCheckBad onCheckBad) {
        if (!SystemUtil.hasInternetConnected()) {
            onCheckBad.onNetDisconnect();
            return false;
        }
        else if(!ServerStatus.isConService) {
            EventBus.getDefault().post(new Results.ShowFlag(false));
            onCheckBad.onConServiceDisconnect();
            return false;
        } else {
            return true;
        }
    }

    /**
     * On a failed check the caller gets exactly one of these two calls, and on success it gets
     * neither.
     */
    public interface OnCheckBad {
        void onNetDisconnect();
        void onConServiceDisconnect();
    }
}
