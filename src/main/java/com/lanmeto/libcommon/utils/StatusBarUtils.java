/*
 * Adjusts an activity window's status bar: its colour, whether its icons are dark, and whether
 * content is laid out beneath it. The two flag methods read the decor view's current system UI
 * flags and change only their own bits, so the calls can be combined. On a release older than a
 * feature needs, the call does nothing.
 */
package com.lanmeto.libcommon.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏颜色、亮色模式、透明
 */
public class StatusBarUtils {

    public static void setStatusBarColor(Activity activity, @ColorInt int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The window paints the status bar colour only while it draws the system bar
            // backgrounds.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * @param lightMode true 浅色状态栏(深色图标)
     */
    public static void setStatusBarLightMode(Activity activity, boolean lightMode) {
        // Dark status bar icons need API 23, which is why this check is stricter than the others.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            int flags = decorView.getSystemUiVisibility();
            if (lightMode) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                // Clearing just this bit leaves fullscreen layout flags set by
                // translucentStatusBar in place.
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }

    /**
     * 内容延伸到状态栏下，状态栏透明
     */
    public static void translucentStatusBar(Activity activity, boolean translucent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = activity.getWindow().getDecorView();
            int flags = decorView.getSystemUiVisibility();
            if (translucent) {
                flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                // Turning translucency off clears only the layout flags; the transparent colour
                // stays until setStatusBarColor is called again.
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else {
                flags &= ~(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
            decorView.setSystemUiVisibility(flags);
        }
    }
}
