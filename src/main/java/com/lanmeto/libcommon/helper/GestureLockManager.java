/*
 * Decides when to put the gesture lock screen in front of the app. checkScreenState records
 * whether the app is in the background and whether the screen is off, and opens the verify screen
 * at once when the screen is off and the lock is on. recordStopTime saves the stop time, and
 * checkLockOnResume opens the screen only if the lock is on, not suppressed, the app was in the
 * background and enough time has passed. The verify route depends on SystemUtil.isFiveVersion().
 */
package com.lanmeto.libcommon.helper;

import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.SystemUtil;

import java.util.Calendar;

public class GestureLockManager {
    public boolean appBackground;
    public boolean screenOff;
    public boolean lockShown;
    private boolean suppressed;

    private GestureLockManager() {
    }

    public static GestureLockManager create() {
        return new GestureLockManager();
    }

    private void openGestureVerify() {
        // FLAG_ACTIVITY_NEW_TASK is needed because navigation() without a context starts the
        // activity from the application context.
        if (SystemUtil.isFiveVersion()){
            ARouter.getInstance().build("/zfive/gesture/Five_GestureVerifyActivity")
                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .navigation();
        }else {
            ARouter.getInstance().build("/personal/gesture/GestureVerifyActivity").withFlags(Intent.FLAG_ACTIVITY_NEW_TASK).navigation();
        }

    }

    public void setSuppressed(boolean was) {
        suppressed = was;
    }

    public void checkLockOnResume() {
        // Reset on every call, so lockShown reflects only this resume.
        lockShown = false;
        // Both times come from getTimeInMillis, so 3600 is milliseconds; e.g. a stop at 10,000 and
        // a resume at 14,000 gives 4,000, which locks.
        if (SharedPreference.getLock()
                && !suppressed
                && appBackground
                && (Calendar.getInstance().getTimeInMillis() - SharedPreference.getAppStopTime()) > 3600) {
            // Cleared so a second resume without a new checkScreenState does not open the lock
            // again.
            appBackground = false;
            lockShown = true;
            openGestureVerify();
        }

    }

    public void checkScreenState() {
        appBackground = false;
        screenOff = false;
        if (SystemUtil.isAppBackground()) appBackground = true;

        if (!SystemUtil.isScreenOn()) screenOff = true;

        if (screenOff && SharedPreference.getLock()) {
            openGestureVerify();
        }
    }

    public void recordStopTime() {
        SharedPreference.setAppStopTime(Calendar.getInstance().getTimeInMillis());
    }
}
