/*
 * Handles the user-info reply that comes after a login is accepted. On success it reloads the
 * server config. It then either starts the second-factor lookup through SecondAuthCallback or,
 * when none is needed, passes the user and auth info to the fragment's agreement check. On failure
 * it brings the login button back and shows the server's message.
 */
package com.lanmeto.anyshare.zfive.login.ui;

import com.lanmeto.anyshare.zfive.util.NetworkUtils2;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.docapi.LoginClient;
import com.lanmeto.libcommon.zfive.bean.login.Five_AuthInfoNew;
import com.lanmeto.libcommon.zfive.bean.login.Five_UserInfo;
import com.lanmeto.libcommon.zfive.util.AppPreferences;

class AuthLoginCallback implements LoginClient.UserInfoCallback {
    final Five_UserLoginFragment fragment;
    final Five_AuthInfoNew authInfo;

    AuthLoginCallback(final Five_UserLoginFragment fragment,
                      final Five_AuthInfoNew fain) {
        this.fragment = fragment;
        this.authInfo = fain;
    }

    @Override
    public void onSuccess(Five_UserInfo userInfo) {
        fragment.authService.loadServerConfig(fragment.context);
        // If a second factor is required but there is no network, the stored user and token ids
        // are blanked, which ends this login attempt without any message.
        if (userInfo.needsecondauth) {
            if (NetworkUtils2.isNetworkAvailable(fragment.context)){
                fragment.authService.getThirdAuthId(fragment.context,
                                new SecondAuthCallback(this, userInfo));
            }
            else {
                fragment.setLoginButtonState(true);
                AppPreferences.setUserId(fragment.context, "");
                AppPreferences.setTokenId(fragment.context, "");
            } return;
        } else
            fragment.checkUserAgreement(userInfo, authInfo);
    }

    @Override
    public void onFailure(final Exception ex, final String errmsg) {
        // The button has to be re-enabled here because doLogin set it to the in-progress state
        // before the request.
        fragment.setLoginButtonState(true);
        ToastUtils2.showToast(
                fragment.context, errmsg);
    }
}
