/*
 * Turns the extras of an incoming Intent into a JSON request, copying the username and allLoginMsg
 * strings when they are present. An Intent with no extras gives null, while extras that lack both
 * keys give an empty JSON object.
 */
package com.lanmeto.anyshare.intent.extras;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanmeto.anyshare.intent.AuthProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginMsgParams extends AuthProvider {
    public LoginMsgParams(Context context, int loginMethod) {
        super(context, loginMethod);
    }

    @Override
    public JSONObject buildRequest(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null){
            JSONObject jsonObject = new JSONObject();
            String allLoginMsg = bundle.getString("allLoginMsg");
            String username = bundle.getString("username");
            try {
                // Null or empty values are left out instead of being written as empty strings, so
                // a missing field shows up as a missing key.
                if (!TextUtils.isEmpty(username)) {
                    jsonObject.put("username", username);
                }
                if (!TextUtils.isEmpty(allLoginMsg)) {
                    jsonObject.put("allLoginMsg", allLoginMsg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }
        return null;
    }
}
