/*
 * Reports soft keyboard changes by watching global layouts of the activity's decor view and
 * comparing its height with the visible display frame. The gap is passed as the keyboard height,
 * and the callback fires only when that gap differs from the previous layout; lastHeight starts at
 * -1 so the first layout always reports.
 */
package com.lanmeto.anyshare.zfive.comment.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class SoftKeyboardHelper {

    public interface OnKeyboardChangedListener {
        void onKeyboardChanged(int keyboardHeight,boolean visible);
    }

    public static void addKeyboardListener(Activity activity, final OnKeyboardChangedListener listener) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            int lastHeight = -1;

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                int visibleHeight = (r.bottom - r.top);
                int wholeHeight = decorView.getHeight();
                int keyboardHeight = wholeHeight - visibleHeight;

                if (lastHeight != keyboardHeight) {
                    // The keyboard counts as shown when less than 80% of the window is visible
                    boolean visible = ((double) visibleHeight / (double) wholeHeight > 0.8);
                    listener.onKeyboardChanged(keyboardHeight, !visible);
                }
                lastHeight = keyboardHeight;
            }
        });
    }
}
