/*
 * Holds the state of one download task as public fields: a status code from the constants below,
 * progress numbers and text, the target item and error details. copyOf overwrites this object from
 * another task, clone makes a shallow copy, and getDisplayByStatus turns the status code into a
 * short label.
 */
package com.lanmeto.modulebase.bean.transport;

import android.support.annotation.NonNull;

import com.lanmeto.libcommon.bean.ANObjectItem;

import java.io.Serializable;

public class DownloadTaskData implements Serializable, Cloneable {
    private static final long serialVersionUID = 6037827824262847401L;

    public static final int TASK_STATUS_WAITING = 1;
    public static final int TASK_STATUS_DOWNLOADING = 2;
    public static final int TASK_STATUS_PAUSE = 3;
    public static final int TASK_STATUS_COMPLETED = 4;
    public static final int TASK_STATUS_FAILURE = 5;
    public static final int TASK_STATUS_CANCEL = 6;
    public static final int TASK_STATUS_WAITING_NET = 7;
    public static final int TASK_STATUS_WAITING_WIFI = 8;

    public String taskId = "";
    /**
     * Holds one of the TASK_STATUS_ values; its default 0 matches none of them.
     */
    public int status;
    public int progress;
    public String sizeprogress;
    public String speed = "";
    public ANObjectItem objectItem;
    public long size;
    public long fileTransportLimitSize;
    public boolean checked;
    public int errorCode = -1;
    public String errormsg = "";
    public boolean isOpenFile;
    public boolean greenChannel = false;


    public DownloadTaskData() {

    }

    /**
     * Copies the fields one by one and returns this, so calls can be chained; checked and
     * greenChannel keep their current values, and objectItem becomes the same instance as in data,
     * not a copy.
     */
    public DownloadTaskData copyOf(@NonNull DownloadTaskData data) {
        taskId = data.taskId;
        status = data.status;
        progress = data.progress;
        sizeprogress = data.sizeprogress;
        speed = data.speed;
        objectItem = data.objectItem;
        size = data.size;
        fileTransportLimitSize = data.fileTransportLimitSize;
        errorCode = data.errorCode;
        errormsg = data.errormsg;
        isOpenFile = data.isOpenFile;
        return this;
    }

    /**
     * Returns the label for the status code, for example 3 gives "pause"; a code outside 1 to 8,
     * such as the default 0, leaves the empty string.
     */
    public String getDisplayByStatus() {
        String status = "";
        switch (this.status) {
            case TASK_STATUS_COMPLETED:
                status = "completed";
                break;
            case TASK_STATUS_DOWNLOADING:
                status = "downloading";
                break;
            case TASK_STATUS_FAILURE:
                status = "failure";
                break;
            case TASK_STATUS_PAUSE:
                status = "pause";
                break;
            case TASK_STATUS_WAITING:
                status = "waiting";
                break;
            case TASK_STATUS_CANCEL:
                status = "cancel";
                break;
            case TASK_STATUS_WAITING_NET:
                status = "waiting_net";
                break;
            case TASK_STATUS_WAITING_WIFI:
                status = "waiting_wifi";
                break;
        }
        return status;
    }

    @Override
    public DownloadTaskData clone() {
        DownloadTaskData o = null;
        try {
            o = (DownloadTaskData) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            o = this;
        }
        return o;
    }
}
