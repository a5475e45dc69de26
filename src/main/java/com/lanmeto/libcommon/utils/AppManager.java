/*
 * Keeps one process-wide stack of live activities so they can be counted and finished together.
 * Callers add each activity when it is created and remove it when it is destroyed. The finishing
 * methods loop over a copy, so the stack can change inside the loop without a
 * ConcurrentModificationException.
 */
package com.lanmeto.libcommon.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Activity栈管理：BaseActivity创建时加入、销毁时移除
 */
public class AppManager {
    private static final AppManager instance = new AppManager();
    private final Stack<Activity> activityStack = new Stack<>();

    private AppManager() {
    }

    public static AppManager getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    public int getActivityCount() {
        return activityStack.size();
    }

    /**
     * 结束除指定类以外的所有Activity
     */
    public void finishActivitysExceptAssign(List<Class> keepActivityList) {
        for (Activity activity : new ArrayList<>(activityStack)) {
            // Matching is by exact class, so a subclass of a kept class is still finished.
            if (!keepActivityList.contains(activity.getClass())) {
                activity.finish();
                activityStack.remove(activity);
            }
        }
    }

    public void finishAllActivity() {
        for (Activity activity : new ArrayList<>(activityStack)) {
            activity.finish();
        }
        // Clearing right away means the count drops to 0 before the finished activities are
        // actually destroyed.
        activityStack.clear();
    }

    /**
     * 退出应用程序：结束所有Activity并结束本进程
     */
    public void AppExit() {
        finishAllActivity();
        // The process is killed right after finish() is requested, so activity destroy callbacks
        // may not get to run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
