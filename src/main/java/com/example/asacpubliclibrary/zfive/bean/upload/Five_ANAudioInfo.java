package com.example.asacpubliclibrary.zfive.bean.upload;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Five_ANAudioInfo 音频文件信息
 */

public class Five_ANAudioInfo extends Five_UploadFileInfo {
    public String audioPath;//音频文件地址

    public Five_ANAudioInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The four inherited fields are written first, followed by audioPath.
        dest.writeString(d);
        dest.writeString(c);
        dest.writeLong(e);
        dest.writeByte((byte) (f ? 1 : 0));
        dest.writeString(audioPath);
    }

    public static final Parcelable.Creator<Five_ANAudioInfo> CREATOR = new Parcelable.Creator<Five_ANAudioInfo>() {
        @Override
        public Five_ANAudioInfo createFromParcel(Parcel in) {
            // Reads in the same order as writeToParcel: two strings, a long, a byte, then audioPath.
            Five_ANAudioInfo video = new Five_ANAudioInfo();
            video.d=in.readString();
            video.c=in.readString();
            video.e=in.readLong();
            video.f=in.readByte()!=0;
            video.audioPath=in.readString();
            return video;
        }

        @Override
        public Five_ANAudioInfo[] newArray(int size) {
            return new Five_ANAudioInfo[size];
        }
    };
}
