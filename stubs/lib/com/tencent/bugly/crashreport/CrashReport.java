// Stand-in for Tencent Bugly crash reporting (the served AAR has an empty classes.jar): reports nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean debug) {
    }

    public static void setUserSceneTag(Context context, int tag) {
    }

    public static void setUserId(String userId) {
    }

    public static void postCatchedException(Throwable throwable) {
    }
}
