/*
 * Thin entry point that runs an AuthProvider against an Intent and forwards its result. A null
 * provider, as AuthProviderFactory returns for unknown setups, gives an immediate null result.
 */
package com.lanmeto.anyshare.intent;

import android.content.Intent;

import com.lanmeto.libcommon.bean.login.AuthInfoNew;

/**
 * Description : 登录助手
 */

public class LoginHelper {
    public static void login(Intent intent, final AuthProvider authProvider, final LoginResultListener listener) {
        if (authProvider != null) {
            authProvider.authenticate(intent, new AuthProvider.AuthResultListener() {
                @Override
                public void onAuthResult(AuthInfoNew ain) {
                    listener.onResult(ain);
                }
            });
        } else {
            listener.onResult(null);
        }
    }

    public interface LoginResultListener {
        void onResult(AuthInfoNew ain);
    }
}
