/*
 * Parcelable upload entry for a picture that carries only the base fields, parcelled as name,
 * path, size and a selected byte in that order.
 */
package com.lanmeto.libcommon.zfive.bean.upload;

import android.os.Parcel;

public class Five_ANPictureInfo extends Five_UploadFileInfo{

    public static final Creator<Five_ANPictureInfo> CREATOR
            = new Creator<Five_ANPictureInfo>() {
        @Override
        public Five_ANPictureInfo createFromParcel(Parcel source) {
            Five_ANPictureInfo info = new Five_ANPictureInfo();
            info.fileName = source.readString();
            info.filePath = source.readString();
            info.fileSize = source.readLong();
            // selected travels as one byte, 1 or 0, and any nonzero byte reads back as true; keep
            // this order in step with writeToParcel.
            info.selected = source.readByte() == 0 ? false : true;
            return info;
        }

        @Override
        public Five_ANPictureInfo[] newArray(int size) {
            return null;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(filePath);
        dest.writeLong(fileSize);
        dest.writeByte((byte) (selected ? 1 : 0));
    }
}
