/*
 * Shows a modal loading dialog, centered, with a window alpha of 0.8, that back presses and
 * outside touches cannot cancel. When the dialog's context is MainActivity, a back key press is
 * passed on to that activity's onBackPressed. setLoadingString replaces the message shown under
 * the indicator.
 */
package com.lanmeto.anyshare.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.main.ui.MainActivity;

public class LoadingProcessDialog extends Dialog {

	private TextView tv_loading_text;
    private Context mContext;
    private long mkeyTime = 0L;

	public LoadingProcessDialog(Context context) {
		this(context, R.style.LoadingProgressDialog);
	}

	public LoadingProcessDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
		setContentView(R.layout.loading);
        tv_loading_text = (TextView)findViewById(R.id.tv_loading_text);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		getWindow().getAttributes().alpha = 0.8f;
		setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first down event with a repeat count of 0 is handled, so holding the
                // back key forwards it once.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0) {
                    if (mContext instanceof MainActivity) {
                        ((MainActivity) mContext).onBackPressed();
                    }
                }
                // Returning false lets the dialog's default key handling continue, but
                // setCancelable(false) keeps the dialog open.
                return false;
            }
        });
        setCancelable(false);
        setCanceledOnTouchOutside(false);
	}

    public void setLoadingString(String str){
        tv_loading_text.setText(str);
    }
}
