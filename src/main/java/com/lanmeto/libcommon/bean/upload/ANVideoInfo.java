/*
 * Video entry in an upload list that adds title, resolution, thumbnail, rotation, MIME type and
 * thumbnail path. Parceling carries only the inherited path, name, size and isSelected, so these
 * video fields are absent after a Parcel round trip.
 */
package com.lanmeto.libcommon.bean.upload;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class ANVideoInfo extends UploadFileInfo  {

    /**
     * 标题
     */
    public String title;

    public String resolution;

    /**
     * Bitmap thumbnail held in memory; it is not written to the parcel.
     */
    public Bitmap thumbnail;

    public int rotation;

    public String mimeType;

    public String thumbPath;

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

    public static final Parcelable.Creator<ANVideoInfo> CREATOR = new Parcelable.Creator<ANVideoInfo>() {
        @Override
        public ANVideoInfo createFromParcel(Parcel in) {
            ANVideoInfo videoInfo=new ANVideoInfo();
            videoInfo.path=in.readString();
            videoInfo.name=in.readString();
            videoInfo.size=in.readLong();
            videoInfo.isSelected=in.readByte()!=0;
            return videoInfo;
        }

        @Override
        public ANVideoInfo[] newArray(int size) {
            return null;
        }
    };
}
