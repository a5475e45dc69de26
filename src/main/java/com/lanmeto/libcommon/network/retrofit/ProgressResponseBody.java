/*
 * Wraps a ResponseBody so that reading it reports cumulative bytes read to a listener. Length and
 * content type delegate to the wrapped body. The wrapped source is built once and cached, so every
 * reader shares one byte counter.
 */
package com.lanmeto.libcommon.network.retrofit;

import android.support.annotation.NonNull;

import io.reactivex.annotations.Nullable;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 包装服务器返回的数据的响应体，并且添加进度监听器
 */
public class ProgressResponseBody extends ResponseBody {
    private ResponseBody responseBody;
    private ProgressListener progressListener;
    /**
     * Cached so that repeated source() calls return the same stream instead of rewrapping and
     * resetting the count.
     */
    private BufferedSource bufferedSource;


    private ProgressResponseBody() {

    }

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Nullable
    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public BufferedSource source() {
        if (bufferedSource == null)
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
        return bufferedSource;
    }

    private Source wrapSource(Source source){
        return new ForwardingSource(source) {
            // Running total for this wrapper. For a 16384-byte body read as 8192, 8192 and then
            // -1, it reports 8192/16384, 16384/16384 and then 16384/16384 again.
            long totalBytesRead = 0L;
            @Override
            public long read(@NonNull Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);

                // read() returns the number of bytes read, or -1 if this source is exhausted.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                // A null listener is allowed; bytes are then counted but not reported.
                if (progressListener != null)
                    progressListener.onProgress(totalBytesRead, responseBody.contentLength());
                return bytesRead;
            }
        };
    }

    /**
     * Receives bytes read so far and the expected total, once per read call, including the final
     * call at end of stream.
     */
    public interface ProgressListener {
        void onProgress(long read, long total);
    }
}
