package com.lanmeto.libcommon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanmeto.libcommon.result.Results;

import org.greenrobot.eventbus.EventBus;

/**
 * 网络变化广播：通知AnyShareService重新检查服务器连接
 */
public class NetworkWatcherReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        EventBus.getDefault().post(new Results.ShowFlag(false));
    }
}
