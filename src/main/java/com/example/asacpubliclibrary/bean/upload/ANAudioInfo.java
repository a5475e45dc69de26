/*
 * Audio upload entry that adds a tag to UploadFileInfo. Only four values cross a parcel: path,
 * name, size and the selection flag. CREATOR reads them in the same order writeToParcel writes
 * them, so tag is not carried and comes back null.
 */
package com.example.asacpubliclibrary.bean.upload;

import android.os.Parcel;

public class ANAudioInfo extends UploadFileInfo {

    public String tag;

    public static final Creator<ANAudioInfo> CREATOR = new Creator<ANAudioInfo>() {
        @Override
        public ANAudioInfo createFromParcel(Parcel in) {
            ANAudioInfo audioInfo = new ANAudioInfo();
            audioInfo.filePath = in.readString();
            audioInfo.fileName = in.readString();
            audioInfo.fileSize = in.readLong();
            // One byte per flag, where any nonzero value reads as true, matching the 1 or 0 that
            // writeToParcel writes.
            audioInfo.selected = in.readByte() != 0;
            return audioInfo;
        }

        @Override
        public ANAudioInfo[] newArray(int size) {
            return null;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.filePath);
        dest.writeString(this.fileName);
        dest.writeLong(this.fileSize);
        dest.writeByte((byte) (this.selected ? 1 : 0));
    }
}
