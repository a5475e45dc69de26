/*
 * Drives one upload task through either a single-request upload or a multi-part upload, and copies
 * each server callback into the shared task object: its status, progress text, error fields and
 * finished result item. After each change it notifies one optional listener. The multi-part path
 * records every finished part's etag and size in the task's extra info and saves them through the
 * task store, so a later call can resume the parts or only finalize them. When the server refuses
 * data for a file version that is already complete, both paths ask for the file's metadata and
 * mark the task done if that lookup succeeds. pause and cancel stop the transfer, set a status and
 * notify.
 */
package com.lanmeto.anyshare.zfive.transport.logic;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.database.UploadTaskDao;
import com.lanmeto.anyshare.zfive.global.TransportConfig;
import com.lanmeto.anyshare.zfive.transport.bean.Five_UploadTaskData;
import com.lanmeto.anyshare.zfive.transport.bean.UploadExtraInfo;
import com.lanmeto.anyshare.zfive.util.NetworkUtils2;
import com.lanmeto.libcommon.docapi.FileApiClient2;
import com.lanmeto.libcommon.docapi.FileApiClient2.MetadataCallback;
import com.lanmeto.libcommon.docapi.FileTransferClient;
import com.lanmeto.libcommon.docapi.FileTransferClient.MultiUploadListener;
import com.lanmeto.libcommon.docapi.FileTransferClient.UploadListener;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.zfive.bean.DocRevisionInfo;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.FileCacheManager;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadTaskController {
    private static final String TAG = "Five_UploadTask";
    /**
     * The single mutable task record that every callback below writes to; the listener receives
     * this same object, not a copy made here.
     */
    private Five_UploadTaskData task;
    /**
     * One transfer client per controller; each start method registers its own listener on it, and
     * cancel or pause clears that listener.
     */
    private FileTransferClient uploader;
    /**
     * Used only for metadata lookups that decide whether an upload the server refused has in fact
     * already finished.
     */
    private FileApiClient2 fileApi;
    private Context context;
    /**
     * Persists part progress (part map, current part number, ended flag) keyed by the task id, so
     * multi-part uploads can resume.
     */
    private UploadTaskDao taskStore;
    private TaskListener listener;

    /**
     * Both clients are built from the same user id, token, domain and two port preferences,
     * falling back to the config defaults. These values are read once here, so later preference
     * changes do not reach an existing controller.
     */
    public UploadTaskController(Five_UploadTaskData task, UploadTaskDao uploaderManager2, Context context) {
        this.task = task;
        this.context = context;
        taskStore = uploaderManager2;
        uploader = new FileTransferClient(this.context,
                AppPreferences.getUserId(this.context),
                AppPreferences.getTokenId(this.context),
                AppPreferences.getDomain(this.context),
                AppPreferences.getStringValue("eacp", TransportConfig.DEFAULT_PORT, this.context),
                AppPreferences.getStringValue("efast", TransportConfig.DEFAULT_SECURE_PORT, this.context)
                );

        fileApi = new FileApiClient2(this.context,
                AppPreferences.getUserId(this.context),
                AppPreferences.getTokenId(this.context),
                AppPreferences.getDomain(this.context),
                AppPreferences.getStringValue("eacp", TransportConfig.DEFAULT_PORT, this.context),
                AppPreferences.getStringValue("efast", TransportConfig.DEFAULT_SECURE_PORT, this.context)
                );

    }

    /**
     * Does nothing when no listener is attached. Status 5, the value the error handlers set on
     * failure, is delivered 1500 ms later through a Handler. A Handler built with no arguments
     * posts to the looper of the calling thread.
     */
    private void notifyListener() {
        if (this.listener != null) {
            // Failed tasks are reported after a short delay
            if (task.status == 5) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again inside the runnable because detachListener may clear the
                        // listener during the delay.
                        if (UploadTaskController.this.listener != null) {
                            UploadTaskController.this.listener.onChanged(task);
                        }
                    }
                }, 1500);
            } else {
                listener.onChanged(task);
            }
        }
    }

    public Five_UploadTaskData getTask() {
        return task;
    }

    public void pause() {
        // Status is set before the transfer is cancelled, so the notification below already
        // carries the paused value.
        task.status = 4;
        uploader.cancel();

        if (this.task != null && this.task.getExtraInfo() != null) {
            // The listener is cleared only while parts are still being sent. Once all parts are
            // done (isEnded), it stays attached, so a completion reply from the finalize request
            // can still update the task.
            if (!this.task.getExtraInfo().isEnded) {
                this.uploader.clearUploadListener();
            }
        }
        notifyListener();
    }

    public void detachListener() {
        if (this.listener != null) {
            this.listener = null;
        }
    }

    /**
     * Starts a single-stream upload to docId using an inline listener that is separate from the
     * multi-part uploadCallback. size is passed through to the client unchanged.
     */
    public void uploadFile(String docId, File tmp, int size) {
        UploadListener callback = new UploadListener() {
            @Override
            public void onProgress(long done, long total) {
                task.setStatus(1);
                notifyListener();
            }

            @Override
            public void onUploadComplete(String docid, String otag, long revision, String docName) {
                task.setStatus(3);
                Five_ANObjectItem objectItem = new Five_ANObjectItem();
                objectItem.display = docName;
                objectItem.docname = docName;
                objectItem.size = task.getFileInfo().fileSize;
                objectItem.docid = docid;
                objectItem.otag = otag;
                objectItem.doctype = task.getObjectItem().doctype;
                objectItem.mModified = revision;
                objectItem.mIsDirectory = false;
                objectItem.attr = 268457300;
                objectItem.mParentPath = task.getObjectItem().docid;
                task.parentItem = objectItem;
                notifyListener();
            }


            @Override
            public void onError(Exception e, FileInfo info) {
                // When the network is unavailable, nothing is recorded, so the task keeps whatever
                // status it had before the error.
                if (NetworkUtils2.isNetworkAvailable(context)) {
                    // This error means the data already reached a completed version. The stored
                    // part doc id and revision are then checked, and if the metadata exists the
                    // upload counts as a success instead of a failure.
                    if (info != null && info.kind == ErrorCodeConstants.ADD_DATA_BLOCK_TO_THE_COMPLETED_FILE_VERSION_IS_NOT_ALLOWED && task.getExtraInfo() != null) {
                        String docId = task.getExtraInfo().partDocId;
                        String otag = task.getExtraInfo().rev;
                        fileApi.getFileMetadata(docId, otag, new MetadataCallback() {
                            @Override
                            public void onSuccess(DocRevisionInfo info) {
                                task.setStatus(3);
                                Five_ANObjectItem objectItem = new Five_ANObjectItem();
                                objectItem.docname = objectItem.display = info.name;
                                objectItem.size = task.getFileInfo().fileSize;
                                objectItem.docid = docId;
                                objectItem.otag = otag;
                                objectItem.doctype = task.getObjectItem().doctype;
                                objectItem.mModified = info.modified;
                                objectItem.mIsDirectory = false;
                                objectItem.attr = 268457300;
                                objectItem.mParentPath = task.getObjectItem().docid;
                                task.parentItem = objectItem;
                                notifyListener();
                            }

                            @Override
                            public void onFailure(FileInfo fileInfo) {
                                task.setStatus(5); //  失败
                                task.error = e;
                                // Records the kind of the original upload error, not anything from
                                // the metadata failure.
                                task.errorCode = info != null ? info.kind : -1;
                                notifyListener();
                            }
                        });
                        return;
                    }
                    task.setStatus(5);
                    task.error = e;
                    task.errorCode = info != null ? info.kind : -1;
                    notifyListener();
                }
            }

            @Override
            public void onSpeedProgress(long done, long total, String speed) {
                task.setStatus(1);
                // Percent is float division scaled by 100 and truncated: done 512 of total 2048
                // gives 0.25 × 100 = 25. With total 0, 0/0 is NaN and the int cast yields 0.
                task.setProgress((int)((float)done/(float)total * 100));
                task.speed = speed;
                // Shows both sizes in decimal units, for example "1.5 MB / 3.0 MB".
                String completeSize = String.format("%s / %s", FileCacheManager.formatFileSizeDecimal(done), FileCacheManager.formatFileSizeDecimal(total));
                task.sizeProgress = completeSize;
                notifyListener();
            }

            @Override
            public void onRename(String name) {
                task.setStatus(6);
                task.parentDir = name;
                task.onDup = 3;
                notifyListener();
            }
        };
        uploader.beginUpload(docId, tmp, size, callback);
    }


    /**
     * Starts a new multi-part upload into the folder given by the task's object docid. The task
     * parameter shadows the field, but uploadCallback always updates the field, so both must be
     * the same record.
     */
    public void uploadBlock(Five_UploadTaskData task, File localFile, int partsSum, int optimalFileSectionSize) {
        uploader.initMultiUpload(task.getObjectItem().docid, task.getFileInfo().filePath, localFile, partsSum, optimalFileSectionSize, 1);
        // The listener is registered right after the init call; the init reply arrives through
        // onUploadInit.
        uploader.setUploadListener(uploadCallback);
    }

    /**
     * Shared listener for every multi-part request. uploadBlock and uploadDoc register it, and
     * onPartDone registers it again before the finalize call, so the completion reply also arrives
     * here.
     */
    MultiUploadListener uploadCallback = new MultiUploadListener() {
        @Override
        public void onProgress(long complete, long total) {

        }

        @Override
        public void onSpeedProgress(long done, long total, String speed) {
            task.setStatus(1);
            task.setProgress((int)((float)done/(float)total * 100));
            task.speed = speed;
            String completeSize = String.format("%s / %s", FileCacheManager.formatFileSizeDecimal(done), FileCacheManager.formatFileSizeDecimal(total));
            task.sizeProgress = completeSize;
            notifyListener();
        }

        @Override
        public void onRename(String name) {
            task.setStatus(6);
            task.parentDir = name;
            task.onDup = 3;
            notifyListener();
        }

        @Override
        public void onError(Exception e, FileInfo info) {
            // Account, device and session errors listed in isTokenError are dropped without
            // changing the task, as are errors while offline.
            if (info != null && isTokenError(info.kind)) {
                return;
            }
            if (!NetworkUtils2.isNetworkAvailable(context)) {
                return;
            }

            // Same completed-version recovery as the single-stream path: a successful metadata
            // lookup on the stored part doc id and revision marks the task done.
            if (info != null && info.kind == ErrorCodeConstants.ADD_DATA_BLOCK_TO_THE_COMPLETED_FILE_VERSION_IS_NOT_ALLOWED && task.getExtraInfo() != null) {
                String docId = task.getExtraInfo().partDocId;
                String otag = task.getExtraInfo().rev;
                fileApi.getFileMetadata(docId, otag, new MetadataCallback() {
                    @Override
                    public void onSuccess(DocRevisionInfo info) {
                        task.setStatus(3);
                        Five_ANObjectItem objectItem = new Five_ANObjectItem();
                        objectItem.docname = objectItem.display = info.name;
                        objectItem.size = task.getFileInfo().fileSize;
                        objectItem.docid = docId;
                        objectItem.otag = otag;
                        objectItem.doctype = task.getObjectItem().doctype;
                        objectItem.mModified = info.modified;
                        objectItem.mIsDirectory = false;
                        objectItem.attr = 268457300;
                        objectItem.mParentPath = task.getObjectItem().docid;
                        task.parentItem = objectItem;
                        notifyListener();
                    }

                    @Override
                    public void onFailure(FileInfo fileInfo) {
                        task.setStatus(5); //  失败
                        task.error = e;
                        // Unlike the single-stream path, this takes the kind from the metadata
                        // failure, or -1 when none is given.
                        task.errorCode = fileInfo != null ? fileInfo.kind : -1;
                        notifyListener();
                    }
                });
                return;
            }

            task.setStatus(5);
            task.error = e;
            task.errorCode = info != null ? info.kind : -1;
            // Without error info, both the message and the detail fall back to the server-timeout
            // string, and uploadedSize becomes -1.
            task.errorMsg = info != null ? info.name : ResourceUtil.getString(R.string.login_config_server_timeout, context);
            task.errorDetail = info != null ? info.path : ResourceUtil.getString(R.string.login_config_server_timeout, context);
            task.uploadedSize = info != null ? info.size : -1;

            notifyListener();
        }

        @Override
        public void onPartError(int p, Exception e, FileInfo info) {
            if (!NetworkUtils2.isNetworkAvailable(context)) {
                return;
            }

            if (info != null && info.kind == ErrorCodeConstants.ADD_DATA_BLOCK_TO_THE_COMPLETED_FILE_VERSION_IS_NOT_ALLOWED && task.getExtraInfo() != null) {
                String docId = task.getExtraInfo().partDocId;
                String otag = task.getExtraInfo().rev;
                fileApi.getFileMetadata(docId, otag, new MetadataCallback() {
                    @Override
                    public void onSuccess(DocRevisionInfo info) {
                        task.setStatus(3);
                        Five_ANObjectItem objectItem = new Five_ANObjectItem();
                        objectItem.docname = objectItem.display = info.name;
                        objectItem.size = task.getFileInfo().fileSize;
                        objectItem.docid = docId;
                        objectItem.otag = otag;
                        objectItem.doctype = task.getObjectItem().doctype;
                        objectItem.mModified = info.modified;
                        objectItem.mIsDirectory = false;
                        objectItem.attr = 268457300;
                        objectItem.mParentPath = task.getObjectItem().docid;
                        task.parentItem = objectItem;
                        notifyListener();
                    }

                    @Override
                    public void onFailure(FileInfo fileInfo) {
                        task.setStatus(5); //  失败
                        task.error = e;
                        task.errorCode = fileInfo != null ? fileInfo.kind : -1;
                        notifyListener();
                    }
                });
                return;
            }

            task.setStatus(5);
            task.error = e;
            task.errorCode = info != null ? info.kind : -1;
            task.errorMsg = info != null ? info.name : ResourceUtil.getString(R.string.login_config_server_timeout, context);
            task.errorDetail = info != null ? info.path : ResourceUtil.getString(R.string.login_config_server_timeout, context);
            task.uploadedSize = info != null ? info.size : -1;
            notifyListener();
        }

        @Override
        public void onUploadInit(String uploadId, String docId, String newName, String rev) {

            task.setStatus(6);
            UploadExtraInfo uploadExtraInfo = new UploadExtraInfo();
            uploadExtraInfo.uploadId = uploadId;
            uploadExtraInfo.partDocId = docId;
            uploadExtraInfo.rev = rev;
            uploadExtraInfo.currentPartNo = 1;
            uploadExtraInfo.isEnded = false;
            task.setExtraInfo(uploadExtraInfo);
            task.parentDir = newName;
            notifyListener();
        }

        @Override
        public void onNextPartDone(String address, int partId, String etag, int size, int offset) {
            // Without extra info, meaning no onUploadInit was received, the finished part is
            // neither recorded nor saved.
            UploadExtraInfo uploadExtraInfo = task.getExtraInfo();
            if (uploadExtraInfo != null) {
                // The current part number is taken from the offset argument, not from partId.
                uploadExtraInfo.currentPartNo = offset;
                try {
                    if (uploadExtraInfo.partInfo != null) {
                        JSONArray array = new JSONArray();
                        array.put(etag);
                        array.put(size);
                        // The part map is keyed by the part number as a string, with an [etag,
                        // size] array as the value, for example {"3": ["abc", 4194304]}. A
                        // repeated part number overwrites its earlier entry.
                        uploadExtraInfo.partInfo.put("" + partId, array);
                    } else {
                        uploadExtraInfo.partInfo = new JSONObject();
                        JSONArray array = new JSONArray();
                        array.put(!TextUtils.isEmpty(etag) ? etag : "");
                        array.put(size);
                        uploadExtraInfo.partInfo.put("" + partId, array);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The part map and the current part number are both saved after each part, so a
                // resume through uploadDoc can hand the stored state to uploadPart.
                taskStore.updatePartInfo(task.taskId, uploadExtraInfo.partInfo.toString());
                taskStore.updateCurrentPartNo(task.taskId, offset);
            }
        }

        @Override
        public void onPartDone(String identifier, int partNumber, String etag, int size) {
            UploadExtraInfo uploadExtraInfo = task.getExtraInfo();
            if (uploadExtraInfo != null) {
                // The last part has arrived: the task is marked ended, the part is added, and the
                // server is asked to join all recorded parts into one file version.
                uploadExtraInfo.isEnded = true;
                try {
                    if (uploadExtraInfo.partInfo != null) {
                        JSONArray array = new JSONArray();
                        array.put(!TextUtils.isEmpty(etag) ? etag : "");
                        array.put(size);
                        uploadExtraInfo.partInfo.put("" + partNumber, array);
                    } else {
                        uploadExtraInfo.partInfo = new JSONObject();
                        JSONArray array = new JSONArray();
                        array.put(!TextUtils.isEmpty(etag) ? etag : "");
                        array.put(size);
                        uploadExtraInfo.partInfo.put("" + partNumber, array);
                    }
                    // completeUpload gets the part doc id, revision, upload id and the full part
                    // map that was built up across callbacks.
                    uploader.completeUpload(uploadExtraInfo.partDocId, uploadExtraInfo.rev, task.getFileInfo().filePath, uploadExtraInfo.uploadId, uploadExtraInfo.partInfo);
                    uploader.setUploadListener(this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Saved with ended = true, so a later uploadDoc skips sending parts and goes
                // straight to the metadata check.
                taskStore.updatePartInfoAndEnded(task.taskId, uploadExtraInfo.partInfo.toString(), true);
            }
        }

        @Override
        public void onUploadComplete(String docid, String otag, long revision, String docName) {
            task.setStatus(3);
            Five_ANObjectItem objectItem = new Five_ANObjectItem();
            objectItem.display = docName;
            objectItem.docname = docName;
            objectItem.size = task.getFileInfo().fileSize;
            objectItem.docid = docid;
            objectItem.otag = otag;
            objectItem.doctype = task.getObjectItem().doctype;
            objectItem.mModified = revision;
            objectItem.mIsDirectory = false;
            objectItem.attr = 268457300;
            objectItem.mParentPath = task.getObjectItem().docid;
            task.parentItem = objectItem;
            notifyListener();
        }

    };

    /**
     * Does nothing unless the task already has extra info from a previous init. If all parts were
     * sent, only finalization is checked; otherwise the parts are sent again through uploadPart.
     */
    public void uploadDoc(String docId, File file, String docsec, String rev, String name, int partsSum, int optimalFileSectionSize) {
        if (task.getExtraInfo() != null) {
            if (task.getExtraInfo().isEnded && task.getExtraInfo().partInfo != null) {

                // docsec is passed as the version to look up, and on success it is also stored as
                // the result's otag.
                fileApi.getFileMetadata(docId, docsec, new MetadataCallback() {
                    @Override
                    public void onSuccess(DocRevisionInfo info) {
                        task.setStatus(3);
                        Five_ANObjectItem objectItem = new Five_ANObjectItem();
                        objectItem.docname = objectItem.display = info.name;
                        objectItem.size = task.getFileInfo().fileSize;
                        objectItem.docid = docId;
                        objectItem.otag = docsec;
                        objectItem.doctype = task.getObjectItem().doctype;
                        objectItem.mModified = info.modified;
                        objectItem.mIsDirectory = false;
                        objectItem.attr = 268457300;
                        objectItem.mParentPath = task.getObjectItem().docid;
                        task.parentItem = objectItem;
                        notifyListener();
                    }

                    @Override
                    public void onFailure(FileInfo fileInfo) {
                        // These two codes mean the file or its completed version does not exist
                        // yet, so the stored parts are submitted again for finalization instead of
                        // failing the task.
                        if (fileInfo != null && (fileInfo.kind == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS || fileInfo.kind == ErrorCodeConstants.DOWNLOAD_UNCOMPLETED_FILE_VERSION_IS_NOT_ALLOWED)) {
                            uploader.completeUpload(task.getExtraInfo().partDocId, task.getExtraInfo().rev, task.getFileInfo().filePath, task.getExtraInfo().uploadId, task.getExtraInfo().partInfo);
                            uploader.setUploadListener(uploadCallback);
                        } else {
                            task.setStatus(5);
                            // When no info is given, the error code falls back to 1000 here,
                            // unlike the -1 used in the callbacks.
                            task.errorCode = fileInfo != null ? fileInfo.kind : 1000;
                            task.errorMsg = fileInfo != null ? fileInfo.name : ResourceUtil.getString(R.string.login_config_server_timeout, context);
                            task.errorDetail = fileInfo != null ? fileInfo.path : ResourceUtil.getString(R.string.login_config_server_timeout, context);
                            notifyListener();
                        }
                    }
                });
            } else {
                // Resumes sending parts; the stored part map and ended flag in the task record are
                // not changed by this call.
                uploader.uploadPart(docId, file, docsec, rev, name, partsSum, optimalFileSectionSize);
                uploader.setUploadListener(uploadCallback);
            }
        }
    }


    public void cancel() {

        // Status 2 is set first so the notification below carries it. Unlike pause, the transfer
        // listener is always cleared, so no later callback can change the task.
        task.status = 2;

        uploader.cancel();

        uploader.clearUploadListener();

        notifyListener();
    }

    /**
     * Only one listener is held; a new one replaces the old one, and null detaches it.
     */
    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    // Error codes that are not reported as a failure of this task
    private boolean isTokenError(int publicStatus) {
        if (publicStatus == ErrorCodeConstants.DEVICE_IS_DISABLED
                || publicStatus == ErrorCodeConstants.DEVICE_IS_ERASED
                || publicStatus == ErrorCodeConstants.DISABLED_OR_PAST_USER
                || publicStatus == ErrorCodeConstants.ACCOUNT_IP_LIMITED
                || publicStatus == ErrorCodeConstants.INSUFFICIENT_SYSTEM_RESOURCES_TO_ACCESS
                || publicStatus == ErrorCodeConstants.ACCOUNT_BINDED_WITH_OTHER_DEVICE
                || publicStatus == ErrorCodeConstants.ADEVICE_ANDROID_IS_LIMITED
                || publicStatus == ErrorCodeConstants.NET_CHANGE_PLEASE_RELOGIN
                || publicStatus == ErrorCodeConstants.ADMIN_IDCARD_UNENABLE
                ) {
            return true;
        } else {
            return false;
        }
    }
}
