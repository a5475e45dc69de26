/*
 * Describes one upload task: the local file, its target folder and item, progress, state code and
 * error, plus multipart resume data in partInfo. It crosses Android components as a Parcelable,
 * with writeToParcel and the Parcel constructor handling the same fields in the same order.
 * UploadTaskDao stores a subset of the fields in its table and rebuilds tasks from rows. copyOf
 * and clone give field copies that share the referenced objects.
 */
package com.lanmeto.modulebase.bean.transport;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.bean.upload.UploadFileInfo;
import com.lanmeto.libcommon.global.AppConstants;

/**
 * @Dec：上传任务
 */
public class UploadTaskData implements Parcelable, Cloneable {

    /**
     * The state codes 1 to 8 use the same numbers as the TASK_STATUS_ codes of DownloadTaskData.
     */
    public static final int STATUS_PAUSE = 3;
    /**
     * 状态上传完成
     */
    public static final int STATUS_COMPLETED = 4;
    /**
     * 上传失败
     */
    public static final int STATUS_FAILURE = 5;

    /**
     * 任务取消
     */
    public static final int STATUS_CANCEL = 6;

    /**
     * 无网等待上传
     */
    public static final int STATUS_WAITING_NET = 7;
    /**
     * 等wifi网络中
     */
    public static final int STATUS_WAITING_WIFI = 8;
    public static final int STATUS_UNKNOWN = 9;
    /**
     * Default for state; UploadTaskDao also writes 0 when it resets a task and reads a missing
     * state as 0.
     */
    public static final int STATUS_NONE = 0;

    public static final int STATUS_WAITING = 1; //等待上传
    public static final int STATUS_UPLOADING = 2;   //正在上传

    public String taskId;
    public int progress;
    public int state;
    public UploadFileInfo fileInfo;
    public ANObjectItem objectItem;
    public long time;
    public String localPath;
    public String sizeProgress;
    public String title;
    public Exception error;
    public int errorCode;
    public String parentPath;
    public String fileName;
    public long uploadedSize;


    /**
     * 是否免确认上传
     */
    public int onDup = AppConstants.CHECK_NAME_IF_SAME__AUTO_RENAME;
    public String uploadDocId;
    /**
     * Filled by UploadTaskDao from the multipart columns of a task row; neither parceled nor
     * copied by copyOf.
     */
    public MultipartUploadInfo partInfo;
    public ANObjectItem parentItem;
    public boolean largeFile = false;
    public String parentName;
    public String errorMsg = "";
    /**
     * isOpenFile and greenChannel are neither parceled nor copied by copyOf, so a task rebuilt
     * from a Parcel has both false.
     */
    public boolean isOpenFile;
    public boolean greenChannel = false;

    public UploadTaskData() {

    }

    public ANObjectItem getObjectItem() {
        return objectItem;
    }

    public UploadFileInfo getFileInfo() {
        return fileInfo;
    }

    public MultipartUploadInfo getPartInfo() {
        return partInfo;
    }

    public static final Creator<UploadTaskData> CREATOR = new Creator<UploadTaskData>() {
        @Override
        public UploadTaskData createFromParcel(Parcel in) {
            return new UploadTaskData(in);
        }

        @Override
        public UploadTaskData[] newArray(int size) {
            return new UploadTaskData[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a field added to one must
     * be added at the same position in the other, or every later read gets the wrong value.
     */
    protected UploadTaskData(Parcel in) {
        taskId = in.readString();
        progress = in.readInt();
        state = in.readInt();
        fileInfo = in.readParcelable(UploadFileInfo.class.getClassLoader());
        objectItem = (ANObjectItem) in.readSerializable();
        time = in.readLong();
        localPath = in.readString();
        sizeProgress = in.readString();
        title = in.readString();
        error = (Exception) in.readSerializable();
        errorCode = in.readInt();
        parentPath = in.readString();
        fileName = in.readString();
        uploadedSize = in.readLong();
        onDup = in.readInt();
        uploadDocId = in.readString();
        parentItem = (ANObjectItem) in.readSerializable();
        // largeFile travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        largeFile=in.readByte()!=0;
        parentName =in.readString();
        errorMsg =in.readString();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(taskId);
        dest.writeInt(progress);
        dest.writeInt(state);
        dest.writeParcelable(fileInfo,flags);
        dest.writeSerializable(objectItem);
        dest.writeLong(time);
        dest.writeString(localPath);
        dest.writeString(sizeProgress);
        dest.writeString(title);
        dest.writeSerializable(error);
        dest.writeInt(errorCode);
        dest.writeString(parentPath);
        dest.writeString(fileName);
        dest.writeLong(uploadedSize);
        dest.writeInt(onDup);
        dest.writeString(uploadDocId);
        dest.writeSerializable(parentItem);
        dest.writeByte((byte) (largeFile?1:0));
        dest.writeString(parentName);
        dest.writeString(errorMsg);
    }

    /**
     * Overwrites this task's fields from data and returns this; references such as fileInfo and
     * objectItem are shared, not copied, and partInfo, isOpenFile and greenChannel keep their
     * current values.
     */
    public UploadTaskData copyOf(@NonNull UploadTaskData data) {
        taskId = data.taskId;
        progress = data.progress;
        state = data.state;
        fileInfo = data.fileInfo;
        objectItem = data.objectItem;
        time = data.time;
        localPath = data.localPath;
        sizeProgress = data.sizeProgress;
        title = data.title;
        error = data.error;
        errorCode = data.errorCode;
        parentPath = data.parentPath;
        fileName = data.fileName;
        uploadedSize = data.uploadedSize;
        onDup = data.onDup;
        uploadDocId = data.uploadDocId;
        parentItem = data.parentItem;
        largeFile=data.largeFile;
        parentName =data.parentName;
        errorMsg = data.errorMsg;
        return this;
    }

    @Override
    public UploadTaskData clone() {
        UploadTaskData o = null;
        try {
            o = (UploadTaskData) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            o = this;
        }
        return o;
    }
}
