/*
 * Lazily built singleton that owns one background HandlerThread named work_thread. The holder
 * class creates it on the first getInstance, and post queues runnables that run one at a time in
 * order.
 */
package com.lanmeto.libcommon.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;

/**
 * WorkThread
 */
public class WorkThread {

    /**
     * HandleThread
     */
    private HandlerThread thread = new HandlerThread("work_thread");

    /**
     * 用于执行在子线程的Handle
     */
    private Handler handler;

    /**
     * 获取实例方法
     *
     * @return
     */
    public static WorkThread getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 单例对象
     */
    private static class SingletonHolder {
        private static final WorkThread INSTANCE = new WorkThread();
    }

    /**
     * 实例化此对象，需要实例化HandlerThread
     */
    private WorkThread() {
        // getLooper blocks until the started thread has prepared its Looper, so start must come
        // first.
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * 执行在子线程
     *
     * @param runnable
     */
    public void post(@NonNull Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * 退出线程
     */
    public void quit() {
        // quit drops queued work and stops the looper; later posts are not run, and no new thread
        // is started.
        thread.quit();
    }

}
