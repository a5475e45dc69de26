/*
 * Uses system-wide display metrics, not those of any activity or window.
 */
package com.lanmeto.libcommon.utils;

import android.content.res.Resources;

/**
 * 尺寸换算
 */
public class SizeUtils {

    public static int dp2px(float dp) {
        // Adding 0.5 rounds to nearest: 10 dp at density 2.75 is 27.5, which becomes 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 屏幕宽高（像素）：{宽, 高}
     */
    public static int[] getScreenPx() {
        android.util.DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
