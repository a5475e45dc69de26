// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): tells the package name of the running app.
package com.tencent.mm.sdk.platformtools;

import android.app.Application;

public class MMApplicationContext {
    /** The app runs in the process named after its package. */
    public static String getPackageName() {
        return Application.getProcessName();
    }
}
