/*
 * Builds and shows a short toast in the middle of the screen, with a custom layout that puts an
 * image above a line of text. Each call inflates a new view from the application context, so calls
 * share no state.
 */
package com.lanmeto.libcommon.widget;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmeto.libcommon.R;
import com.lanmeto.libcommon.base.BaseApplication;

/**
 * 自定义toast，上方有icon图标，底下是文字提示
 */
public class IconToast {

    public static void showIconToast(String text, int resId) {

        Toast toast = new Toast(BaseApplication.getAppContext());
        View view = View.inflate(BaseApplication.getAppContext(),
                R.layout.item_selftoast, null);
        toast.setView(view);
        ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_toast_icon);
        TextView tv_text = (TextView) view.findViewById(R.id.tv_toast_text);
        iv_icon.setImageResource(resId);
        // A null or empty text becomes an empty string, so the text view is always given a value.
        tv_text.setText(TextUtils.isEmpty(text)?"":text);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

    }
}
