/*
 * Shows one address entry as an EditText with a delete label beside it. Pressing the editor action
 * with a valid address asks the listener to append a new box, then locks this one with setStatus,
 * which also reveals the delete label. Tapping that label asks the listener to remove this box.
 * setOnEnterClickListener must be called before either action, since lisener is not null-checked.
 */
package com.lanmeto.anyshare.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.widget.ASTextView;

/**
 * 功能描述:
 * 单个邮件地址输入项，横向排列输入框和删除按钮
 */
public class MailLayout extends LinearLayout {
    private EditText editText;
    private ASTextView textView;
    private OnEnterClickLisener lisener;
    private MailLayout mailLayout;

    public MailLayout(Context context) {
        super(context);
        init(context);
        mailLayout = this;
        setOrientation(HORIZONTAL);
    }

    private boolean match(EditText editText){
        String content=editText.getText().toString().trim();
        // Same pattern as in MailAddressLayout, applied to the trimmed text.
        String regex = "^[\\w](?:[-|\\.]?[\\w])+@([\\w]+(-[\\w]+)?\\.)+[a-zA-Z]{2,}$";
        if(content.matches(regex)){
            return true;
        }
        return false;
    }

    public interface OnEnterClickLisener {
        void clickEnter();

        void removeView(MailLayout view);
    }

    public void setOnEnterClickListener(OnEnterClickLisener lisener) {
        this.lisener = lisener;
    }

    @SuppressLint("NewApi")
    private void init(final Context context) {
        editText = new EditText(context);
        editText.setBackground(null);
        // The new box requests focus as it is created, so a freshly appended box is ready for
        // typing.
        editText.requestFocus();
        // Size is in scaled pixels, the TextView default unit.
        editText.setTextSize(14);
        textView = new ASTextView(context);
        textView.setBackgroundResource(R.drawable.delete_fail);
        // INVISIBLE rather than GONE keeps the label's space reserved, so the row width does not
        // jump when the box is locked.
        textView.setVisibility(INVISIBLE);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        // Margins are in pixels.
        params.setMargins(5, 0, 10, 0);
        LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params2.gravity = Gravity.CENTER_VERTICAL;
        params2.setMargins(10, 0, 5, 0);

        addView(editText, params);
        addView(textView, params2);

        setOnEnterClickListener();
        setClickListener();
    }

    private void setClickListener() {
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lisener.removeView(mailLayout);
            }
        });
    }

    public EditText getEditText() {
        return editText;
    }

    public void setStatus() {
        // Locks the box: input disabled, opaque white text on a gray rounded background, and the
        // delete label shown.
        mailLayout.setBackgroundResource(R.drawable.shape_gray_corner_bg_alpha);
        editText.setEnabled(false);
        editText.setTextColor(0xffffffff);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setVisibility(VISIBLE);
    }

    private void setOnEnterClickListener() {
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Only ACTION_DOWN or a soft keyboard action (null event) is acted on, so the key's
                // up event does not add a second box.
                // Invalid input leaves the box editable.
                if(event == null || event.getAction()==KeyEvent.ACTION_DOWN){
                    if(match(editText)){
                        lisener.clickEnter();
                        setStatus();
                    }
                }
                // Returning true consumes every editor action, whether the address is valid or
                // not.
                return true;
            }
        });
    }
}
