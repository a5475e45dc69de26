package com.lanmeto.anyshare.intent.extras;

import android.content.Context;
import android.content.Intent;

import cn.com.obmenix.models.User;
import cn.com.obmenix.pdk.UserInfoReader;

import com.lanmeto.anyshare.intent.AuthProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the request from the account of the user UserInfoReader.getUser returns. With no user
 * it returns null, so the caller gets no request rather than an empty one.
 */
public class AccountAppParams extends AuthProvider {
    public AccountAppParams(Context context, int loginMethod) {
        super(context, loginMethod);
    }

    @Override
    public JSONObject buildRequest(Intent intent) {
        User user = UserInfoReader.getUser(this.context);
        if (user == null)
            return null;
        String name_account = user.getUsername();

        // The account key is filled even when getUsername() returns null or empty.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account", name_account);
            jsonObject.put("appid", "YOUR_APP_ID");
            jsonObject.put("appkey", "YOUR_APP_KEY");
        } catch (JSONException e) {
        }
        return jsonObject;
    }
}
