/*
 * Shows a centered, short toast with an icon and text through one lazily created Toast shared
 * across the app. Each showIconToast call inflates a fresh layout, sets it on the shared toast and
 * shows it again.
 */
package com.lanmeto.anyshare.zfive.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmeto.anyshare.R;

public class SingleToast {
    private static Toast toast;

    /**
     * Synchronized so that concurrent first calls create one instance; built on the application
     * context, so the static field holds no Activity.
     */
    public static synchronized Toast getToast(Context context) {
        if (toast == null) {
            toast = new Toast(context.getApplicationContext());
            return toast;
        } else {
            return toast;
        }
    }


    public static void showIconToast(Context context, String content, int iconId) {
        Toast toast = getToast(context);
        View toastView = View.inflate(context, R.layout.zfive_item_selftoast, null);
        toast.setView(toastView);
        ImageView icon = (ImageView) toastView.findViewById(R.id.iv_toast_icon);
        TextView textView = (TextView) toastView.findViewById(R.id.tv_toast_text);
        icon.setImageResource(iconId);
        textView.setText(TextUtils.isEmpty(content) ? "" : content);
        // 0 is the value of Toast.LENGTH_SHORT.
        toast.setDuration(0);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
