/*
 * Document upload entry that adds a page count and a flagged marker to UploadFileInfo. Only path,
 * name, size and the selection flag cross a parcel, read in the order writeToParcel writes them.
 * After unparcelling, pageCount comes back as 0 and flagged as false.
 */
package com.example.asacpubliclibrary.bean.upload;

import android.os.Parcel;

public class ANDocInfo extends UploadFileInfo {

    public int pageCount;

    public boolean flagged;
    public static final Creator<ANDocInfo> CREATOR = new Creator<ANDocInfo>() {
        @Override
        public ANDocInfo createFromParcel(Parcel in) {
            ANDocInfo docInfo = new ANDocInfo();
            docInfo.filePath = in.readString();
            docInfo.fileName = in.readString();
            docInfo.fileSize = in.readLong();
            // Decodes the selection flag from the single byte that writeToParcel writes as 1 or 0.
            docInfo.selected = in.readByte() != 0;
            return docInfo;
        }

        @Override
        public ANDocInfo[] newArray(int size) {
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
