/*
 * Handles the result of checking the entered code. Success closes the code dialog and continues
 * the login through the fragment's agreement check, using the user and auth info held by
 * SecondAuthCallback. Failure leaves the dialog open for another try: kind -101 shows the fixed
 * wrong-code message, other kinds show the returned name, and a null result shows nothing.
 */
package com.lanmeto.anyshare.zfive.login.ui;

import android.content.DialogInterface;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.docapi.LoginClient;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;

class VerifyCallback implements LoginClient.SecurityDeviceCallback {
    private final ConfirmClickListener confirmListener;
    private final DialogInterface dialog;

    VerifyCallback(final ConfirmClickListener confirmListener, DialogInterface dialogInterface) {
        this.confirmListener = confirmListener;
        this.dialog = dialogInterface;
    }
    @Override
    public void onSuccess() {
        dialog.dismiss();
        confirmListener.secondAuthCallback.authLoginCallback.fragment.checkUserAgreement(
                confirmListener.secondAuthCallback.userInfo,
                confirmListener.secondAuthCallback.authLoginCallback.authInfo);
    }

    @Override
    public void onFailure(FileInfo file) {
        if (file != null){
            if(file.kind==-101) {
                ToastUtils2.showToastSafely(confirmListener.secondAuthCallback.authLoginCallback.fragment.context, R.string.cjsjy_verification_code_error);
            } else {
                ToastUtils2.showToast(confirmListener.secondAuthCallback.authLoginCallback.fragment.context, file.name + "");
            }
        }
    }
}
