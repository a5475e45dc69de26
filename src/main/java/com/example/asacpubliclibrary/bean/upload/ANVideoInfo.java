/*
 * Video upload entry that adds a cover and a subtitle to UploadFileInfo. Only path, name, size and
 * the selection flag cross a parcel, and CREATOR reads them in the order writeToParcel writes
 * them. Cover and subtitle are not carried, so both come back null.
 */
package com.example.asacpubliclibrary.bean.upload;

import android.os.Parcel;

public class ANVideoInfo extends UploadFileInfo {

    public String cover;
    public String subtitle;

    public static final Creator<ANVideoInfo> CREATOR = new Creator<ANVideoInfo>() {
        @Override
        public ANVideoInfo createFromParcel(Parcel in) {
            ANVideoInfo videoInfo = new ANVideoInfo();
            videoInfo.filePath = in.readString();
            videoInfo.fileName = in.readString();
            videoInfo.fileSize = in.readLong();
            // Decodes the selection flag from the single byte that writeToParcel writes as 1 or 0.
            videoInfo.selected = in.readByte() != 0;
            return videoInfo;
        }

        @Override
        public ANVideoInfo[] newArray(int size) {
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
