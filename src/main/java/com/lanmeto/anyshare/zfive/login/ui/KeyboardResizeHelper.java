/*
 * Resizes the first child of an activity's content frame when the soft keyboard opens or closes.
 * assistActivity creates an instance that registers a global layout listener. On each layout pass
 * the listener measures the visible window height and, if it changed since the last pass, sets the
 * child's layout height from the root view height and either the keyboard gap or the navigation
 * bar height. assistActivity must be called after the content view is set, since the constructor
 * reads the content frame's first child.
 */
package com.lanmeto.anyshare.zfive.login.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.lang.reflect.Method;

public class KeyboardResizeHelper {

    private Context context;
    private View contentView;
    /**
     * Starts at 0, so the first layout pass always adjusts the height unless the visible height is
     * also 0.
     */
    private int previousVisibleHeight;
    private FrameLayout.LayoutParams contentLayoutParams;

    private KeyboardResizeHelper(Activity activity) {
        context=activity;
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustContentForKeyboard();
            }
        });

        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    // 重新调整跟布局的高度
    private void adjustContentForKeyboard() {
        // 测量contentView可视高度
        int currentVisibleHeight = computeVisibleHeight();
        if (currentVisibleHeight != previousVisibleHeight) {
            int value = contentView.getRootView().getHeight();
            int heightDifference = value-currentVisibleHeight;
            // A gap larger than a quarter of the root height is taken as an open keyboard, and the
            // height becomes the visible height: for a 2000 px root and 1200 px visible, 800 > 500
            // gives 1200. A smaller gap such as 100 gives 2000 minus the navigation bar height.
            if(heightDifference>value/4){
                contentLayoutParams.height =  value - heightDifference;
            }else{
                //除去导航栏的高度
                contentLayoutParams.height =value - getNavigationBarHeight(context);
            }
            // 重绘
            contentView.requestLayout();
            // 重新赋值可视高度
            previousVisibleHeight = currentVisibleHeight;
        }
    }

    public static int getScreenHeight(Context mContext){
        int screenHeight = 0;
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        screenHeight = dm.heightPixels;
        return screenHeight;
    }

    public static void assistActivity(Activity activity) {
        // The instance is not stored; it stays reachable through the layout listener it
        // registered.
        new KeyboardResizeHelper(activity);
    }

    // 计算内容view的可视高度
    private int computeVisibleHeight() {
        // The visible frame excludes the area covered by system bars and the soft keyboard, so its
        // height shrinks while the keyboard is open.
        Rect r = new Rect();
        // 获取当前界面可视部分
        contentView.getWindowVisibleDisplayFrame(r);
        // 返回当前界面可视部分的高度
        return r.bottom-r.top;
    }

    //获取NavigationBar的高度
    //getRealScreenHeight - getScreenHeight
    public  int  getNavigationBarHeight(Context context){
        // 获得屏幕真实高度
        int fullHeight = getRealScreenHeight(context);
        // 获得contentView的高度
        int contentViewHeight = getScreenHeight(context);
        // 获得 NavigationBar高度 = 屏幕真实高度 - contentView的高度
        int navigationBarHeight = fullHeight - contentViewHeight;
        // Computed as the real display height minus the DisplayMetrics height; when
        // getRealScreenHeight fails it returns 0 and this result becomes negative.
        return navigationBarHeight;
    }

    //获得屏幕真实高度
    public int getRealScreenHeight(Context mContext) {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();

        int realHeight = 0;
        try {
            // getRealMetrics is called by reflection, and any exception is printed and leaves the
            // height at 0.
            Class<?> displayClass = Class.forName("android.view.Display");
            Method method = displayClass.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, outMetrics);
            realHeight = outMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return realHeight;
    }
}
