/*
 * Compound view for one tag. It inflates layout_filetag into itself and keeps its text view and
 * delete button. getText trims surrounding whitespace, so a tag set as " a " reads back as "a".
 * setClickListener attaches only to the delete button, not to the whole view.
 */
package com.lanmeto.anyshare.label.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.widget.ASTextView;

/**
 * 文件标签view
 */
public class FileTagView extends FrameLayout {
    private ASTextView tagText;
    private ImageButton deleteButton;

    public FileTagView(Context context) {
        this(context, null);
    }

    public FileTagView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FileTagView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.layout_filetag, this);
        tagText = findViewById(R.id.tv_tag);
        deleteButton = findViewById(R.id.ib_tag);
    }

    public String getText() {
        return tagText.getText().toString().trim();
    }

    public void setClickListener(OnClickListener listener) {
        deleteButton.setOnClickListener(listener);
    }

    public void setText(String text) {
        tagText.setText(text);
    }
}
