/*
 * Permission entry for one accessor on a path, passed as a Parcelable or Serializable. The Parcel
 * constructor and writeToParcel mirror each other over nine fields in one fixed order, and CREATOR
 * routes system unparceling to that constructor. The accessors are plain, except that the csflevel
 * pair works on the accessorcsflevel field.
 */
package com.lanmeto.libcommon.zfive.bean.inner;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Five_Perminfo implements Serializable,Parcelable {
    /**
     * Reads in write order: id, three accessor strings, inheritpath, the allowed flag, permvalue,
     * endtime, accessorcsflevel. The flag comes back true for any nonzero byte.
     */
    protected Five_Perminfo(Parcel in) {
        this.id = in.readInt();
        this.accessorid = in.readString();
        this.accessorname = in.readString();
        this.accessortype = in.readString();
        this.inheritpath = in.readString();
        this.isallowed = in.readByte() != 0;
        this.permvalue = in.readInt();
        this.endtime = in.readLong();
        this.accessorcsflevel = in.readInt();
    }

    public static final Creator<Five_Perminfo> CREATOR = new Creator<Five_Perminfo>() {
        @Override
        public Five_Perminfo createFromParcel(Parcel source) {
            return new Five_Perminfo(source);
        }

        @Override
        public Five_Perminfo[] newArray(int size) {
            return new Five_Perminfo[size];
        }
    };

    public String getAccessorid() {
        return accessorid;
    }

    public String getAccessorname() {
        return accessorname;
    }

    public String getAccessortype() {
        return accessortype;
    }

    /**
     * Named for csflevel but returns the accessor's level stored in accessorcsflevel.
     */
    public int getCsflevel() {
        return accessorcsflevel;
    }

    public long getEndtime() {
        return endtime;
    }

    public int getId() {
        return id;
    }

    public String getInheritpath() {
        return inheritpath;
    }

    public int getPermvalue() {
        return permvalue;
    }

    public boolean isallowed() {
        return isallowed;
    }

    public void setAccessorid(String accessorid) {
        this.accessorid = accessorid;
    }

    public void setAccessorname(String accessorname) {
        this.accessorname = accessorname;
    }

    public void setAccessortype(String accessortype) {
        this.accessortype = accessortype;
    }

    /**
     * Writes accessorcsflevel, matching getCsflevel.
     */
    public void setCsflevel(int accessorcsflevel) {
        this.accessorcsflevel = accessorcsflevel;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInheritpath(String inheritpath) {
        this.inheritpath = inheritpath;
    }

    public void setIsallowed(boolean isallowed) {
        this.isallowed = isallowed;
    }

    public void setPermvalue(int permvalue) {
        this.permvalue = permvalue;
    }

    private int id;
    private String accessorid;
    private String accessorname;
    private String accessortype;
    private String inheritpath;
    private boolean isallowed;
    private int permvalue;
    private long endtime;
    private int accessorcsflevel;

    /**
     * 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any change to order or types here needs the same change in the Parcel constructor, or every
     * later field is read misaligned.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.accessorid);
        dest.writeString(this.accessorname);
        dest.writeString(this.accessortype);
        dest.writeString(this.inheritpath);
        // The flag is stored as byte 1 for true and 0 for false.
        dest.writeByte(this.isallowed ? (byte) 1 : (byte) 0);
        dest.writeInt(this.permvalue);
        dest.writeLong(this.endtime);
        dest.writeInt(this.accessorcsflevel);
    }
}
