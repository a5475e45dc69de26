/*
 * Runs one download for a Five_DownloadTaskData through FileTransferClient and copies the client's
 * callbacks into the task record's status, progress, size text, speed and error fields. After each
 * change, the optional TaskListener receives the same task object. startDownload can call itself
 * again in two cases: after a URI_ILLEGAL_PARAMS error, once the task has been saved through
 * DownloadManager, and whenever onStatus supplies a new revision. pause and cancel stop the
 * client's requests and drop its download listener, then notify the listener.
 */
package com.lanmeto.anyshare.zfive.transport.logic;

import android.content.Context;
import android.text.TextUtils;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.global.TransportConfig;
import com.lanmeto.anyshare.zfive.transport.bean.Five_DownloadTaskData;
import com.lanmeto.anyshare.zfive.util.NetworkUtils2;
import com.lanmeto.libcommon.docapi.FileTransferClient;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.FileCacheManager;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;

public class DownloadTask {

    private static final String TAG = "Five_DownloadTask";
    private Five_DownloadTaskData task;
    private TaskListener listener;
    private FileTransferClient downloader;
    private Context context;
    private boolean finished;
    /**
     * Starts as null, so the first matching error for any revision triggers a retry.
     */
    private String retriedRev;

    public DownloadTask(Five_DownloadTaskData task, Context context) {
        this.task = task;
        this.context = context;
        // One client is built per task from the stored user id, token and domain, plus two port
        // settings. TransportConfig defaults are used when the port keys are absent.
        downloader = new FileTransferClient(this.context, AppPreferences.getUserId(context), AppPreferences.getTokenId(context), AppPreferences.getDomain(context), AppPreferences.getStringValue("eacp", TransportConfig.DEFAULT_PORT, this.context), AppPreferences.getStringValue("efast", TransportConfig.DEFAULT_SECURE_PORT, this.context));
    }

    private void notifyListener() {
        if (listener != null)
            listener.onChanged(task);
    }

    //下载暂停
    public void pause() {
        // Status 3 marks a pause; cancel follows the same sequence with status 6.
        task.status = 3;
        downloader.cancelRequests();
        downloader.clearDownloadListener();
        notifyListener();
    }

    public void clearListener() {
        if (listener != null)
            listener = null;
    }

    public Five_DownloadTaskData getTask() {
        return task;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void startDownload(final String docId, final String savePath, final String name, final String rev) {
        // A bare item carrying only the doc id is passed to DownloadManager.prepareItem, which
        // does nothing while the service is unconnected.
        final Five_ANObjectItem copy = new Five_ANObjectItem();
        copy.docid = docId;
        DownloadManager.getInstance().prepareItem(copy);
        downloader.startDownload(docId, savePath, name, rev, new FileTransferClient.DownloadListener2() {
            @Override
            public void onSuccess() {
                finished = true;
                task.status = 4;
                // On success both sides of the text show task.size, formatted twice; progress
                // itself is not changed here.
                String progress = String.format("%s / %s", FileCacheManager.formatFileSizeDecimal(task.size), FileCacheManager.formatFileSizeDecimal(task.size));
                task.sizeprogress = progress;
                task.objectItem.mDownloadDate = System.currentTimeMillis();
                notifyListener();
            }

            @Override
            public void onFailure(Exception e, String type) {
                // Only json_error failures change the task. Any other type leaves the task
                // unchanged, and the listener is not called.
                if ("json_error".equals(type)) {
                    task.status = 5;
                    task.errorCode = ErrorCodeConstants.WATERMARK_MAKE_SERVER_NOTVALID;
                    task.errormsg = ResourceUtil.getString(R.string.watermark_make_server_notvalid, context);
                    task.speed = "0KB/s";
                    notifyListener();
                }
            }

            @Override
            public void onError(Exception e, FileInfo info) {
                // A 400002 error saves the task and restarts the download once per revision.
                if (info != null && info.kind == ErrorCodeConstants.URI_ILLEGAL_PARAMS && !TextUtils.equals(rev, retriedRev)) {
                    retriedRev = rev;
                    DownloadManager.getInstance().saveTask(docId, rev);
                    // The return stops this failed attempt from also marking the task as an error
                    // once the restarted download has begun.
                    startDownload(docId, savePath, name, rev);
                    return;
                }
                // Silent error codes and errors while offline return without touching status, so
                // the task keeps its last state and the listener is not called.
                if (info != null && isSilentError(info.kind)) {
                    return;
                }
                //网络未连接时不报错
                if (!NetworkUtils2.isNetworkAvailable(
                        context)) {
                    return;
                }
                task.status = 5;
                // Without a FileInfo, the code becomes -1, the message falls back to the
                // server-timeout string, and the limit size becomes -1.
                task.errorCode = info != null ? info.kind : -1;
                task.errormsg = info != null ? info.name : ResourceUtil.getString(R.string.login_config_server_timeout, context);
                task.fileTransportLimitSize = info != null ? info.size : -1L;
                task.speed = "0KB/s";
                notifyListener();
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize, String speed) {
                task.status = 2;
                // The percentage is computed in float: 512 of 2048 bytes gives 0.25 * 100 = 25.
                // With a totalSize of 0, the division yields Infinity or NaN, which the int cast
                // turns into Integer.MAX_VALUE or 0.
                task.progress = (int) (bytesWritten / (float) totalSize * 100);
                // The written part comes from bytesWritten, but the total comes from task.size
                // rather than totalSize.
                String progress = String.format("%s / %s", FileCacheManager.formatFileSizeDecimal(bytesWritten), FileCacheManager.formatFileSizeDecimal(task.size));
                task.sizeprogress = progress;
                // An empty speed string keeps the previous speed text.
                if (!TextUtils.isEmpty(speed)) task.speed = speed;
                notifyListener();
            }

            //拿到新的rev后重新开始下载
            @Override
            public void onStatus(String rev) {
                // The new revision is stored through DownloadManager.updateTask before the
                // download restarts with it.
                DownloadManager.getInstance().updateTask(docId, rev);
                startDownload(docId, savePath, name, rev);
            }
        });
    }

    /**
     * onError ignores these codes entirely: the task status is not changed and no notification is
     * sent.
     */
    private boolean isSilentError(int code) {
        return code == ErrorCodeConstants.DEVICE_IS_DISABLED
                || code == ErrorCodeConstants.DEVICE_IS_ERASED
                || code == ErrorCodeConstants.ACCOUNT_BINDED_WITH_OTHER_DEVICE
                || code == ErrorCodeConstants.DISABLED_OR_PAST_USER
                || code == ErrorCodeConstants.ACCOUNT_IP_LIMITED
                || code == ErrorCodeConstants.ADEVICE_ANDROID_IS_LIMITED;
    }

    public void cancel() {
        task.status = 6;
        downloader.cancelRequests();
        downloader.clearDownloadListener();
        notifyListener();
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

}
