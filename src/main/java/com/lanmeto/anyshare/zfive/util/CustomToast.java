/*
 * Shows a text-only toast from a custom layout, reusing one static Toast across calls. The first
 * call inflates the view and places it bottom-center, raised by a dimension resource. Null or
 * empty content is shown as an empty string.
 */
package com.lanmeto.anyshare.zfive.util;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmeto.anyshare.R;

public class CustomToast {

    private static Toast toast;
    private static View toastView;
    /**
     * Created when the class loads, so it binds to the looper of that thread; the class must first
     * be touched on a thread that has a looper.
     */
    private static Handler handler = new Handler();
    private static Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            toast.cancel();
        }
    };

    public static void showToast(Context context, String content, int duration) {
        //移除延时关闭toast的任务
        handler.removeCallbacks(dismissRunnable);
        // Later calls change only the text and duration; the view, gravity and offset stay as
        // set with the first context.
        if (toast != null) {
            // Reads the text view out of the toast's current view, which is the one inflated on
            // the first call.
            TextView toastView = (TextView) toast.getView().findViewById(R.id.tv_toast_text);
            toastView.setText(TextUtils.isEmpty(content) ? "" : content);
            toast.setDuration(duration);
        } else {
            toast = new Toast(context);
            toastView = View.inflate(context, R.layout.zfive_item_selftoast_textview, null);
            ((TextView) toastView.findViewById(R.id.tv_toast_text)).setText(TextUtils.isEmpty(content) ? "" : content);
            toast.setView(toastView);
            // Toast.LENGTH_SHORT or Toast.LENGTH_LONG, as passed by the caller.
            toast.setDuration(duration);
            // The vertical offset comes from a dimension resource, so it scales with screen
            // density.
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) context.getResources().getDimension(R.dimen.dimen_240));
        }
        toast.show();
    }

    /**
     * Resolves the string resource with the given context, then goes through showToast like any
     * other text.
     */
    public static void showToastResId(Context context, int contentResId, int duration) {
        String contentRestring = context.getResources().getString(contentResId);
        showToast(context, contentRestring, duration);
    }
}
