/*
 * Handles the back key on the second-factor code dialog the same way as its Cancel button: the
 * login button comes back, the dialog and keyboard close, and the stored user and token ids are
 * blanked.
 */
package com.lanmeto.anyshare.zfive.login.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;

import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.DeviceUtils;

class KeyCancelListener implements DialogInterface.OnKeyListener {
    private final SecondAuthCallback secondAuthCallback;
    private final EditText editText;

    KeyCancelListener(final SecondAuthCallback secondAuthCallback,
                      final EditText editText) {
        this.secondAuthCallback = secondAuthCallback;
        this.editText = editText;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Acting only on repeat count 0 keeps a held-down back key from running the
                // cleanup again for each auto-repeat event.
                if (event.getRepeatCount() == 0) {
                    secondAuthCallback.authLoginCallback.fragment.setLoginButtonState(true);
                    dialog.dismiss();
                    DeviceUtils.hideSoftInput(editText,
                            secondAuthCallback.authLoginCallback.fragment.context);
                    AppPreferences.setUserId(
                            secondAuthCallback.authLoginCallback.fragment.context,
                            "");
                    AppPreferences.setTokenId(
                            secondAuthCallback.authLoginCallback.fragment.context,
                            "");
                }
                break;

            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the dialog's own back-key handling still
        // runs.
        return false;
    }
}
