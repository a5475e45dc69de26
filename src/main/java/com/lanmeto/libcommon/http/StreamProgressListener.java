/*
 * Relays DownloadHelper's progress source to the caller's DownloadCallback, posting each event to
 * the main thread with the subscriber's total length and target path. Progress is dropped once the
 * helper is cancelled; completion and errors are not filtered here.
 */
package com.lanmeto.libcommon.http;

import com.lanmeto.libcommon.thread.MainThread;

class StreamProgressListener implements DownloadHelper.ProgressCallback {

    final long length;
    final DownloadSubscriber subscriber;

    StreamProgressListener(DownloadSubscriber downloadSubscriber, long length) {
        this.subscriber = downloadSubscriber;
        this.length = length;
    }

    @Override
    public void onProgress(long progress) {
        if(!subscriber.helper.cancelled) {
            MainThread.runOnMainThread(() -> subscriber.callback.onProgress(progress, length));
        }
    }

    @Override
    public void onComplete() {
        MainThread.runOnMainThread(() -> subscriber.callback.onComplete(subscriber.path));
    }

    @Override
    public void onError(Exception e){
        MainThread.runOnMainThread(() -> subscriber.callback.onError(e));
    }
}
