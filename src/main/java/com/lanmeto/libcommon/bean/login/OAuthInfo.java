/*
 * Holds OAuth/CAS login settings parsed from a JSON object string. The string constructor fills
 * only the m-prefixed fields (authurl, isenabled, authserver, redirectserver, matchUrl). Each of
 * these falls back to an empty string or false when absent, and the constructor throws only when
 * the text is not a JSON object.
 */
package com.lanmeto.libcommon.bean.login;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * oauth认证地址信息
 */
public class OAuthInfo implements Serializable {
    /**
     * The parsing constructor never sets these plain fields; callers assign them, and hideLogin
     * and hideThirdLogin start as false and true.
     */
    public String authServer;
    public String id;
    public boolean isJingZhiValidate;
    public String loginButtonText;
    public boolean openThirdAuth;
    public String thirdPartyId;

    public boolean autoCasRedirect;
    public boolean hideLogin = false;
    public boolean hideThirdLogin = true;
    public String mAuthurl;

    public boolean mIsenabled;
    public String mAuthserver;
    public String mRedirectserver;
    public String mMatchUrl;


    public OAuthInfo(){
    }

    public OAuthInfo(String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        try{
            this.mAuthurl = json.getString("authurl");
        }catch(JSONException e){
            this.mAuthurl = "";
        }
        try{
            this.mIsenabled = json.getBoolean("isenabled");
        }catch(JSONException e){
            this.mIsenabled = false;
        }
        try{
            this.mAuthserver = json.getString("authserver");
        }catch(JSONException e){
            this.mAuthserver = "";
        }
        try{
            this.mRedirectserver = json.getString("redirectserver");
        }catch(JSONException e){
            this.mRedirectserver = "";
        }

        try{
            this.mMatchUrl = json.getString("matchUrl");
        }catch(JSONException e){
            this.mMatchUrl = "";
        }
    }
}
