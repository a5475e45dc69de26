/*
 * Turns TextWatcher into a single callback that receives the text trimmed of leading and trailing
 * whitespace on every change.
 */
package com.lanmeto.libcommon.widget;

import android.text.Editable;
import android.text.TextWatcher;

public abstract class SimpleTextWatcher implements TextWatcher{

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Fires during each change, with the full current text, not only the changed range.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 在文本改变时被调用
        onTextTrimmed(s.toString().trim());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public abstract void onTextTrimmed(String text);
}
