package com.example.asacpubliclibrary.zfive.bean.upload;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Five_ANVideoInfo 视频文件信息
 */

public class Five_ANVideoInfo extends Five_UploadFileInfo {
    public Bitmap thumbnail;//视频缩略图
    public String videoPath;//视频文件地址

    public Five_ANVideoInfo(){
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The inherited fields are written first, then videoPath and thumbnail.
        dest.writeString(d);
        dest.writeString(c);
        dest.writeLong(e);
        dest.writeByte((byte) (f ? 1 : 0));
        dest.writeString(videoPath);
        dest.writeParcelable(thumbnail, flags);
    }

    public static final Parcelable.Creator<Five_ANVideoInfo> CREATOR = new Parcelable.Creator<Five_ANVideoInfo>() {
        @Override
        public Five_ANVideoInfo createFromParcel(Parcel in) {
            // Read order must match writeToParcel: two strings, a long, a byte, a string, then a bitmap.
            Five_ANVideoInfo video = new Five_ANVideoInfo();
            video.d=in.readString();
            video.c=in.readString();
            video.e=in.readLong();
            video.f=in.readByte()!=0;
            video.videoPath=in.readString();
            video.thumbnail=in.readParcelable(Bitmap.class.getClassLoader());
            return video;
        }

        @Override
        public Five_ANVideoInfo[] newArray(int size) {
            return new Five_ANVideoInfo[size];
        }
    };
}
