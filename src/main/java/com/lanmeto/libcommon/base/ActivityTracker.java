/*
 * Holds a weak reference to one activity in a lazily created singleton. Only code in this package
 * can set it, through the setter, and anyone can read it; once the activity is collected,
 * getCurrentActivity returns null.
 */
package com.lanmeto.libcommon.base;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class ActivityTracker {

    private WeakReference<Activity> currentActivity;

    private ActivityTracker() {
    }

    private static volatile ActivityTracker instance;

    public static ActivityTracker getInstance() {
        // Double-checked locking: volatile plus the second null check inside the lock keeps two
        // threads from creating two instances.
        if (instance == null) {
            synchronized (ActivityTracker.class) {
                if (instance == null) {
                    instance = new ActivityTracker();
                }
            }
        }

        return instance;
    }


    public Activity getCurrentActivity() {

        return currentActivity != null ? currentActivity.get() : null;
    }

    void setCurrentActivity(Activity activity) {
        if (currentActivity != null && currentActivity.get() != null) {
            currentActivity.clear();
        }
        currentActivity = new WeakReference<>(activity);
    }

}
