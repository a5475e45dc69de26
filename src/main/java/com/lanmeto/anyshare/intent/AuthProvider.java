/*
 * Base class for login providers. A subclass turns the launching Intent into a JSON request, and
 * authenticate() hands it to LoginFlow with the login method fixed at construction. The listener
 * then gets the auth info, or null on any failure.
 */
package com.lanmeto.anyshare.intent;

import android.content.Context;
import android.content.Intent;

import com.lanmeto.libcommon.bean.login.AuthInfoNew;
import com.lanmeto.libcommon.utils.NetWorkCheckUtils;

import org.json.JSONObject;

public abstract class AuthProvider {
    protected Context context;
    private int loginMethod;

    public AuthProvider(Context context, int loginMethod) {
        this.context = context;
        this.loginMethod = loginMethod;
    }

    /**
     * When the network check fails, null is reported at once and buildRequest is never called.
     * Otherwise each LoginFlow outcome maps to the auth info or to null.
     */
    public void authenticate(Intent intent, final AuthResultListener listener) {
        if (NetWorkCheckUtils.checkBeforeSendReq()) {
            JSONObject request = buildRequest(intent);
            LoginFlow.login(context, loginMethod, request, new LoginFlow.LoginCallback() {
                @Override
                public void onSuccess(AuthInfoNew ain) {
                    listener.onAuthResult(ain);
                }

                @Override
                public void onFailure() {
                    listener.onAuthResult(null);
                }
            });
        } else {
            listener.onAuthResult(null);
        }
    }

    public abstract JSONObject buildRequest(Intent intent);

    public interface AuthResultListener {
        void onAuthResult(AuthInfoNew ain);
    }
}
