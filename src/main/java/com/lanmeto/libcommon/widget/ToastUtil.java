/*
 * Shows a text toast near the bottom of the screen, using one shared Toast and Handler across
 * calls. showMessage measures the time since its previous call. If there is no toast yet, or the
 * previous call was within 2500 ms, it builds a new toast and schedules showing it for when that
 * window ends. Otherwise it changes the text on the existing toast and shows it at once.
 */
package com.lanmeto.libcommon.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmeto.libcommon.R;
import com.lanmeto.libcommon.base.BaseApplication;
import com.lanmeto.libcommon.utils.ValuesUtil;

public class ToastUtil {


    /**
     * Created when the class loads, so it is bound to the looper of the thread that first touches
     * ToastUtil.
     */
    private static Handler handler = new Handler();
    private static Toast toast;
    private static long lastShowTime;
    private static final long TOAST_DURATION_MS = 2500;

    static void showDelayed() {
        showCurrentToast();
    }

    private static Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            showDelayed();
        }
    };

    private static void showCurrentToast() {
        try {
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showMessage(String message) {
        // Cancelling any pending show first means only the latest message in a burst is shown.
        handler.removeCallbacks(hideRunnable);
        long duration = System.currentTimeMillis() - lastShowTime;
        if (toast == null || duration <= TOAST_DURATION_MS) {
            toast = new Toast(BaseApplication.getAppContext());
            View view = View.inflate(BaseApplication.getAppContext(), R.layout.item_selftoast_textview, null);
            TextView tv_text = (TextView) view.findViewById(R.id.tv_toast_text);
            tv_text.setText(TextUtils.isEmpty(message)?"":message);
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM|Gravity.CENTER,0,(int) ValuesUtil.getDimenId(R.dimen.dimen_240));
            // For example, a second call 1000 ms after the first schedules the show 1500 ms later.
            handler.postDelayed(hideRunnable, TOAST_DURATION_MS - duration);
        } else {
            TextView tv_text = (TextView) toast.getView().findViewById(R.id.tv_toast_text);
            tv_text.setText(TextUtils.isEmpty(message)?"":message);
            showCurrentToast();
        }
        lastShowTime = System.currentTimeMillis();
    }

    public static void showMessage(Context context,int message,int duration) {
        showMessage(ValuesUtil.getString(message));
    }
}
