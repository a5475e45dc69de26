/*
 * Holds a growing list of Five_MailLayout rows, each with its own EditText for one address.
 * Pressing enter in a row appends a new row, and clearing a row removes it and resets the first
 * row's hint, gravity and send-button state; both callbacks cast the context to
 * Five_EmailShareActivity, so the layout must be created with that activity as context.
 * getMailAddresses validates every row with a regular expression, marks accepted rows as
 * submitted, and appends a fresh row when the last one holds a valid address.
 */
package com.lanmeto.anyshare.zfive.customview;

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
import com.lanmeto.anyshare.zfive.share.ui.Five_EmailShareActivity;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Five_MailAddressLayout extends LinearLayout{
    private Five_MailLayout mailLayout;
    /**
     * Assigned after initLayout; the callbacks that read it fire only after construction, so they
     * see it set.
     */
    private Five_MailAddressLayout container;

    public interface OnCheckEmptyListener {
        void checkEmpty(boolean addr);
    }

    public Five_MailAddressLayout(Context context) {
        super(context);
        initLayout(context);
        container = this;
    }

    public Five_MailAddressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
        container = this;
    }

    public Five_MailAddressLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
        container = this;
    }

    /**
     * Appends one new row per call, from the constructors, on enter and after a valid last
     * address; hint and gravity are set up only when the new row is the first child.
     */
    public void initLayout(final Context context) {
        mailLayout = new Five_MailLayout(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(10, 8, 8, 10);
        addView(mailLayout, lp);
        final EditText editText = mailLayout.getEditText();
        // One line centres the text vertically; more lines pin it to the top.
        if (getChildCount() == 1) {
            mailLayout.getEditText().setHint(R.string.share_mail_hint);
            if (editText.getLineCount() == 1) {
                editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            } else {
                editText.setGravity(Gravity.TOP | Gravity.LEFT);
            }
        }
        mailLayout.setOnEnterClickListener(new Five_MailLayout.OnEnterClickListener() {
            public void clickEnter() {
                initLayout(context);
                ((Five_EmailShareActivity) context).setSendButtonEnabled(false);
            }


            // Removes the cleared row, then treats child 0 as the first address row: its hint
            // shows only while its trimmed text is blank, and the send button state is set from
            // that blankness, with a watcher added to keep both in step as it is edited.
            public void onClearClick(Five_MailLayout layout) {
                container.removeView(layout);
                container.requestLayout();
                container.invalidate();
                final EditText editText = ((Five_MailLayout) container.getChildAt(0)).getEditText();
                editText.setHint(TextUtils.isEmpty(editText.getText().toString().trim()) ? ResourceUtil.getString(R.string.share_mail_hint, context) : "");
                if (editText.getLineCount() == 1) {
                    editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                } else {
                    editText.setGravity(Gravity.TOP | Gravity.LEFT);
                }
                ((Five_EmailShareActivity) context).setSendButtonEnabled(TextUtils.isEmpty(editText.getText().toString().trim()));
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        boolean addr = TextUtils.isEmpty(editable.toString().trim());
                        ((Five_EmailShareActivity) context).setSendButtonEnabled(addr);
                        editText.setHint(TextUtils.isEmpty(editable.toString().trim()) ? ResourceUtil.getString(R.string.share_mail_hint, context) : "");
                    }
                });
            }
        });
        // Tapping the layout itself toggles the soft keyboard.
        setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
    }

    /**
     * Watches only the first row: after each edit the listener gets true when that row is blank
     * after trimming, and only then is the hint shown. Rows added later are not watched.
     */
    public void setTextListener(final OnCheckEmptyListener listener) {
        final EditText editText = ((Five_MailLayout) this.getChildAt(0)).getEditText();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                boolean addr = TextUtils.isEmpty(editable.toString().trim());
                listener.checkEmpty(addr);
                editText.setHint(TextUtils.isEmpty(editable.toString().trim()) ? ResourceUtil.getString(R.string.share_mail_hint, getContext()) : "");
            }

        });
    }

    /**
     * Walks rows in order: a valid trimmed address is marked submitted and collected, a blank row
     * is skipped, and the first non-blank invalid row empties the list and stops the walk, so the
     * caller gets every address or none. Rows accepted before the invalid one stay marked
     * submitted. Needs at least one row, which the constructors add.
     */
    public ArrayList<String> getMailAddresses(Context context) {
        ArrayList<String> mailAddresses = new ArrayList<>();
        for (int i = 0; i < this.getChildCount(); i++) {
            Five_MailLayout child = (Five_MailLayout) this.getChildAt(i);
            EditText text = child.getEditText();
            String addr = text.getText().toString().trim();
            if (isValidEmail(addr)) {
                child.showSubmitted();
                mailAddresses.add(addr);
            } else if (!TextUtils.isEmpty(addr)) {
                mailAddresses.clear();
                break;
            }

        }
        // A valid address in the last row leaves no empty row for typing, so a new one is
        // appended.
        String lastAddr = ((Five_MailLayout) this.getChildAt(this.getChildCount() - 1)).getEditText().getText().toString().trim();
        if (isValidEmail(lastAddr)) {
            initLayout(context);
        }

        return mailAddresses;
    }

    private boolean isValidEmail(String email) {
        Pattern p = Pattern.compile("^[\\w](?:[-|\\.]?[\\w])+@([\\w]+(-[\\w]+)?\\.)+[a-zA-Z]{2,}$");
        Matcher m = p.matcher(email);
        return m.matches();
    }

}
