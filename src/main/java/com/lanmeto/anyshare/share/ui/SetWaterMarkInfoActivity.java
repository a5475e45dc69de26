/*
 * Lets the user edit watermark text and hands it back to the calling screen. createContentView
 * hides the soft keyboard and finds the views. initView then seeds the field from the
 * "waterMarkTextInfo" extra, installs the input filters, and enables save only while the trimmed
 * text is non-empty. Save returns the trimmed text under the same key and finishes with
 * CODE_SETWATERMARK_TEXT as the result code.
 */
package com.lanmeto.anyshare.share.ui;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.global.ActivityCode;
import com.lanmeto.libcommon.widget.ASTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 设置水印文字
 */

public class SetWaterMarkInfoActivity extends BaseActivity {

    private LinearLayout       backLayout;
    private ASTextView         saveView;
    private EditText           watermarkEdit;

    @Override
    public void initView() {
        // The text watcher is added only after the seed text is set, so save stays disabled until
        // the first edit.
        saveView.setEnabled(false);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String waterInfo = watermarkEdit.getText().toString().trim();
                Intent intent = new Intent(activityContext, ShareSetActivity.class);
                intent.putExtra("waterMarkTextInfo", waterInfo);
                // The caller must check for CODE_SETWATERMARK_TEXT rather than RESULT_OK; the
                // class set on the intent plays no part in delivering the result.
                setResult(ActivityCode.CODE_SETWATERMARK_TEXT, intent);
                finish();
            }
        });
        //用inputfilter限制输入长度、过滤表情符号并禁止首字符为空格
        InputFilter[] filters = {new InputFilter.LengthFilter(50), new InputFilter() {
            // Works alongside a 50-character length filter. Any match anywhere in the inserted
            // text rejects the whole insertion, not just the matching characters.
            Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]|[\ud83e\udd00-\ud83e\uddff]|[\u2300-\u23ff]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
            @Override
            public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {
                Matcher emojiMatcher = emoji.matcher(charSequence);
                // Returning an empty string drops the insertion, so pasting text that contains one
                // matching character inserts nothing; returning null keeps the input as typed.
                if (emojiMatcher.find()) {
                    return "";
                }
                return null;// keep original
            }
        }, new InputFilter() {    //禁止首字表输入空格
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Applies only when the field is empty and the inserted text equals a single
                // space.
                if (dest.toString().equals("") && source.equals(" ")) {
                    return "";
                }
                return null;
            }
        }};
        watermarkEdit.setFilters(filters);
        watermarkEdit.setText(getIntent().getStringExtra("waterMarkTextInfo"));
        // Places the cursor at the end of the seeded text; the extra must be present, since its
        // length is read here.
        watermarkEdit.setSelection(getIntent().getStringExtra("waterMarkTextInfo").length());
        watermarkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank text disables save. For example, "  a " trims to "a" and enables it, while
                // "   " disables it.
                if (s.equals("") || s.toString().trim().equals("")) {
                    saveView.setEnabled(false);
                } else {
                    saveView.setEnabled(true);
                }
            }
        });
    }

    @Override
    public View createContentView() {
        // Keeps the keyboard hidden when the screen first opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        View view = View.inflate(activityContext, R.layout.activity_setwatermarkinfo, null);
        backLayout = (LinearLayout) view.findViewById(R.id.ll_back);
        saveView = (ASTextView) view.findViewById(R.id.tv_save);
        watermarkEdit = (EditText) view.findViewById(R.id.et_watermark_info);
        return view;
    }
}
