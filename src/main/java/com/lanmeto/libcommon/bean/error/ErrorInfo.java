/*
 * Turns an ApiException into an ErrorInfo by copying its code, messages and throwable, and reading
 * a file size limit from the exception's JSON detail.
 */
package com.lanmeto.libcommon.bean.error;

import android.text.TextUtils;

import com.lanmeto.libcommon.network.retrofit.ApiException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data class for all Error information.
 */

public class ErrorInfo extends ErrorBase {
    public Throwable throwable = null;
    public long fileLimitSize;

    public static ErrorInfo from(ApiException ex) {
        ErrorInfo error = new ErrorInfo();
        error.code = ex.errorCode;
        error.msg = ex.errorMsg;
        error.causeMsg = ex.causeMsg;
        error.throwable = ex.throwable;
        // A null or empty detail leaves fileLimitSize at 0.
        if (!TextUtils.isEmpty(ex.detail)) {
            try {
                JSONObject jsonObject = new JSONObject(ex.detail);
                // optLong yields 0 when the key is absent; a detail that is not valid JSON is
                // printed and also leaves 0.
                error.fileLimitSize = jsonObject.optLong("file_limit_size");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return error;
    }

}
