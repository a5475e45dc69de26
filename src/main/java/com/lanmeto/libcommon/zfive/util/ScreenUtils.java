/*
 * Reads the display metrics of the given context's resources and returns the current width and
 * height in pixels.
 */
package com.lanmeto.libcommon.zfive.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {

    /**
     * 屏幕宽高（像素）：[0] 宽，[1] 高
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
