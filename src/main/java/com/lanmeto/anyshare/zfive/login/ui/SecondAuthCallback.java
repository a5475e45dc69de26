/*
 * Receives the second-factor type chosen by the server. For "cjsjy" it records a next-check time
 * and opens a code-entry dialog. The dialog's show, cancel, confirm and back-key listeners each
 * hold this object to reach the fragment, the user info and the auth info. Any other type goes
 * straight to the fragment's agreement check. A failed lookup ends the login the same way
 * cancelling the dialog does.
 */
package com.lanmeto.anyshare.zfive.login.ui;

import android.view.View;
import android.widget.EditText;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.docapi.LoginClient;
import com.lanmeto.libcommon.zfive.bean.login.Five_UserInfo;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.DateUtils;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;
import com.lanmeto.libcommon.zfive.widget.CommonDialog.Builder;

class SecondAuthCallback implements LoginClient.ThirdAuthCallback {
    final AuthLoginCallback authLoginCallback;
    final Five_UserInfo userInfo;

    SecondAuthCallback(final AuthLoginCallback authLoginCallback,
                       final Five_UserInfo userInfo) {
        this.authLoginCallback = authLoginCallback;
        this.userInfo = userInfo;
    }

    @Override
    public void onSuccess(final String type) {
        if("cjsjy".equals(type)) {
            // 24 * 3600 * 1000 is 86400000, which fits in an int, so the product does not overflow
            // before it is added to the long. For example, if getFourAmMillis returns today's
            // 4:00, the stored time is 4:00 tomorrow.
            long last_time = DateUtils.getFourAmMillis() + 24 * 3600 * 1000;
            AppPreferences.setCjsjyLastTime(authLoginCallback.fragment.context, last_time);
            // The dialog reuses the create-file layout; its name field is cleared and given the
            // verification-code hint for entering the code.
            final View create_file_view = View.inflate(authLoginCallback.fragment.context, R.layout.zfive_create_file_view, null);
            final EditText second_auth_code = (EditText) create_file_view.findViewById(R.id.et_create_file_name);
            second_auth_code.setSelection(("" + second_auth_code.getText()).length());
            second_auth_code.setText("");
            second_auth_code.setHint(R.string.cjsjy_please_enter_verification_code);
            Builder builder = new Builder(authLoginCallback.fragment.context, -1, -1, authLoginCallback.fragment.context.getResources().getColor(R.color.blue_047AFF), -1, create_file_view);
            builder.setMessage("");
            builder.setTitle(ResourceUtil.getString(R.string.cjsjy_enter_verification_code,authLoginCallback.fragment.context));
            builder.setOnShowListener(new ShowFocusListener(this,second_auth_code));
            builder.setNegativeButton(ResourceUtil.getString(R.string.cancel,authLoginCallback.fragment.context),new CancelClickListener(this,second_auth_code));
            builder.setPositiveButton(ResourceUtil.getString(R.string.ok,authLoginCallback.fragment.context),new ConfirmClickListener(this,second_auth_code,type));
            builder.setOnKeyListener(new KeyCancelListener(this,second_auth_code));
            // Touching outside does not close the dialog, so leaving it takes Cancel, the back key
            // or a verified code.
            builder.setCanceledOnTouchOutside(false);
            builder.create().show();
        } else {
            authLoginCallback.fragment.checkUserAgreement(userInfo, authLoginCallback.authInfo);
        }
    }

    @Override
    public void onFailure(String message) {
        // Restores the login button, shows the server message and blanks the stored ids, which
        // ends this login attempt.
        authLoginCallback.fragment.setLoginButtonState(true);
        ToastUtils2.showToast(
                authLoginCallback.fragment.context,
                message);

        AppPreferences.setUserId(authLoginCallback.fragment.context, "");
        AppPreferences.setTokenId(authLoginCallback.fragment.context, "");
    }
}
