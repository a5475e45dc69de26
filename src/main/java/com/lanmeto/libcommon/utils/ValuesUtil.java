/*
 * Static shortcuts for resource lookups (strings, formatted strings, string arrays, colours,
 * dimensions and drawables), plus three getAppendString overloads that join pieces of text in the
 * order given.
 */
package com.lanmeto.libcommon.utils;

import android.graphics.drawable.Drawable;
import android.support.annotation.ArrayRes;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;

import com.lanmeto.libcommon.base.BaseApplication;

/**
 * Resource shortcuts that go through the application context from BaseApplication.getAppContext(), so callers
 * need no Context of their own.
 */
public class ValuesUtil {

    /**
     * The resource string comes first, then each extra string. For example, a resource "Hi " with
     * "A" and "B" gives "Hi AB".
     */
    public static String getAppendString(@StringRes int id, @NonNull String... append) {
        StringBuilder sb = new StringBuilder(BaseApplication.getAppContext().getString(id));
        for (String s :
                append) {
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * ContextCompat chooses the right platform call for the running API level.
     */
    public static int getColor(@ColorRes int id) {
        return ContextCompat.getColor(BaseApplication.getAppContext(), id);
    }

    /**
     * Plain concatenation with no resource lookup; no arguments give "".
     */
    public static String getAppendString(String... append) {
        StringBuilder sb = new StringBuilder();
        for (String s :
                append) {
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * The result is already scaled to pixels for the screen density and is not rounded.
     */
    public static float getDimenId(@DimenRes int id) {
        return BaseApplication.getAppContext().getResources().getDimension(id);
    }

    public static Drawable getDrawableId(@DrawableRes int id) {
        return ContextCompat.getDrawable(BaseApplication.getAppContext(), id);
    }

    /**
     * Each int is a string resource id, not a number to print. Ids for "a" and "b" give "ab".
     */
    public static String getAppendString(int... append) {
        StringBuilder sb = new StringBuilder();
        for (int s :
                append) {
            sb.append(BaseApplication.getAppContext().getString(s));
        }
        return sb.toString();
    }

    /**
     * The arguments fill the resource's format specifiers, following the rules of String.format.
     */
    public static String getFormatString(@StringRes int format, @NonNull Object... append) {
        return BaseApplication.getAppContext().getString(format, append);
    }

    public static String getString(@StringRes int id) {
        return BaseApplication.getAppContext().getString(id);
    }

    public static String[] getStringArray(@ArrayRes int id) {
        return BaseApplication.getAppContext().getResources().getStringArray(id);
    }
}
