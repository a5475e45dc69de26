package com.lanmeto.libcommon.zfive.bean.upload;

import android.os.Parcel;

public class Five_ANDocInfo extends Five_UploadFileInfo{
    public int pageCount;
    public boolean encrypted;

    /**
     * Fields are read back in the same order as writeToParcel: name, path, size, the selected
     * byte, page count, then the encrypted byte. Keep both sides in step when adding a field.
     */
    public static final Creator<Five_ANDocInfo> CREATOR
            = new Creator<Five_ANDocInfo>() {
        @Override
        public Five_ANDocInfo createFromParcel(Parcel source) {
            Five_ANDocInfo info = new Five_ANDocInfo();
            info.fileName = source.readString();
            info.filePath = source.readString();
            info.fileSize = source.readLong();
            // A non-zero byte means selected, matching the 1 or 0 written by writeToParcel.
            info.selected = source.readByte() == 0 ? false : true;
            info.pageCount = source.readInt();
            info.encrypted = source.readByte() != 0;
            return info;
        }

        @Override
        public Five_ANDocInfo[] newArray(int size) {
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
        dest.writeInt(pageCount);
        dest.writeByte((byte) (encrypted ? 1 : 0));
    }
}
