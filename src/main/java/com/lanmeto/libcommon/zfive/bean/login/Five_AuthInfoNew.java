/*
 * Login result parsed from a JSON string: user id, token id, expiry and whether a password change
 * is required. Only malformed JSON escapes the constructor; each missing field falls back to a
 * default.
 */
package com.lanmeto.libcommon.zfive.bean.login;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Five_AuthInfoNew implements Serializable {

    public String mUserid;
    public String mTokenid;
    public long mExpires;
    public boolean mNeedModifyPassword;

    public Five_AuthInfoNew() {
    }

    public Five_AuthInfoNew(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        try {
            this.mUserid = jsonObject.getString("userid");
        } catch (JSONException e) {
            this.mUserid = "";
        }

        try {
            this.mTokenid = jsonObject.getString("tokenid");
        } catch (JSONException e) {
            this.mTokenid = "";
        }
        // Catches any exception, so a missing or unreadable flag counts as needing a password
        // change.
        try {
            this.mNeedModifyPassword = jsonObject.getBoolean("needmodifypassword");
        } catch (Exception e) {
            mNeedModifyPassword = true;
        }

        // 0 stands for a missing or unreadable expires value.
        try {
            this.mExpires = jsonObject.getLong("expires");
        } catch (Exception e) {
            this.mExpires = 0;
        }
    }

}
