/*
 * Detects the soft keyboard by comparing the decor view's height with the window's visible display
 * frame on every global layout pass. It calls the listener only when that height difference
 * changes from the previous pass.
 */
package com.lanmeto.anyshare.comment.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 观察步骤
 * 1、获取主布局RootView和显示区域的高度 getWindowVisibleDisplayFrame
 * 2、监听位置改变
 * 3、分析监听回调 判断 软键盘隐藏 还是是弹起及高度
 * 4、使用高度重新对布局进行调整
 */
public class SoftKeyboardHelper {
    public interface SoftKeyboardListener {
        /**
         * @param keyboardHeight 键盘的高度
         * @param isShow  是否弹起
         */
        void onKeyboardChanged(int keyboardHeight, boolean isShow);
    }

    public static void observeSoftKeyboard(Activity activity, SoftKeyboardListener listener) {
        View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Despite its name, this holds the keyboard height from the previous pass. Starting at
            // -1 makes the first pass report.
            int lastDecorHeight = -1;
            @Override
            public void onGlobalLayout() {
                //可见显示区域的高度
                Rect appRect = new Rect();
                decorView.getWindowVisibleDisplayFrame(appRect);
                int displayHeight = appRect.bottom - appRect.top;
                int decorHeight = decorView.getHeight();
                // The keyboard height is the part of the decor view not covered by the visible
                // frame. For example, decor 2000 minus frame 1200 gives 800.
                int keyboardHeight = decorHeight - displayHeight;
                if (lastDecorHeight != keyboardHeight) {
                    //不精确计算键盘高度 这里视图高度小于80%就算键盘弹起
                    boolean keyboardIsShow = (double) displayHeight / decorHeight > 0.8;
                    // keyboardIsShow is true while the frame is more than 80% of the decor height,
                    // and its negation is passed as isShow. With 1200/2000 = 0.6 the listener gets
                    // (800, true); with 1950/2000 it gets (50, false).
                    listener.onKeyboardChanged(keyboardHeight,!keyboardIsShow);
                }
                // This is stored on every pass, so repeated layouts with an unchanged height stay
                // silent.
                lastDecorHeight = keyboardHeight;
            }
        });
    }
}
