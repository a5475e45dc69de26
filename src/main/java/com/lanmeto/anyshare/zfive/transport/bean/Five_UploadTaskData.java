/*
 * Holds the state of one upload task: the file info, the target and parent items, a status code,
 * progress, uploaded size, speed text and error details. Some of these sit behind getters and
 * setters and the rest are public fields. It has no behaviour beyond those plain accessors.
 */
package com.lanmeto.anyshare.zfive.transport.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.bean.upload.Five_UploadFileInfo;

public class Five_UploadTaskData implements Parcelable {

    private static final long version = 1l;

    /**
     * Status codes 0 to 8 use the same values as the download task constants, with STATUS_DONE
     * added as 9.
     */
    public static final int STATUS_NEW_TASK = 0;
    public static final int STATUS_WAITING = 1;
    public static final int STATUS_UPLOADING = 2;
    public static final int STATUS_PAUSE = 3;
    public static final int STATUS_COMPLETED = 4;
    public static final int STATUS_FAILURE = 5;

    public static final int STATUS_CANCEL = 6;

    public static final int STATUS_WAITING_NET = 7;
    public static final int STATUS_WAITING_WIFI = 8;
    public static final int STATUS_DONE = 9;

    private Five_UploadFileInfo fileInfo;
    /**
     * Set for a file larger than one upload part.
     */
    private boolean largeFile = false;
    public int status;
    public String parentName;
    public int progress;

    /**
     * taskId is public and is also reachable through getTaskId and setTaskId, so both paths read
     * and write the same field.
     */
    public String taskId;
    private Five_ANObjectItem objectItem;
    private UploadExtraInfo extraInfo;
    public String errorDetail;
    public String uploadId;

    /**
     * progress is stored on its own and is not derived from uploadedSize here, so no setter keeps
     * them in step.
     */
    public long uploadedSize;
    public long timestamp;

    /**
     * error keeps the thrown exception itself, while errorCode, errorMsg and errorDetail are
     * separate fields that are each set independently.
     */
    public Exception error;
    public int errorCode;
    public String speed;
    /**
     * onDup starts at 2, and no code in this class changes it.
     */
    public int onDup = 2;

    public String errorMsg;
    public String parentDir;
    public Five_ANObjectItem parentItem;
    public String sizeProgress;


    public String getTaskId() {
        return taskId;
    }

    public Five_UploadFileInfo getFileInfo() {
        return fileInfo;
    }

    public int getStatus() {
        return status;
    }

    public int getProgress() {
        return progress;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setFileInfo(Five_UploadFileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

    public Five_ANObjectItem getObjectItem() {
        return objectItem;
    }

    public void setObjectItem(Five_ANObjectItem objectItem) {
        this.objectItem = objectItem;
    }

    public UploadExtraInfo getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(UploadExtraInfo extraInfo) {
        this.extraInfo = extraInfo;
    }

    public boolean isLargeFile() {
        return largeFile;
    }

    public void setLargeFile(boolean largeFile) {
        this.largeFile = largeFile;
    }

    /**
     * All fields start at Java defaults except largeFile (false) and onDup (2).
     */
    public Five_UploadTaskData() {

    }

    @Override
    public int describeContents() {

        // Returning 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

}
