package com.example.asacpubliclibrary.zfive.bean.upload;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Five_ANDocInfo 文档信息
 */

public class Five_ANDocInfo extends Five_UploadFileInfo{
    public boolean docSelected;
    public int docPageCount;//文档页码数量

    public Five_ANDocInfo(){
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the inherited fields are written. After a Parcel round trip, docSelected reads
        // false and docPageCount reads 0.
        dest.writeString(d);
        dest.writeString(c);
        dest.writeLong(e);
        dest.writeByte((byte) (f ? 1 : 0));
    }

    public static final Parcelable.Creator<Five_ANDocInfo> CREATOR = new Parcelable.Creator<Five_ANDocInfo>() {
        @Override
        public Five_ANDocInfo createFromParcel(Parcel in) {
            // Read order must match writeToParcel: two strings, a long, then a byte.
            Five_ANDocInfo video = new Five_ANDocInfo();
            video.d=in.readString();
            video.c=in.readString();
            video.e=in.readLong();
            video.f=in.readByte()!=0;
            return video;
        }

        @Override
        public Five_ANDocInfo[] newArray(int size) {
            return new Five_ANDocInfo[size];
        }
    };

}
