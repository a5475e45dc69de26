/*
 * Audio entry in an upload list that passes between Android components as a Parcelable. Only the
 * inherited path, name, size and isSelected values are written, and CREATOR reads them back in
 * that same order into a new instance.
 */
package com.lanmeto.libcommon.bean.upload;

import android.os.Parcel;
import android.os.Parcelable;

public class ANAudioInfo extends UploadFileInfo {

    public String title; // 标题
    public String mimeType;

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeString(path);
        parcel.writeString(name);
        parcel.writeLong(size);
        // The boolean goes out as one byte, 1 or 0; the reader treats any nonzero byte as true.
        parcel.writeByte((byte) (isSelected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ANAudioInfo> CREATOR = new Parcelable.Creator<ANAudioInfo>() {
        @Override
        public ANAudioInfo createFromParcel(Parcel in) {
            ANAudioInfo audioInfo=new ANAudioInfo();
            audioInfo.path=in.readString();
            audioInfo.name=in.readString();
            audioInfo.size=in.readLong();
            audioInfo.isSelected=in.readByte()!=0;
            return audioInfo;
        }

        @Override
        public ANAudioInfo[] newArray(int size) {
            return null;
        }
    };
}
