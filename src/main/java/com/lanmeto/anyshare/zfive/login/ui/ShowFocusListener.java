/*
 * Once the code dialog is shown, focuses its entry field and asks the input method to open the
 * keyboard. Doing this in onShow means the field already belongs to a visible window when the
 * keyboard is requested.
 */
package com.lanmeto.anyshare.zfive.login.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class ShowFocusListener implements DialogInterface.OnShowListener {
    private final SecondAuthCallback secondAuthCallback;
    private final EditText editText;

    ShowFocusListener(final SecondAuthCallback secondAuthCallback,
                      final EditText editText) {
        this.secondAuthCallback = secondAuthCallback;
        this.editText = editText;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }
}
