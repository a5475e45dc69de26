/*
 * Per-request settings with defaults of a 10-unit timeout and no extra headers; subclasses
 * override either getter.
 */
package com.lanmeto.libcommon.config;

import java.util.Map;

public class RequestConfig {

    //超时时间
    public int getTimeout() {
        return 10;
    }

    //请求头
    public Map<String, String> getHeaders() {
        return null;
    }
}
