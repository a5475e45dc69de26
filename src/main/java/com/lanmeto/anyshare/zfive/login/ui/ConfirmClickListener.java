/*
 * Confirm button of the second-factor code dialog. It checks the typed code, then sends it to
 * validateSecurityDevice together with the auth type and the account from the login form. The
 * result goes to a VerifyCallback that holds this dialog, so the dialog can be closed on success.
 */
package com.lanmeto.anyshare.zfive.login.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.lanmeto.anyshare.zfive.util.NetworkUtils2;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.zfive.util.DeviceUtils;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final SecondAuthCallback secondAuthCallback;
    private final EditText editText;
    private final String type;

    ConfirmClickListener(final SecondAuthCallback secondAuthCallback,
                         final EditText editText, String type) {
        this.secondAuthCallback = secondAuthCallback;
        this.editText = editText;
        this.type = type;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Trimming makes an entry of only spaces count as empty, so it is rejected with a toast
        // before any request is made.
        String authcode = ("" + editText.getText()).trim();

        if (authcode.isEmpty()) {
            ToastUtils2.showToast(secondAuthCallback.authLoginCallback.fragment.context,
                    "输入不能为空");
            return;
        } else {
            DeviceUtils.hideSoftInput(editText,
                    secondAuthCallback.authLoginCallback.fragment.context);
            // With no network nothing is sent, and this method shows no message.
            if (NetworkUtils2
                    .isNetworkAvailable(
                            secondAuthCallback.authLoginCallback.fragment.context)) {
                // The account is read from the login form at this moment, not from the user info,
                // so the text now in that field is what gets verified.
                secondAuthCallback.authLoginCallback.fragment.authService.validateSecurityDevice(
                        secondAuthCallback.authLoginCallback.fragment.context,
                        type,
                        secondAuthCallback.authLoginCallback.fragment.accountEdit.getText().toString().trim(),
                        editText.getText().toString().trim(),
                        new VerifyCallback(this, dialog));
            }
        }
    }
}
