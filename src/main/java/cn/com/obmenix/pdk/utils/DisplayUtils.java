/*
 * Converts dp to whole pixels using the screen density, e.g. 10dp at density 1.5 gives 15.
 */
package cn.com.obmenix.pdk.utils;

import android.content.Context;

/** 屏幕尺寸换算工具 */
public class DisplayUtils {

	/** dp 换算为像素，四舍五入。 */
	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
