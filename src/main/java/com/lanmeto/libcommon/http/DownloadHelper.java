/*
 * Downloads a URL into a local file through a streaming GET, optionally resuming from the file's
 * current length with a Range header. downloadWithHeaders prepares the target file and builds the
 * request. It then hands the response to a DownloadSubscriber, which calls back into writeStream
 * to append the body to the file through a progress-counting source. The cancelled flag is shared
 * with that subscriber and its StreamProgressListener. cancel sets the flag and asks
 * DisposableManager to dispose the key pathHash, and the counting source then stops passing data
 * on.
 */
package com.lanmeto.libcommon.http;

import android.support.annotation.NonNull;

import com.lanmeto.libcommon.core.RxRetrofit;
import com.lanmeto.libcommon.client.RetrofitClient;
import com.lanmeto.libcommon.rx.DisposableManager;
import com.lanmeto.libcommon.rx.RxSchedulers;
import com.lanmeto.libcommon.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public class DownloadHelper {

    /**
     * DisposableManager key for cancel: the hash of the most recent target path as a string,
     * replaced on each download.
     */
    private String pathHash;
    private RetrofitClient apiClient;

    /**
     * Package-visible so StreamProgressListener can read it; cleared at the start of each
     * download, set by cancel, and checked on every read of the progress source.
     */
    boolean cancelled = false;

    private DownloadHelper(){
        apiClient = RxRetrofit.getInstance().getClient();
    }

    /**
     * 下载文件，不续传，已存在的目标文件会被重新创建。如果想下载url的一部分，请使用 {@link #downloadWithHeaders}，自己设置Range
     */
    public void download(String url, String targetPath, DownloadCallback listener) {
        // With autoResume false, an existing target is deleted and recreated, so the appending
        // sink in writeStream starts at offset zero.
        downloadWithHeaders(url, targetPath, null, false, listener);
    }

    /**
     * 下载对象。
     *
     * @param autoResume 是否使用续传功能。
     */
    public void resumeDownload(String url, String targetPath, boolean autoResume, DownloadCallback listener) {
        downloadWithHeaders(url, targetPath, null, autoResume, listener);
    }

    /**
     * 为下载添加扩展：自定义Header
     */
    public void downloadWithHeaders(String url, String targetPath, Map<String, String> headers, boolean autoResume, DownloadCallback listener) {
        // Cleared first so a helper that was cancelled before can download again.
        cancelled = false;
        // A writable map is needed because the resume branch may put a Range header into it.
        if(headers == null) {
            headers = new HashMap<>(1);
        }

        File dest = new File(targetPath);
        if (!dest.exists()) {
            File parent = dest.getParentFile();
            // createNewFile is only tried when the parent directory exists or has just been made.
            if (parent.exists() || parent.mkdirs()) {
                try {
                    dest.createNewFile();
                } catch (Exception e) {
                    listener.onError(e);
                    return;
                }
            }
        } else {
            // Without resume the old content is removed; writeStream always appends, so leftover
            // bytes would otherwise stay in front of the new body.
            if(!autoResume) {
                FileUtil.deleteFile(targetPath);
                try {
                    dest.createNewFile();
                } catch (Exception e) {
                    listener.onError(e);
                    return;
                }
            } else {
                //续传时从已下载的长度开始请求
                long downloadSize = dest.length();
                // An empty existing file sends no Range and fetches the whole body; a 1500-byte
                // partial file sends "Range: bytes=1500-".
                if(downloadSize > 0) {
                    headers.put("Range", "bytes="+downloadSize+"-");
                }
            }
        }
        pathHash = String.valueOf(targetPath.hashCode());
        // Read after the file is prepared: 0 for a new or recreated file, otherwise the bytes
        // already on disk. DownloadSubscriber adds these to the content length to get the total.
        long resumePosition = dest.length();
        apiClient.createService(DownloadApi.class)
                 .fetch(url, headers)
                 .compose(RxSchedulers.ioToIo())
                 .subscribe(new DownloadSubscriber(this, autoResume, resumePosition, dest, listener, targetPath));

    }

    /**
     * 取消下载
     */
    public void cancel() {
        // The flag is set before disposing, so the progress source stops on its next read and
        // writeStream no longer reports errors from the interrupted write.
        cancelled = true;
        DisposableManager.getInstance().dispose(pathHash);
    }

    /**
     * 写文件
     */
    void writeStream(InputStream source, File targetFile, ProgressCallback progressCallback) {
        // Counting starts at the file's current length, so after a resume progress reports bytes
        // on disk rather than bytes of this response.
        Source input = wrapWithProgress(Okio.source(source), targetFile.length(), progressCallback);
        BufferedSource sourceBuffer = Okio.buffer(input);
        BufferedSink sink = null;
        try {
            sink = Okio.buffer(Okio.appendingSink(targetFile));
            sink.writeAll(sourceBuffer);
            sink.flush();
        } catch (Exception e) {
            // Errors raised after cancel are not reported.
            if(!cancelled) {
                progressCallback.onError(e);
            }
        } finally {
            Util.closeQuietly(input);
            Util.closeQuietly(sink);
        }
    }

    /**
     * 跟踪下载进度
     */
    private Source wrapWithProgress(Source source, long inc, ProgressCallback callback) {
        return new ForwardingSource(source) {
            long totalReceived = inc;
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                if(!cancelled) {
                    long readBytes = super.read(sink, byteCount);
                    // Any non-positive read is reported as completion through onComplete.
                    if (readBytes > 0) {
                        totalReceived += readBytes;
                        callback.onProgress(totalReceived);
                        return readBytes;
                    } else {
                        callback.onComplete();
                        return 0;
                    }
                } else {
                    // Once cancelled, the upstream source and the target buffer are closed and
                    // nothing more is passed on.
                    Util.closeQuietly(source);
                    Util.closeQuietly(sink);
                    return 0;
                }
            }
        };
    }

    public static DownloadHelper create() {
        return new DownloadHelper();
    }

    /**
     * progress and total are byte counts; total is -1 when the server gives no content length.
     */
    public interface DownloadCallback {

        void onProgress(long progress, long total);

        void onError(@NonNull Exception e);

        void onComplete(@NonNull String targetPath);
    }

    public interface DownloadApi {
        @GET
        @Streaming
        @Headers("Accept:application/octet-stream")
        io.reactivex.Observable<ResponseBody> fetch(@Url String url, @HeaderMap Map<String, String> headers);
    }

    /**
     * 进度监听
     */
    public interface ProgressCallback {
        /**
         * Receives the running byte count, including any bytes that were already in the file
         * before a resume.
         */
        void onProgress(long progress);
        void onComplete();
        void onError(Exception e);
    }
}
