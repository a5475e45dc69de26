/*
 * Parcelable upload entry for an audio file, adding an album string after the four base fields.
 */
package com.lanmeto.libcommon.zfive.bean.upload;

import android.os.Parcel;

public class Five_ANAudioInfo extends Five_UploadFileInfo {
    public String album;

    public static final Creator<Five_ANAudioInfo> CREATOR
            = new Creator<Five_ANAudioInfo>() {
        @Override
        public Five_ANAudioInfo createFromParcel(Parcel source) {
            // Reads must mirror writeToParcel exactly: name, path, size, the selected byte, then
            // album; any mismatch shifts every later value.
            Five_ANAudioInfo info = new Five_ANAudioInfo();
            info.fileName = source.readString();
            info.filePath = source.readString();
            info.fileSize = source.readLong();
            // Any nonzero byte reads as true, matching the 1 or 0 written for selected.
            info.selected = source.readByte() == 0 ? false : true;
            info.album = source.readString();
            return info;
        }

        @Override
        public Five_ANAudioInfo[] newArray(int size) {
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
        dest.writeString(album);
    }
}
