package com.lanmeto.libcommon.zfive.base;

import android.app.Activity;

/**
 * BasePage under the name some of the v5 pages extend it by.
 */
public abstract class ActivityHelper extends BasePage {
    public ActivityHelper(Activity activity) {
        super(activity);
    }

    public ActivityHelper(Activity activity, Five_BaseFragment fragment) {
        super(activity, fragment);
    }
}
