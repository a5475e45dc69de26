/*
 * Builds view backgrounds in code: a solid shape with rounded corners and a one-pixel outline, and
 * a selector that switches between pressed and normal drawables. It also reports how many bytes a
 * bitmap drawable's pixels take.
 */
package com.lanmeto.libcommon.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;

public class DrawableUtils {
    /**
     * radius is in pixels; setColor gives a solid fill, so the linear gradient type has no visible
     * effect.
     */
    public static GradientDrawable createDrawable(int color, int strokeColor, int radius) {
        GradientDrawable gd = new GradientDrawable();// 创建drawable
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gd.setColor(color);
        gd.setStroke(1, strokeColor);
        gd.setCornerRadius(radius);
        return gd;
    }

    public static StateListDrawable createSelector(Drawable drawableNormal, Drawable drawaleSelect) {
        StateListDrawable bg = new StateListDrawable();
        Drawable normal = drawableNormal;
        Drawable selected = drawaleSelect;
        // StateListDrawable uses the first state set that matches, so the pressed entry must come
        // before the enabled-only one; the final empty set catches disabled views.
        bg.addState(new int[]{
                android.R.attr.state_pressed,
                android.R.attr.state_enabled}, selected);
        bg.addState(new int[]{android.R.attr.state_enabled}, normal);
        bg.addState(new int[]{}, normal);
        return bg;
    }

    /**
     * 获取图片占用内存大小
     *
     * @param d BitmapDrawable
     * @return 图片占用内存大小
     */
    @SuppressLint("NewApi")
    public static int getDrawableSize(Drawable d) {
        int size;
        if (null == d){
            return 0;
        }
        // Only BitmapDrawable is handled; any other Drawable fails this cast with
        // ClassCastException.
        Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
        // getByteCount exists from API 12; older devices multiply row bytes by height, e.g. a
        // 100x50 ARGB_8888 bitmap gives 400 * 50 = 20000 bytes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            size = bitmap.getByteCount();
        } else {
            size = bitmap.getRowBytes() * bitmap.getHeight();
        }
        return size;
    }
}
