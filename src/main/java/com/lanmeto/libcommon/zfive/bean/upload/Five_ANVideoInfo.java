package com.lanmeto.libcommon.zfive.bean.upload;

import android.graphics.Bitmap;
import android.os.Parcel;

/**
 * 类说明：   视频
 */
public class Five_ANVideoInfo extends Five_UploadFileInfo{

    public Bitmap thumbnail;
    public int duration;
    public String url;

    /**
     * Fields are read in the same order writeToParcel writes them: fileName, filePath, fileSize,
     * then selected as one byte, then duration and url. Both sides must change together.
     */
    public static final Creator<Five_ANVideoInfo> CREATOR
            = new Creator<Five_ANVideoInfo>() {
        @Override
        public Five_ANVideoInfo createFromParcel(Parcel source) {
            Five_ANVideoInfo info = new Five_ANVideoInfo();
            info.fileName = source.readString();
            info.filePath = source.readString();
            info.fileSize = source.readLong();
            // A non-zero byte means selected, matching the 1 or 0 written below.
            info.selected = source.readByte() == 0 ? false : true;
            info.duration = source.readInt();
            info.url = source.readString();
            return info;
        }

        @Override
        public Five_ANVideoInfo[] newArray(int size) {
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
        dest.writeInt(duration);
        dest.writeString(url);
    }
}
