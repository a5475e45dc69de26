// Stand-in for the Tencent X5 web view (com.tencent.smtt): Android's WebView keeps cookies in sync itself, so syncing does nothing.
package com.tencent.smtt.sdk;

import android.content.Context;

public class CookieSyncManager {
    private static final CookieSyncManager INSTANCE = new CookieSyncManager();

    public static CookieSyncManager createInstance(Context context) {
        return INSTANCE;
    }

    public static CookieSyncManager getInstance() {
        return INSTANCE;
    }

    public void startSync() {
    }
}
