// Stand-in for xUtils 2 (com.lidroid.xutils): the open reply of a synchronous request (status, headers, body stream).
package com.lidroid.xutils.http;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;

import java.io.InputStream;

import okhttp3.Headers;
import okhttp3.Response;

public class ResponseStream {
    private final Response response;

    ResponseStream(Response response) {
        this.response = response;
    }

    public HttpResponse getBaseResponse() {
        // Each call builds a fresh response holding only status and headers, with no entity; the
        // body comes only through getBaseStream.
        BasicHttpResponse r = new BasicHttpResponse(HttpVersion.HTTP_1_1, response.code(), response.message());
        r.setHeaders(toHeaders(response.headers()));
        return r;
    }

    public InputStream getBaseStream() {
        return response.body().byteStream();
    }

    static Header[] toHeaders(Headers headers) {
        Header[] all = new Header[headers.size()];
        for (int i = 0; i < all.length; i++) {
            all[i] = new BasicHeader(headers.name(i), headers.value(i));
        }
        return all;
    }
}
