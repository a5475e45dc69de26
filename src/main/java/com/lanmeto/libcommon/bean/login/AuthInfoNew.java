/*
 * Holds the token credentials returned by login, parsed from a JSON object string. The string
 * constructor throws only when the text is not a JSON object; each missing or mistyped field gets
 * its own default instead.
 */
package com.lanmeto.libcommon.bean.login;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录获取的token 认证信息
 */
public class AuthInfoNew implements Serializable {

    public String mUserid;
    public String mTokenid;
    public boolean mNeedModifyPassword;
    public long mExpires;


    public AuthInfoNew(){
    }

    public AuthInfoNew(String result) throws JSONException {
        JSONObject json = new JSONObject(result);
        try{
            this.mUserid = json.getString("userid");
        }catch(JSONException e){
            this.mUserid = "";
        }
        try{
            this.mTokenid = json.getString("tokenid");
        }catch(JSONException e){
            this.mTokenid = "";
        }
        // Unlike the other fields, a missing or unreadable flag defaults to true rather than
        // false.
        try{
            this.mNeedModifyPassword = json.getBoolean("needmodifypassword");
        }catch(Exception e){
            this.mNeedModifyPassword = true;
        }
        try{
            this.mExpires = json.getLong("expires");
        }catch(Exception e){
            this.mExpires = 0;
        }
    }
}
