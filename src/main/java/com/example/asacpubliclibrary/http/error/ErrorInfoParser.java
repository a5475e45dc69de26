/*
 * Builds an AuthErrorInfo from a failed reply by reusing ResponseErrorParser's result and adding
 * the body's detail text.
 */
package com.example.asacpubliclibrary.http.error;

import android.content.Context;

import com.example.asacpubliclibrary.bean.error.AuthErrorInfo;
import com.lanmeto.libcommon.error.ResponseErrorParser;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;

import org.json.JSONObject;

/**
 * Turns a failed request's reply body into an AuthErrorInfo, the same way ResponseErrorParser reads it.
 */
public class ErrorInfoParser {
    private static ErrorInfoParser instance;

    public static ErrorInfoParser getInstance() {
        if (instance == null) {
            instance = new ErrorInfoParser();
        }
        return instance;
    }

    public AuthErrorInfo parse(String response, Throwable error, Context context) {
        FileInfo info = ResponseErrorParser.getInstance().parseError(response, error, context);
        AuthErrorInfo errorInfo = new AuthErrorInfo();
        // Code and message come from the kind and name fields of the FileInfo that
        // ResponseErrorParser returns.
        errorInfo.code = info.kind;
        errorInfo.message = info.name;
        // A body that is not a JSON object gives an empty detail; optString also returns an empty
        // string when the key is absent.
        try {
            errorInfo.detail = new JSONObject(response).optString("detail");
        } catch (Exception e) {
            errorInfo.detail = "";
        }
        return errorInfo;
    }
}
