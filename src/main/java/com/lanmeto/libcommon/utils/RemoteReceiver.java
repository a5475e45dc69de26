/*
 * Registers itself with the app's LocalBroadcastManager as soon as it is constructed, for
 * ACTION_REMOTE_NOTICE only. Each such broadcast becomes an ErrorCodeEvents posted on the default
 * EventBus. The owner must call unregisterNetReceiver when done, since the manager holds this
 * receiver until then.
 */
package com.lanmeto.libcommon.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.lanmeto.libcommon.global.ErrorCodeEvents;

import org.greenrobot.eventbus.EventBus;

/**
 * 接收服务器错误码的本地广播(remote_notice_action)，以ErrorCodeEvents转发给ErrorCodeService
 */
public class RemoteReceiver extends BroadcastReceiver {
    public static final String ACTION_REMOTE_NOTICE = "com.lanmeto.anyshare.remote_notice_action";
    /**
     * Kept only so the same LocalBroadcastManager can be reached to unregister.
     */
    private Context context;

    public RemoteReceiver(Context context) {
        this.context = context;
        LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(ACTION_REMOTE_NOTICE));
    }

    public void unregisterNetReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without an errorcode extra posts code 0.
        EventBus.getDefault().post(new ErrorCodeEvents(intent.getIntExtra("errorcode", 0)));
    }
}
