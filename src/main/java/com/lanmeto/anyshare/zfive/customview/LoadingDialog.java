/*
 * A centred loading dialog with a settable message line that the user cannot cancel. A back press
 * is passed on to the hosting Five_MainActivity instead of closing the dialog.
 */
package com.lanmeto.anyshare.zfive.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.ui.Five_MainActivity;

public class LoadingDialog extends Dialog {
    private TextView messageText;
    private Context context;
    private long pendingTime;

    public LoadingDialog(Context context) {
        this(context, R.style.LoadingProgressDialog);
    }

    public LoadingDialog(Context context, int style) {
        super(context, style);

        this.context = context;

        setContentView(R.layout.zfive_loading);
        messageText = (TextView) findViewById(R.id.tv_loading_text);

        getWindow().getAttributes().gravity = Gravity.CENTER;
        // Alpha applies to the whole dialog window, making it 80% opaque.
        getWindow().getAttributes().alpha = 0.8f;

        setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // This acts once per press: only on the first down event, not on repeats or the up
                // event. Returning false leaves the key unconsumed, but setCancelable(false) keeps
                // the default back handling from closing the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    if (LoadingDialog.this.context instanceof Five_MainActivity) {
                        ((Five_MainActivity)  LoadingDialog.this.context).onBackPressed();
                    }
                }
                return false;
            }
        });
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(String msg) {
        messageText.setText(msg);
    }
}
