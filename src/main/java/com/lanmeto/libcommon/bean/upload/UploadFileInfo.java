/*
 * Shared base for upload list entries, holding file path, name, size and the selection and
 * completion flags; subclasses supply the Parcelable methods.
 */
package com.lanmeto.libcommon.bean.upload;

import android.os.Parcelable;

public abstract class UploadFileInfo implements  Parcelable{
    public String path; // 路径
    public String name; // 名字
    public long size; // 大小
    public boolean isSelected=false;
    public boolean isFinished=false;
}
