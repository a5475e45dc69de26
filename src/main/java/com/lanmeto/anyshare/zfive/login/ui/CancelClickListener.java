/*
 * Cancel button of the second-factor code dialog. It abandons the login in progress: the login
 * button is restored, the dialog and its soft keyboard are closed, and the stored user and token
 * ids are blanked.
 */
package com.lanmeto.anyshare.zfive.login.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.DeviceUtils;

class CancelClickListener implements DialogInterface.OnClickListener {
    private final SecondAuthCallback secondAuthCallback;
    private final EditText editText;

    CancelClickListener(final SecondAuthCallback secondAuthCallback,
                        final EditText editText) {
        this.secondAuthCallback = secondAuthCallback;
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        secondAuthCallback.authLoginCallback.fragment.setLoginButtonState(true);
        dialog.dismiss();
        DeviceUtils.hideSoftInput(editText, secondAuthCallback.authLoginCallback.fragment.context);

        // Blanking both ids matches what KeyCancelListener and SecondAuthCallback.onFailure do
        // when the second factor is abandoned.
        AppPreferences.setUserId(
                secondAuthCallback.authLoginCallback.fragment.context,
                "");
        AppPreferences.setTokenId(
                secondAuthCallback.authLoginCallback.fragment.context,
                "");
    }
}
