/*
 * Collects several email addresses as a row of MailLayout boxes. init appends one box, and a valid
 * address confirmed with the editor action, or found valid at the end by getContent, locks that
 * box and appends a fresh one. Deleting a locked box goes through the removeView callback, which
 * restores the hint on the new first box and reports its emptiness to the hosting activity.
 * Callbacks cast the Context to EmailShareActivity, so the layout must live in that activity.
 */
package com.lanmeto.anyshare.customview;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.share.ui.EmailShareActivity;
import com.lanmeto.libcommon.utils.ValuesUtil;

import java.util.ArrayList;

/**
 * 功能描述: 邮件地址输入布局
 */
public class MailAddressLayout extends LinearLayout {
    private MailAddressLayout mailAddressLayout;
    private MailLayout mailLayout;

    public MailAddressLayout(Context context) {
        super(context);
        init(context);
        mailAddressLayout = this;
    }

    public MailAddressLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
        mailAddressLayout = this;
    }

    public MailAddressLayout(Context context, AttributeSet attributeSet, int style) {
        super(context, attributeSet, style);
        init(context);
        mailAddressLayout = this;
    }

    private boolean match(String content) {
        String regex = "^[\\w](?:[-|\\.]?[\\w])+@([\\w]+(-[\\w]+)?\\.)+[a-zA-Z]{2,}$";
        return content.matches(regex);
    }

    public ArrayList<String> getContent(Context context) {
        ArrayList<String> emails = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            MailLayout mailLayout = (MailLayout) getChildAt(i);
            String content = mailLayout.getEditText().getText().toString().trim();
            if (!match(content)) {
                if (!TextUtils.isEmpty(content)) {
                    emails.clear();
                    break;
                }
            } else {
                mailLayout.setStatus();
                emails.add(content);
            }
        }
        // Needs at least one child; if the last box holds a valid address, a new empty box is
        // appended so there is still one to type in.
        int lastIndex = getChildCount() - 1;
        String lastContent = ((MailLayout) getChildAt(lastIndex)).getEditText().getText().toString().trim();
        if (match(lastContent))
            init(context);
        return emails;
    }

    public void init(final Context context) {
        mailLayout = new MailLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 8, 8, 10);
        addView(mailLayout, params);
        final EditText editText = mailLayout.getEditText();

        // Only the first box gets the hint; its gravity follows whether its text currently fills
        // one line.
        if (getChildCount() == 1) {
            mailLayout.getEditText().setHint(R.string.share_mail_hint);
            if (editText.getLineCount() == 1)
                editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            else
                editText.setGravity(Gravity.TOP | Gravity.LEFT);
        }

        mailLayout.setOnEnterClickListener(new MailLayout.OnEnterClickLisener() {
            @Override
            public void clickEnter() {
                // Appends the next box; MailLayout locks the current box only after this returns.
                init(context);
                ((EmailShareActivity)context).updateSendButton(false);
            }

            @Override
            public void removeView(MailLayout view) {
                mailAddressLayout.removeView(view);
                mailAddressLayout.requestLayout();
                mailAddressLayout.invalidate();
                // 首个输入框的hint
                final EditText editText = ((MailLayout) mailAddressLayout.getChildAt(0)).getEditText();
                editText.setHint(TextUtils.isEmpty(editText.getText().toString().trim()) ? ValuesUtil.getString(R.string.share_mail_hint) : "");
                if (editText.getLineCount() == 1)
                    editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                else
                    editText.setGravity(Gravity.TOP | Gravity.LEFT);
                ((EmailShareActivity)context).updateSendButton(TextUtils.isEmpty(editText.getText().toString().trim()));
                // Each removal adds another watcher to the current first box, so after several
                // removals one box can carry several watchers doing the same work.
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        ((EmailShareActivity)context).updateSendButton(TextUtils.isEmpty(s.toString().trim()));
                        editText.setHint(TextUtils.isEmpty(s.toString().trim()) ? ValuesUtil.getString(R.string.share_mail_hint) : "");
                    }
                });
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // A tap on the layout toggles the soft keyboard.
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
    }

    public interface IEditTextListener {
        void checkEmpty(boolean isEmpty);
    }
    public void setTextListener(final IEditTextListener listener){
        // Watches only the box that is first at the time of the call, not boxes appended later;
        // the listener receives true when that box is empty after trimming.
        final EditText editText=((MailLayout)getChildAt(0)).getEditText();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                listener.checkEmpty(TextUtils.isEmpty(s.toString().trim()));
                editText.setHint(TextUtils.isEmpty(s.toString().trim()) ? ValuesUtil.getString(R.string.share_mail_hint) : "");
            }
        });
    }
}
