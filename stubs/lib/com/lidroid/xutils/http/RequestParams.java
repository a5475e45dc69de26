// Stand-in for xUtils 2 (com.lidroid.xutils): query parameters, headers and body of one request, turned into an OkHttp request.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.BufferedSink;

public class RequestParams {
    private final List<String[]> queries = new ArrayList<String[]>();
    private final List<String[]> headers = new ArrayList<String[]>();
    private HttpEntity bodyEntity;
    private String contentType;

    public void addQueryStringParameter(String name, String value) {
        queries.add(new String[]{name, value});
    }

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    /** Overrides the body entity's own content type. */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    Request.Builder toRequest(String method, String url, final HttpHandler<?> handler) {
        HttpUrl.Builder u = HttpUrl.get(url).newBuilder();
        for (String[] q : queries) {
            u.addQueryParameter(q[0], q[1]);
        }
        Request.Builder b = new Request.Builder().url(u.build());
        for (String[] h : headers) {
            b.addHeader(h[0], h[1]);
        }
        RequestBody body = null;
        if (!"GET".equals(method)) {
            String type = contentType != null ? contentType
                    : bodyEntity != null && bodyEntity.getContentType() != null ? bodyEntity.getContentType().getValue() : null;
            final MediaType mediaType = type == null ? null : MediaType.parse(type);
            final HttpEntity entity = bodyEntity;
            body = entity == null ? RequestBody.create(mediaType, new byte[0]) : new RequestBody() {
                @Override
                public MediaType contentType() {
                    return mediaType;
                }

                @Override
                public long contentLength() {
                    return entity.getContentLength();
                }

                @Override
                public void writeTo(final BufferedSink sink) throws IOException {
                    handler.uploadTotal(entity.getContentLength());
                    entity.writeTo(new OutputStream() {
                        long count;

                        @Override
                        public void write(int b) throws IOException {
                            write(new byte[]{(byte) b}, 0, 1);
                        }

                        @Override
                        public void write(byte[] b, int off, int len) throws IOException {
                            sink.write(b, off, len);
                            count += len;
                            handler.progress(count, true, count == entity.getContentLength());
                        }
                    });
                }
            };
        }
        return b.method(method, body);
    }
}
