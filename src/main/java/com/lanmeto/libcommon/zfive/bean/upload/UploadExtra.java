/*
 * Mutable holder for a url, a token and an int status with plain accessors; nothing is checked,
 * and unset fields stay null or 0.
 */
package com.lanmeto.libcommon.zfive.bean.upload;

public class UploadExtra {

    private String url;
    private String token;
    private int status;

    public void setStatus(int status) {
        this.status = status;
    }

    public String getToken() {
        return token;
    }

    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
