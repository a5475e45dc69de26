/*
 * Declares user-profile fetching by client id and access token, reporting through the deprecated
 * Bundle listener or through UserInfoCallback as raw JSON, a parsed User, or a failure message.
 */
package cn.com.obmenix.pdk.api;

import android.content.Context;

import cn.com.obmenix.models.User;

public interface UserInfoApi {
    @Deprecated
    void fetchUserInfo(Context context, AuthCallbacks.AuthListener listener, String clientId, String accessToken);

    void fetchUserInfo(Context context, String clientId, String accessToken, boolean raw, UserInfoCallback callback);

    interface UserInfoCallback {
        void onRawSuccess(String jsonString);

        void onSuccess(User user);

        void onFailure(String message);
    }
}
