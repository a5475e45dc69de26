/*
 * Abstract Parcelable base with public size, name and path, and a selected flag that starts false;
 * subclasses parcel these themselves.
 */
package com.lanmeto.libcommon.zfive.bean.upload;

import android.os.Parcelable;

/**
 * 类说明：   多媒体文件信息
 */
public abstract class Five_UploadFileInfo implements Parcelable {

    public long fileSize;
    public String fileName;
    public String filePath;
    public boolean selected = false;

}
