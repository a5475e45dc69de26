/*
 * Hands an Application to HookManager.install; HookApplication passes one to setupHooks.
 */
package com.lanmeto.libcommon.base.hookapp;

import android.app.Application;

public class HookInstaller {

    public void installInto(Application app) {
        HookManager.install(app);
    }
}
