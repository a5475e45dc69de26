/*
 * Runs work on Android's main thread through one static Handler bound to the main Looper.
 * runOnMainThread runs the task at once when the caller is already on that thread and posts it
 * otherwise, while the delayed variant always posts.
 */
package com.lanmeto.libcommon.thread;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

/**
 * 主线程工具类
 */
public class MainThread {

    /**
     * 主线程handler
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 执行在主线程
     *
     * @param runnable
     */
    public static void runOnMainThread(@NonNull Runnable runnable) {
        // Running inline keeps the task in order with the caller's own code, with no queue wait.
        if (isMainThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * Always queued, even from the main thread; the delay is in milliseconds.
     */
    public static void runOnMainThreadDelayed(@NonNull Runnable runnable, long delay) {
        mainHandler.postDelayed(runnable, delay);
    }

    /**
     * 是否是主线程
     *
     * @return
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * 工具类，不允许实例化
     */
    private MainThread() {

    }

}
