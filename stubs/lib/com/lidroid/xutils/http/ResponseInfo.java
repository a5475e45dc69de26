// Stand-in for xUtils 2 (com.lidroid.xutils): the result of a finished request (body text or saved file) and its headers.
package com.lidroid.xutils.http;

import org.apache.http.Header;

import okhttp3.Headers;

public final class ResponseInfo<T> {
    public final T result;
    private final Header[] headers;

    public ResponseInfo(T result, Headers headers) {
        this.result = result;
        this.headers = ResponseStream.toHeaders(headers);
    }

    public Header[] getAllHeaders() {
        return headers;
    }
}
