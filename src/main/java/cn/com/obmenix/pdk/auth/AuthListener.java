/*
 * Callback contract through which an authorization attempt reports a token, a failure or a user
 * cancel.
 */
package cn.com.obmenix.pdk.auth;

import cn.com.obmenix.pdk.exception.PstoreException;

/**
 * 授权认证监听接口定义。
 */
public interface AuthListener {

    public void onSuccess(Oauth2AccessToken accessToken);
    public void onError(PstoreException e);
    public void onCancel();
}
