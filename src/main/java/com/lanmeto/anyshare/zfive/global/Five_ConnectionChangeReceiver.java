/*
 * Relays every broadcast it receives to the default EventBus as an ErrorCodeEvents carrying 1000,
 * without inspecting the intent, so subscribers react to that event rather than to the broadcast.
 */
package com.lanmeto.anyshare.zfive.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanmeto.libcommon.global.ErrorCodeEvents;

import org.greenrobot.eventbus.EventBus;

public class Five_ConnectionChangeReceiver extends BroadcastReceiver {
    private Context context;

    public Five_ConnectionChangeReceiver(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        EventBus.getDefault().post(new ErrorCodeEvents(1000));
    }
}
