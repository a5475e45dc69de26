/*
 * Document entry in an upload list, parceled like the other upload types with path, name, size and
 * isSelected only, so pageCount, isEncrypted and isFinished come back at their defaults after a
 * round trip.
 */
package com.lanmeto.libcommon.bean.upload;

import android.os.Parcel;
import android.os.Parcelable;

public class ANDocInfo extends UploadFileInfo {

    public int pageCount; // 页数
    public boolean isEncrypted; // 是否加密

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(path);
        parcel.writeString(name);
        parcel.writeLong(size);
        parcel.writeByte((byte) (isSelected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ANDocInfo> CREATOR = new Parcelable.Creator<ANDocInfo>() {
        @Override
        public ANDocInfo createFromParcel(Parcel in) {
            // Reads must follow the write order exactly, because a Parcel holds values by position
            // rather than by name.
            ANDocInfo docInfo=new ANDocInfo();
            docInfo.path=in.readString();
            docInfo.name=in.readString();
            docInfo.size=in.readLong();
            docInfo.isSelected=in.readByte()!=0;
            return docInfo;
        }

        @Override
        public ANDocInfo[] newArray(int size) {
            return null;
        }
    };
}
