/*
 * Resizes an activity's root content view so that it fits the visible window when the soft
 * keyboard opens or closes. attach builds an instance that registers a global-layout listener on
 * the first child of the android.R.id.content frame. Each layout pass runs adjustHeight, which
 * compares the visible display frame height with the last height seen. When it changes,
 * adjustHeight sets the child's layout height and requests a new layout. The keyboard counts as
 * open when the root view height minus the visible height exceeds a quarter of the root height;
 * otherwise the child gets the root height minus the navigation bar height.
 */
package com.lanmeto.login.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.lang.reflect.Method;

public class KeyboardResizeHelper {
    private Context context;
    private View contentView;
    /**
     * Starts at 0, so the first layout pass with a non-zero visible height always sets the height.
     */
    private int lastVisibleHeight;
    private FrameLayout.LayoutParams contentLayoutParams;

    private KeyboardResizeHelper(Activity activity) {
        context = activity;
        // setContentView must run before attach; otherwise the content frame has no child,
        // getChildAt(0) returns null and the next line throws.
        contentView = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        //监听contentView的视图变化
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(() -> adjustHeight());
        // The cast holds because the parent is a FrameLayout; adjustHeight edits this same params
        // object.
        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    public static void attach(Activity activity) {
        // No reference is kept here; the registered listener lambda captures the instance, so it
        // lives as long as that listener stays on the observer.
        new KeyboardResizeHelper(activity);
    }

    private void adjustHeight() {
        int currentVisibleHeight = getVisibleFrameHeight();
        if (currentVisibleHeight != lastVisibleHeight) {
            int screenContentHeight = contentView.getRootView().getHeight();
            int heightDifference = screenContentHeight - currentVisibleHeight;
            //高度差超过根视图的四分之一时视为键盘弹出
            int screenHeight = screenContentHeight / 4;
            // Example: with a root of 1920 and a visible height of 1100, the difference is 820,
            // which is over 480, so the height becomes 1100. With a visible height of 1800, the
            // difference is 120, so the hidden branch runs.
            if (heightDifference > screenHeight) {
                //键盘弹出
                contentLayoutParams.height = screenContentHeight - heightDifference;
            } else {
                //键盘隐藏
                contentLayoutParams.height=screenContentHeight-getNavigationBarHeight(context);
            }
            contentView.requestLayout();
            // requestLayout fires another layout pass, but the height stored here keeps that pass
            // from adjusting again while the visible height is unchanged.
            lastVisibleHeight = currentVisibleHeight;
        }
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    private int getVisibleFrameHeight() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        return rect.bottom - rect.top;
    }

    /**
     * 获取虚拟按键栏高度
     */
    public int getNavigationBarHeight(Context context) {
        // Real display height minus the usable height. If the reflective lookup fails, the real
        // height is 0 and the result is negative.
        return getRealScreenHeight(context) - getScreenHeight(context);
    }

    public int getRealScreenHeight(Context context) {
        int screenHeight = 0;
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        try {
            @SuppressWarnings("rawtypes")
            Class c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, displayMetrics);
            screenHeight = displayMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenHeight;
    }
}
