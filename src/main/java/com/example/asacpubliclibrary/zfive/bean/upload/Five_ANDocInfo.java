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
        // The inherited fields are written first, followed by docSelected and docPageCount.
        dest.writeString(d);
        dest.writeString(c);
        dest.writeLong(e);
        dest.writeByte((byte) (f ? 1 : 0));
        dest.writeByte((byte) (docSelected ? 1 : 0));
        dest.writeInt(docPageCount);
    }

    public static final Parcelable.Creator<Five_ANDocInfo> CREATOR = new Parcelable.Creator<Five_ANDocInfo>() {
        @Override
        public Five_ANDocInfo createFromParcel(Parcel in) {
            // Read order must match writeToParcel: two strings, a long, a byte, a byte, then an int.
            Five_ANDocInfo video = new Five_ANDocInfo();
            video.d=in.readString();
            video.c=in.readString();
            video.e=in.readLong();
            video.f=in.readByte()!=0;
            video.docSelected=in.readByte()!=0;
            video.docPageCount=in.readInt();
            return video;
        }

        @Override
        public Five_ANDocInfo[] newArray(int size) {
            return new Five_ANDocInfo[size];
        }
    };

}
