/*
 * Uploads a file or a slice of a byte array as an octet-stream body with POST or PUT and reports
 * the Retrofit response through UploadCallback. Both entry points build a RequestBody and share
 * upload, which picks the HTTP method, subscribes, and registers the subscription in
 * DisposableManager under this instance's tag. Only the byte-array path wraps the body in
 * ProgressRequestBody. Its sink reports bytes written and stops forwarding once cancel has set the
 * cancelled flag.
 */
package com.lanmeto.libcommon.http;

import com.lanmeto.libcommon.core.RxRetrofit;
import com.lanmeto.libcommon.client.RetrofitClient;
import com.lanmeto.libcommon.rx.DisposableManager;
import com.lanmeto.libcommon.rx.RxSchedulers;
import com.lanmeto.libcommon.network.retrofit.ApiException;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

/**
 * 上传助手。提供上传接口。
 */
public class UploadHelper {

    private static final String TAG = "FileUploadHelper";
    private static final String METHOD_POST = "POST";
    private static final String METHOD_PUT = "PUT";

    private RetrofitClient apiClient;
    /**
     * Written by cancel and read while the request body is being written; volatile makes the
     * change visible across threads.
     */
    private volatile boolean cancelled = false;
    private String tag;

    private UploadHelper() {
        // Object.toString gives class name plus hash code, a key per instance for
        // DisposableManager.
        tag = toString();
        apiClient = RxRetrofit.getInstance().getClient();
    }

    public static UploadHelper create() {
        return new UploadHelper();
    }

    /**
     * 上传文件。
     * @param method 支持"POST"和"PUT"两种方式。其它方式将以PUT提交。
     * @param requestUrl 请求的URL
     * @param header 扩展Header
     * @param file 待上传的文件
     * @param callback 结果回调
     */
    public void uploadFile(String method, String requestUrl, Map<String, String> header, File file, UploadCallback callback) {
        // The file is sent without ProgressRequestBody, so onProgress is never called for this
        // path.
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        upload(method, requestUrl, header, body, callback);
    }

    /**
     * 上传字节数组中指定的一段，并回调上传进度。
     */
    public void uploadBytes(String method, String requestUrl, Map<String, String> header, byte[] bytes, int offset, int length, UploadCallback callback) {
        // Reset so a helper cancelled before can upload again; offset and length must lie within
        // bytes, e.g. offset 100 and length 50 sends bytes 100 to 149.
        cancelled = false;
        RequestBody body = new ProgressRequestBody(RequestBody.create(MediaType.parse("application/octet-stream"), bytes, offset, length), callback);
        upload(method, requestUrl, header, body, callback);
    }

    /**
     * 发起请求
     */
    private void upload(String method, String requestUrl, Map<String, String> header, RequestBody body, UploadCallback callback) {
        Observable<Response<String>> observable;
        UploadApi uploadApi = apiClient.createService(UploadApi.class);
        // PUT is the default, so any method other than POST, compared ignoring case and including
        // null, sends PUT.
        observable = uploadApi.putFile(requestUrl, body, header);
        if("POST".equalsIgnoreCase(method)) {
            observable = uploadApi.postFile(requestUrl, body, header);
        } else if("PUT".equalsIgnoreCase(method)) {
            observable = uploadApi.putFile(requestUrl, body, header);
        } else {
            uploadApi.putFile(requestUrl, body, header);
        }
        observable.compose(RxSchedulers.ioToMain())
                .subscribe(new Observer<Response<String>>(){

                    @Override
                    public void onNext(Response<String> result) {
                        // Any HTTP status arrives here, because a Response is emitted for non-2xx
                        // replies too; only transport failures reach onError.
                        callback.onResult(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ApiException exception = ApiException.handleException(e);
                        callback.onError(exception);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stored under the instance tag so cancel can dispose it.
                        DisposableManager.getInstance().add(tag, d);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 取消当前上传
     */
    public void cancel() {
        // Disposing ends the call; the flag makes a body that is still being written stop
        // forwarding data.
        DisposableManager.getInstance().dispose(tag);
        cancelled = true;
    }

    /**
     * 扩展Body，并监视传送进度
     */
    private class ProgressRequestBody extends RequestBody {
        RequestBody delegate;
        UploadCallback listener;

        ProgressRequestBody(RequestBody delegate, UploadCallback listener) {
            this.delegate = delegate;
            this.listener = listener;
        }

        private Sink wrapSink(Sink sinkPoint) throws IOException {
            return new ForwardingSink(sinkPoint) {
                long written = 0;
                // Taken once when the sink is wrapped; for byte-array bodies it is the slice
                // length.
                long total = contentLength();
                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    if(!cancelled) {
                        super.write(source, byteCount);
                        written += byteCount;
                        // Keeps reported values at or below the declared total.
                        if (written <= total) {
                            listener.onProgress(written, total);
                        }
                    } else {
                        // When cancelled, the data is neither written nor counted, and the sink
                        // OkHttp passed in is closed.
                        Util.closeQuietly(source);
                        Util.closeQuietly(sinkPoint);
                    }
                }
            };
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // The parameter is replaced by a buffered, counting wrapper; closing it at the end
            // also closes the sink OkHttp supplied.
            sink = Okio.buffer(wrapSink(sink));
            delegate.writeTo(sink);
            sink.flush();
            sink.close();
        }
    }

    /**
     * 上传接口
     */
    public interface UploadApi {

        /**
         * Returning Response<String> keeps status and headers available to onResult.
         */
        @POST
        Observable<Response<String>> postFile(@Url String url, @Body RequestBody body, @HeaderMap Map<String, String> header);

        @PUT
        Observable<Response<String>> putFile(@Url String url, @Body RequestBody body, @HeaderMap Map<String, String> header);
    }

    /**
     * 发送包进度监听
     */
    public interface UploadCallback {
        /**
         * 进度回调
         * @param byteWritten 已写入字节长度
         * @param length 总长度
         */
        void onProgress(long byteWritten, long length);

        /**
         * 请求返回响应时回调
         */
        void onResult(Response<String> response);

        void onError(Exception e);
    }
}
