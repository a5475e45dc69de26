/*
 * Declares a login service on ARouter's IProvider. Every operation except clearSession reports
 * back through a ConvertCallBack or EmptyCallBack instead of a return value.
 */
package com.lanmeto.modulebase.provider;

import android.support.annotation.Nullable;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.lanmeto.libcommon.bean.login.AuthInfoNew;
import com.lanmeto.libcommon.bean.login.UserInfo;
import com.lanmeto.libcommon.global.interf.ConvertCallBack;
import com.lanmeto.libcommon.global.interf.EmptyCallBack;

import org.json.JSONObject;

public interface LoginProvider extends IProvider {

    void loadUserInfo(String userId, String nonce, @Nullable ConvertCallBack<UserInfo> callback);

    void logout(@Nullable EmptyCallBack callback);

    void requestCode(String email, String uuid, @Nullable ConvertCallBack<Integer> callback);

    void changePassword(String oldPassword, String newPassword, @Nullable EmptyCallBack callback);

    void clearSession();

    /**
     * The configuration and user parameters are passed as org.json JSONObject values, and the
     * result arrives as an AuthInfoNew through the callback.
     */
    void loginWithAuth(String address,
                       JSONObject oauth2Config,
                       JSONObject userParams,
                       @Nullable ConvertCallBack<AuthInfoNew> callback);

    void getToken(@Nullable ConvertCallBack<String> callback);
}
