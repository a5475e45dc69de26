/*
 * Starts a file upload into a folder. checkPermissionAndUpload builds the target item from the
 * static currentParentItem, asks the API client for permission on it, and calls startUpload only
 * on success; startUpload then queues a new task with UploadManager. The two methods share
 * itemToUpload, so startUpload uses whichever item the most recent checkPermissionAndUpload
 * stored.
 */
package com.lanmeto.anyshare.zfive.global;

import android.content.Context;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.transport.bean.Five_UploadTaskData;
import com.lanmeto.anyshare.zfive.transport.logic.UploadManager;
import com.lanmeto.anyshare.zfive.util.NetworkUtils2;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.docapi.FileApiClient2;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;
import com.lanmeto.libcommon.zfive.bean.upload.Five_UploadFileInfo;
import com.lanmeto.libcommon.zfive.util.RandomUtil;

import java.io.File;
import java.util.Date;

public class UploadHelper {
    private Context context;
    private FileApiClient2 apiClient;
    private int chunkSize;
    public static long uploadStartTime;
    public static String currentPath;
    public static boolean sIsUploading;

    public static Five_ANObjectItem currentParentItem;
    private Five_ANObjectItem itemToUpload;

    public UploadHelper(Context context, FileApiClient2 apiClient, int chunkSize) {
        this.context = context;
        this.apiClient = apiClient;
        this.chunkSize = chunkSize;
    }

    /**
     * currentParentItem must be set first, because it is read without a null check; the target
     * docid comes from its mParentDocId, not from its own id. A null docid, the docid oldbase, or
     * no network ends the call without a toast.
     */
    public void checkPermissionAndUpload(Five_UploadFileInfo fileInfo) {
        itemToUpload = new Five_ANObjectItem();
        itemToUpload.docid = currentParentItem.mParentDocId;
        itemToUpload.doctype = currentParentItem.doctype;
        itemToUpload.typeName = currentParentItem.typeName;
        if (itemToUpload.docid == null)
            return;
        if (itemToUpload.docid != null && "oldbase".equals(itemToUpload.docid)) {
            return;
        }
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            return;
        }
        if (itemToUpload != null) {
            apiClient.checkPermission(itemToUpload.docid, 16, new FileApiClient2.PermissionCallback() {
                @Override
                public void onSuccess() {
                    startUpload(fileInfo);
                }

                @Override
                public void onDenied() {
                    ToastUtils2.showToastSafely(context, R.string.toast_upload_fail_no_permission_do_operation);
                }

                @Override
                public void onError(FileInfo fileInfo) {
                    // A missing target folder gets its own message. Any other error shows the
                    // server-timeout toast, but only while the network is up, so a failure while
                    // offline stays silent.
                    if (fileInfo != null && (fileInfo.kind == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS||fileInfo.kind ==ErrorCodeConstants.DESTINATION_OBJECT_REQUESTED_NOT_EXISTS)) {
                        ToastUtils2.showToastSafely(context, R.string.toast_upload_fail_folder_is_not_exist);
                    } else {
                        if (NetworkUtils2.isNetworkAvailable(context))
                            ToastUtils2.showToastSafely(context, R.string.login_config_server_timeout);
                    }
                }
            });
        }
    }

    public void startUpload(Five_UploadFileInfo fileInfo) {
        // File treats fileName as a path, so a bare name resolves against the process's working
        // directory.
        if (!fileExists(fileInfo.fileName)) {
            ToastUtils2.showToastSafely(context, R.string.toast_upload_fail_file_is_not_exist);
            return;
        } else {
            ToastUtils2.showToastSafely(context, R.string.toast_sync_uploading);
            Five_UploadTaskData uploadData = new Five_UploadTaskData();
            // The comparison is strictly greater: with a chunk size of 4,194,304 bytes, a file of
            // exactly that size is not marked large, while a file one byte bigger is.
            if (fileInfo.fileSize > chunkSize) {
                uploadData.setLargeFile(true);
            } else {
                uploadData.setLargeFile(false);
            }
            uploadData.setObjectItem(itemToUpload);
            // Every new task starts at status 0 and progress 0; the timestamp below records its
            // creation time, and onDup is set to 3 for every task.
            uploadData.setStatus(0);
            uploadData.setProgress(0);
            uploadData.setTaskId(RandomUtil.timeBasedId() + "");
            uploadData.setFileInfo(fileInfo);
            // timestamp receives the creation time in epoch milliseconds.
            uploadData.timestamp = new Date().getTime();
            uploadData.onDup = 3;
            UploadManager.getInstance().addTask(uploadData);
        }
    }

    private boolean fileExists(String fileName) {
        File file = new File(fileName);
        return file.exists();
    }
}
