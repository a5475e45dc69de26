/*
 * Receives the streamed body of a DownloadHelper request, works out the total size for progress,
 * and passes the body's stream to the helper's writeStream with a StreamProgressListener built on
 * its own fields. Request errors are converted by ApiException.handleException and reported on the
 * main thread.
 */
package com.lanmeto.libcommon.http;

import com.lanmeto.libcommon.network.retrofit.ApiException;
import com.lanmeto.libcommon.thread.MainThread;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.InputStream;

import okhttp3.ResponseBody;

/**
 * OkHttp解析后的下载内容接收类。
 */
class DownloadSubscriber implements Observer<ResponseBody> {

    final DownloadHelper helper;
    final boolean resume;
    /**
     * Bytes already in the target file when the request was sent; 0 unless resuming.
     */
    final long length;
    final File file;
    final DownloadHelper.DownloadCallback callback;
    final String path;

    DownloadSubscriber(DownloadHelper helper, boolean resume, long length, File file, DownloadHelper.DownloadCallback callback, String path) {
        this.helper = helper;
        this.resume = resume;
        this.length = length;
        this.file = file;
        this.callback = callback;
        this.path = path;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(ResponseBody body) {
        // With resume and a known length, total = body length + bytes on disk, so 1500 on disk and
        // a 500-byte body gives 2000; otherwise it is the body length, -1 if unknown.
        long fileLength = resume && body.contentLength() >= 0 ? body.contentLength() + length : body.contentLength();
        InputStream stream = body.byteStream();
        helper.writeStream(stream, file, new StreamProgressListener(this, fileLength));
    }

    @Override
    public void onError(Throwable e) {
        MainThread.runOnMainThread(() -> callback.onError(ApiException.handleException(e)));
    }

    @Override
    public void onComplete() {
    }
}
