/*
 * Builds a JSON request from the uid and token strings carried in an Intent, and initialises the
 * SangforAuthForward singleton on construction. With no extras it returns null; with extras but
 * neither value set it returns an empty object.
 */
package com.lanmeto.anyshare.intent.extras;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanmeto.anyshare.intent.AuthProvider;
import com.sangfor.ssl.easyapp.SangforAuthForward;

import org.json.JSONException;
import org.json.JSONObject;

public class UidTokenParams extends AuthProvider {
    public UidTokenParams(Context context, int loginMethod) {
        super(context, loginMethod);
        SangforAuthForward.getInstance().init();
    }

    @Override
    public JSONObject buildRequest(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            JSONObject jsonObject = new JSONObject();
            // These values are read through the Intent rather than the bundle, but both read the
            // same extras. The bundle check above decides only between returning null and
            // returning an object.
            String uid = intent.getStringExtra("uid");
            String token = intent.getStringExtra("token");
            try {
                if (!TextUtils.isEmpty(uid)) {
                    jsonObject.put("uid", uid);
                }
                if (!TextUtils.isEmpty(token)) {
                    jsonObject.put("token", token);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }
        return null;
    }
}
