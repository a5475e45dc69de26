/*
 * Adapts TextWatcher so subclasses implement only onTextChanged(String). On every change they
 * receive the whole current text with leading and trailing whitespace trimmed; the before and
 * after callbacks do nothing.
 */
package com.lanmeto.anyshare.customview;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 自定义输入事件监听器-适用于参数只有输入事件
 */
public abstract class TextChangedListener implements TextWatcher
{
    public abstract void onTextChanged(String content);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        onTextChanged(s.toString().trim());
    }

    @Override
    public void afterTextChanged(Editable s)
    {

    }
}
