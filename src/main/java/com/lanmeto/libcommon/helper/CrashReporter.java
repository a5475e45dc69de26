/*
 * Static wrapper over Bugly's CrashReport that starts crash reporting and tags reports with a
 * scene and a user id. Both init methods pass the application context, the same app id and false
 * as the debug flag.
 */
package com.lanmeto.libcommon.helper;

import android.content.Context;
import android.support.annotation.NonNull;

import com.lanmeto.libcommon.base.BaseApplication;
import com.tencent.bugly.crashreport.CrashReport;

public class CrashReporter {
    private CrashReporter() {
    }

    public static void init() {
        CrashReport.initCrashReport(BaseApplication.getAppContext(), "YOUR_BUGLY_APP_ID", false);
    }

    public static void initWithContext(@NonNull Context context) {
        CrashReport.initCrashReport(context.getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    public static void setSceneTag(@NonNull Context context, int sceneTag) {
        CrashReport.setUserSceneTag(context, sceneTag);
    }

    public static void setUserId(String id) {
        CrashReport.setUserId(id);
    }

    /**
     * Sends an exception the app has already caught, so it is recorded without the app crashing.
     */
    public static void reportException(Throwable tr) {
        CrashReport.postCatchedException(tr);
    }
}
