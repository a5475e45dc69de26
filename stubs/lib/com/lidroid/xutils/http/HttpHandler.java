// Stand-in for xUtils 2 (com.lidroid.xutils): one request run through OkHttp; its callbacks reach the main thread.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class HttpHandler<T> implements Runnable {
    public enum State { WAITING, LOADING, FAILURE, CANCELLED, SUCCESS }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final OkHttpClient client;
    private final HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final File target;
    private final boolean autoResume;
    private final RequestCallBack<T> callBack;
    private volatile State state = State.WAITING;
    private volatile Call call;
    private long total;
    private long current;
    private long lastProgress;

    public HttpHandler(OkHttpClient client, HttpMethod method, String url, RequestParams params,
                       File target, boolean autoResume, RequestCallBack<T> callBack) {
        this.client = client;
        this.method = method;
        this.url = url;
        this.params = params == null ? new RequestParams() : params;
        this.target = target;
        this.autoResume = autoResume;
        this.callBack = callBack;
    }

    public State getState() {
        return state;
    }

    /** Stops the request; the callback hears nothing more. */
    public void cancel() {
        // Unlike xUtils 2, whose cancel calls the callback's onCancelled, no cancellation is
        // reported here.
        stop();
    }

    /** Stops the request and reports how far it got through onPause(total, current). */
    public void pause() {
        if (stop()) {
            final long t = total, c = current;
            post(() -> callBack.onPause(t, c));
        }
    }

    private synchronized boolean stop() {
        if (state == State.SUCCESS || state == State.FAILURE || state == State.CANCELLED) {
            return false;
        }
        state = State.CANCELLED;
        Call c = call;
        if (c != null) {
            c.cancel();
        }
        return true;
    }

    public ResponseStream sendSync() throws HttpException {
        try {
            Response response = execute(0);
            if (!response.isSuccessful()) {
                String body = response.body().string();
                throw new HttpException(response.code() + " " + body, null);
            }
            return new ResponseStream(response);
        } catch (IOException e) {
            throw new HttpException(e.getMessage(), e);
        }
    }

    @Override
    public void run() {
        synchronized (this) {
            if (state == State.CANCELLED) {
                return;
            }
            // The callback gets no onStart when loading begins, unlike xUtils 2, whose handler
            // calls onStart before the request is sent.
            state = State.LOADING;
        }
        try {
            long resumeFrom = target != null && autoResume && target.isFile() ? target.length() : 0;
            try (Response response = execute(resumeFrom)) {
                if (response.code() == 416 && resumeFrom > 0) {
                    // the target already holds the whole file
                    success(response, target);
                } else if (!response.isSuccessful()) {
                    // The msg handed on is the response body, and the status code exists only in
                    // the exception's text. In xUtils 2 the HttpException carries the code, which
                    // getExceptionCode returns.
                    fail(new HttpException(response.code() + " " + response.message(), null), response.body().string());
                } else if (target == null) {
                    success(response, response.body().string());
                } else {
                    boolean append = response.code() == 206;
                    save(response, append ? resumeFrom : 0, append);
                    success(response, target);
                }
            }
        } catch (IOException | RuntimeException e) {
            fail(new HttpException(e.getMessage(), e), e.getMessage());
        }
    }

    private Response execute(long resumeFrom) throws IOException {
        okhttp3.Request.Builder b = params.toRequest(method.name(), url, this);
        if (resumeFrom > 0) {
            b.header("Range", "bytes=" + resumeFrom + "-");
        }
        synchronized (this) {
            if (state == State.CANCELLED) {
                throw new IOException("Canceled");
            }
            call = client.newCall(b.build());
        }
        return call.execute();
    }

    private void save(Response response, long start, boolean append) throws IOException {
        File parent = target.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        long length = response.body().contentLength();
        total = length < 0 ? -1 : start + length;
        current = start;
        byte[] buf = new byte[8192];
        try (InputStream in = response.body().byteStream();
             OutputStream out = new FileOutputStream(target, append)) {
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                progress(current + n, false, false);
            }
        }
        progress(current, false, true);
    }

    /** Counts bytes moved and reports them through onLoading at most every 100 ms, and at the end. */
    void progress(long now, boolean uploading, boolean last) {
        current = now;
        long time = System.currentTimeMillis();
        if (callBack != null && state == State.LOADING && (last || time - lastProgress >= 100)) {
            lastProgress = time;
            final long t = total, c = now;
            post(() -> callBack.onLoading(t, c, uploading));
        }
    }

    void uploadTotal(long length) {
        total = length;
        current = 0;
    }

    @SuppressWarnings("unchecked")
    private void success(Response response, Object result) {
        final ResponseInfo<T> info = new ResponseInfo<T>((T) result, response.headers());
        synchronized (this) {
            if (state != State.LOADING) {
                return;
            }
            state = State.SUCCESS;
        }
        post(() -> callBack.onSuccess(info));
    }

    private void fail(final HttpException error, final String msg) {
        synchronized (this) {
            if (state != State.LOADING) {
                return;
            }
            state = State.FAILURE;
        }
        post(() -> callBack.onFailure(error, msg));
    }

    private void post(Runnable r) {
        if (callBack != null) {
            MAIN.post(r);
        }
    }
}
