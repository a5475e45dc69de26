/*
 * Static shortcuts that resolve colour, string, string-array, dimension and drawable ids through
 * the given Context's Resources, so every call needs a live Context.
 */
package com.lanmeto.libcommon.zfive.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * app资源调用工具类
 */
public class ResourceUtil {

  public static int getColor(int colorid, Context context) {
    return context.getResources().getColor(colorid);
  }

  public static String getString(int stringId, Context context) {
    return context.getResources().getString(stringId);
  }

  public static String[] getStringArray(int arrayId, Context context) {
    return context.getResources().getStringArray(arrayId);
  }

  public static float getDimension(int dimenId, Context context) {
    // Resources.getDimension returns the value already scaled to pixels for the current display
    // metrics, as a float.
    return context.getResources().getDimension(dimenId);
  }

  public static Drawable getDrawable(int drawableId, Context context) {
    return context.getResources().getDrawable(drawableId);
  }
	
}
