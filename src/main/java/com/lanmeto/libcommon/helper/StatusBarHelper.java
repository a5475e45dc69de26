/*
 * Static shortcuts that pass an activity to StatusBarUtils to switch the status bar between light
 * and dark content mode, make it translucent, or set its color.
 */
package com.lanmeto.libcommon.helper;

import android.app.Activity;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

import com.lanmeto.libcommon.utils.StatusBarUtils;

public class StatusBarHelper {
    private StatusBarHelper() {
    }

    /**
     * Passes false for light mode, where setLightStatusBar passes true.
     */
    public static void setDarkStatusBar(@NonNull Activity activity) {
        StatusBarUtils.setStatusBarLightMode(activity, false);
    }

    public static void setLightStatusBar(@NonNull Activity activity) {
        StatusBarUtils.setStatusBarLightMode(activity, true);
    }

    public static void makeStatusBarTranslucent(@NonNull Activity activity) {
        StatusBarUtils.translucentStatusBar(activity, true);
    }

    public static void setStatusBarColor(@NonNull Activity activity, @ColorInt int color) {
        StatusBarUtils.setStatusBarColor(activity, color);
    }

    /**
     * Makes the same StatusBarUtils call as setStatusBarColor.
     */
    public static void applyStatusBarColor(@NonNull Activity activity, @ColorInt int color) {
        StatusBarUtils.setStatusBarColor(activity, color);
    }
}
