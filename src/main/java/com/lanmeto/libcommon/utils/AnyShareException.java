/*
 * Checked exception carrying an integer error code and an optional text, which can be turned into
 * an Android Message for Handler delivery.
 */
package com.lanmeto.libcommon.utils;

import android.os.Message;

public class AnyShareException extends Exception {
    private static final long serialVersionUID = 1L;
    /**
     * Error message
     */
    public String mErrorMsg = "";
    public int mErrorCode = 0;

    public AnyShareException(int code) {
        super("");
        mErrorCode = code;

    }
    /**
     * Text-only errors get code -1; the text goes into mErrorMsg, while the base Exception message
     * stays empty.
     */
    public AnyShareException(String msg) {
        super("");
        mErrorCode = -1;
        mErrorMsg = msg;
    }
    /**
     * what holds the code and obj the exception itself, so a Handler can branch on the code and
     * read mErrorMsg.
     */
    public Message ToMessage(){
        Message msg = new Message();
        msg.what = mErrorCode;
        msg.obj = this;
        return msg;
    }
}
