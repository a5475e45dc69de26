/*
 * Picture entry in an upload list; it adds no fields and parcels only the inherited path, name,
 * size and isSelected.
 */
package com.lanmeto.libcommon.bean.upload;

import android.os.Parcel;
import android.os.Parcelable;

public class ANPictureInfo extends UploadFileInfo  {

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(path);
        parcel.writeString(name);
        parcel.writeLong(size);
        // Encodes isSelected as a byte, 1 for true and 0 for false.
        parcel.writeByte((byte) (isSelected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds an instance by reading the four values in write order; isFinished is not carried
     * and restarts as false.
     */
    public static final Parcelable.Creator<ANPictureInfo> CREATOR = new Parcelable.Creator<ANPictureInfo>() {
        @Override
        public ANPictureInfo createFromParcel(Parcel in) {
            ANPictureInfo pictureInfo=new ANPictureInfo();
            pictureInfo.path=in.readString();
            pictureInfo.name=in.readString();
            pictureInfo.size=in.readLong();
            pictureInfo.isSelected=in.readByte()!=0;
            return pictureInfo;
        }

        @Override
        public ANPictureInfo[] newArray(int size) {
            return null;
        }
    };
}
