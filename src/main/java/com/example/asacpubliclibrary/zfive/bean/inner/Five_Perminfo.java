/*
 * Carries one permission entry for an accessor: its identity, inheritance path, allow flag,
 * permission value, expiry and a level. It can be passed between Android components as a
 * Parcelable or written with Java serialization. writeToParcel and the Parcel constructor are a
 * matched pair. writeToParcel emits the nine fields in a fixed order, and CREATOR rebuilds an
 * instance by reading them back in that same order. Everything else is plain getters and setters
 * over private fields.
 */
package com.example.asacpubliclibrary.zfive.bean.inner;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Five_Perminfo implements Parcelable, Serializable {

    private int id;
    private String accessorid;//主体ID
    private String accessorname;//主体名称
    private String accessortype;//主体类型
    private String inheritpath;//继承路径
    private boolean isallowed;//允许\拒绝
    private int permvalue;//权限值
    private long endtime;//失效时间
    /**
     * This field is exposed through getCsflevel and setCsflevel rather than under its own name,
     * and it is the last value in the parcel layout.
     */
    private int accessorcsflevel;

    public int getCsflevel() {
        return accessorcsflevel;
    }

    public void setCsflevel(int csflevel) {
        this.accessorcsflevel = csflevel;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field in one method but not the other shifts every later read onto the wrong
     * bytes.
     */
    protected Five_Perminfo(Parcel in) {
        id = in.readInt();
        accessorid = in.readString();
        accessorname = in.readString();
        accessortype = in.readString();
        inheritpath = in.readString();
        // The boolean travels as a single byte, so any non-zero byte reads back as true.
        isallowed = in.readByte() != 0;
        permvalue = in.readInt();
        endtime = in.readLong();
        accessorcsflevel = in.readInt();
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAccessorid() {
        return accessorid;
    }

    public void setAccessorid(String accessorid) {
        this.accessorid = accessorid;
    }

    public String getAccessorname() {
        return accessorname;
    }

    public void setAccessorname(String accessorname) {
        this.accessorname = accessorname;
    }

    public String getAccessortype() {
        return accessortype;
    }

    public void setAccessortype(String accessortype) {
        this.accessortype = accessortype;
    }

    public String getInheritpath() {
        return inheritpath;
    }

    public void setInheritpath(String inheritpath) {
        this.inheritpath = inheritpath;
    }

    public boolean isallowed() {
        return isallowed;
    }

    public void setIsallowed(boolean isallowed) {
        this.isallowed = isallowed;
    }

    public int getPermvalue() {
        return permvalue;
    }

    public void setPermvalue(int permvalue) {
        this.permvalue = permvalue;
    }

    public long getEndtime() {
        return endtime;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    /**
     * Returns 0 because the parcel holds only ints, a long, a byte and strings, with no file
     * descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(accessorid);
        dest.writeString(accessorname);
        dest.writeString(accessortype);
        dest.writeString(inheritpath);
        // Writes 1 or 0 so the byte matches the non-zero test in the Parcel constructor.
        dest.writeByte((byte) (isallowed ? 1 : 0));
        dest.writeInt(permvalue);
        dest.writeLong(endtime);
        dest.writeInt(accessorcsflevel);
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild single instances and
     * arrays from a Parcel.
     */
    public static final Creator<Five_Perminfo> CREATOR = new Creator<Five_Perminfo>() {
        @Override
        public Five_Perminfo createFromParcel(Parcel in) {
            return new Five_Perminfo(in);
        }

        @Override
        public Five_Perminfo[] newArray(int size) {
            // Returns an array of nulls, and the framework fills the slots.
            return new Five_Perminfo[size];
        }
    };
}
