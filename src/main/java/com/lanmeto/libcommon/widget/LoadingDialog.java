/*
 * Builds a non-cancelable, centred progress dialog with a settable message. While it shows over a
 * host whose class simple name is "MainActivity", two back presses within 2 seconds close every
 * activity through AppManager. Back presses over any other host do nothing here.
 */
package com.lanmeto.libcommon.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanmeto.libcommon.R;
import com.lanmeto.libcommon.utils.AppManager;
import com.lanmeto.libcommon.utils.ToastUtils;

public class LoadingDialog extends Dialog {

    private TextView messageView;

    private Context context;

    /**
     * Starts at 0, so the first back press is always more than 2000 ms later and only shows the
     * toast.
     */
    private  long  lastBackPressTime;

    public LoadingDialog(Context context) {
        this(context, R.style.LoadingProgressDialog);

    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        this.setContentView(R.layout.loading);
        messageView = findViewById(R.id.tv_loading_text);
        // Both edits change the window's attributes object directly, without a setAttributes call.
        getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.8f;

        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0) {
                    // Matches on the context's simple class name, so any class named MainActivity
                    // qualifies.
                    if (LoadingDialog.this.context.getClass().getSimpleName().equals("MainActivity")) {
                        // 如果两次按下的时间差小于2秒则退出应用
                        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                            lastBackPressTime = System.currentTimeMillis();
                            ToastUtils.showMessage(LoadingDialog.this.context.getString(R.string.out_login_commit));
                        } else {
                            // 两秒以内按下返回键，结束activity
                            AppManager.getInstance().finishAllActivity();
                        }
                    }
                }
                // Returning false leaves the event unconsumed. setCancelable(false) below keeps
                // back from closing the dialog.
                return false;
            }
        });
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
