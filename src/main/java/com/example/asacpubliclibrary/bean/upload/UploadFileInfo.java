package com.example.asacpubliclibrary.bean.upload;

import android.os.Parcelable;

/**
 * A local file picked for upload; subclasses parcel these four fields.
 */
public abstract class UploadFileInfo implements Parcelable {
    public String filePath;
    public String fileName;
    public long fileSize;
    public boolean selected;
}
