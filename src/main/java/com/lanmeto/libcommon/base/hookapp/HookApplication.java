/*
 * Application base that drives HookManager from the app lifecycle. Hooks are set up in
 * attachBaseContext, the earliest callback here, and each overridden lifecycle and memory callback
 * is forwarded to HookManager after the framework's own handling.
 */
package com.lanmeto.libcommon.base.hookapp;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

public abstract class HookApplication extends Application {

    /**
     * Subclasses install their hooks here with the given HookInstaller; it runs after
     * HookManager.init and before HookManager.startHooks.
     */
    public abstract void setupHooks(HookInstaller installer);

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // 初始化 HookManager，并由应用侧实现 setupHooks 方法安装 Hook
        HookManager.init(this);
        setupHooks(new HookInstaller());
        // Called only after setupHooks returns, so hooks installed there are in place first.
        HookManager.startHooks();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HookManager.onCreate();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        HookManager.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        HookManager.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        HookManager.onTrimMemory(level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        HookManager.onConfigurationChanged(newConfig);
    }
}
