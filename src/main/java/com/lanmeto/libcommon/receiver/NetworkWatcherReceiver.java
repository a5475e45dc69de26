/*
 * Reacts to each broadcast by posting two EventBus events in order: Results.ShowFlag(false), then
 * a ConnectState. Wi‑Fi is checked before any active network, so a device with both Wi‑Fi and
 * mobile data reports 2.
 */
package com.lanmeto.libcommon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanmeto.libcommon.result.Results;
import com.lanmeto.libcommon.service.AnyShareService;
import com.lanmeto.libcommon.utils.NetworkUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 网络变化广播：通知AnyShareService重新检查服务器连接
 */
public class NetworkWatcherReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        EventBus.getDefault().post(new Results.ShowFlag(false));
        // 0 无网络，1 移动网络，2 WiFi：传输任务随之暂停或继续
        EventBus.getDefault().post(new AnyShareService.ConnectState(NetworkUtils.isWifiConnected(context) ? 2 : NetworkUtils.isConnected(context) ? 1 : 0));
    }
}
