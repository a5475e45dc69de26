package com.example.asacpubliclibrary.bean.error;

/**
 * A failed request as the callers show it: the server's errcode and errmsg and its detail text,
 * or -1001 (no network) / -10000 (no usable answer) with a local message.
 */
public class AuthErrorInfo {
    public int code;
    public String message;
    public String detail;
}
