/*
 * Forwards info and debug messages to android.util.Log only while mDebuggable is true.
 */
package com.lanmeto.libcommon.utils;

import android.util.Log;

public class LogUtils {
    private static boolean mDebuggable;

    public static void i(String tag, String msg) {
        if (mDebuggable) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (mDebuggable) {
            Log.d(tag, msg);
        }
    }
}
