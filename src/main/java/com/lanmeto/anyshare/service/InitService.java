/*
 * Runs start-up work on an IntentService worker thread: startInitService sends an intent tagged
 * with INIT_ACTION, and onHandleIntent acts only on that tag. Crash reporting is set up only when
 * the stored "agree_private" flag is true, so no setup happens before the user has agreed.
 */
package com.lanmeto.anyshare.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.lanmeto.libcommon.helper.CrashReporter;
import com.lanmeto.libcommon.utils.LogUtils;
import com.lanmeto.libcommon.utils.SharedPreference;

public class InitService extends IntentService {
    private static final String INIT_ACTION = "initApplication";
    public InitService() {
        // Names the IntentService worker thread; this name need not match the class name.
        super("InitializeService");
    }
    public static void startInitService(Context context) {
        Intent intent = new Intent(context, InitService.class);
        intent.setAction(INIT_ACTION);
        context.startService(intent);
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (INIT_ACTION.equals(action)) {
                initializeIfAgreed();
            }
        }
    }
    private void initializeIfAgreed() {
        LogUtils.d(InitService.class.getSimpleName(), "=== 初始化");
        // The default is false, so a device with no stored answer skips initialization entirely.
        boolean get_agree = SharedPreference.getBoolean("agree_private",false);
        if (get_agree) {
            initializeApplication();
        }

    }

    public void initializeApplication() {
        CrashReporter.init();
    }
}
