/*
 * Settings for an external authentication server parsed from JSON: auth URL, enabled flag, server
 * and redirect server. A malformed string throws, while each absent key becomes an empty string or
 * false instead.
 */
package com.lanmeto.libcommon.zfive.bean.login;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Five_OAuthInfo implements Serializable {

    public String mAuthserver;
    public String mAuthurl;
    public String mRedirectserver;
    public boolean mIsenabled;
    /**
     * Not set by the JSON constructor, so it stays false unless assigned.
     */
    public boolean isJingZhiValidate;

    public Five_OAuthInfo() {
    }

    public Five_OAuthInfo(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);

        try {
            this.mAuthurl = jsonObject.getString("authurl");
        } catch (JSONException e) {
            this.mAuthurl = "";
        }

        // A missing or non-boolean isenabled gives false.
        try {
            this.mIsenabled = jsonObject.getBoolean("isenabled");
        } catch (JSONException e) {
            this.mIsenabled = false;
        }

        try {
            this.mAuthserver = jsonObject.getString("authserver");
        } catch (JSONException e) {
            this.mAuthserver = "";
        }

        try {
            this.mRedirectserver = jsonObject.getString("redirectserver");
        } catch (JSONException e) {
            this.mRedirectserver = "";
        }
    }
}
