/*
 * Holds one permission entry for an accessor: its identity and type, inheritance path and
 * document, allow flag, permission values, end time and csf level. It can be sent by Java
 * serialization or as an Android Parcel; writeToParcel and the Parcel constructor handle all
 * twelve fields in one fixed order. The Parcel constructor is the only constructor in the class.
 */
package com.lanmeto.libcommon.bean.inner;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 权限设置 --实体对象
 */
public class Perminfo implements Serializable,Parcelable{
    private int id;
    private String accessorid;
    private String accessorname;
    //类型
    private String accessortype;
    //来源路径
    private String inheritpath;
    //是否允许
    private boolean isallowed;
    //权限
    private int permvalue;
    //截止时间
    private long endtime;
    //访问者用户csf级别
    private int accessorcsflevel;

    /**
     * 所属文档ID
     * */
    public String inheritdocid;

    /**
     * 允许权限
     */
    public int allowvalue;

    /**
     * 禁止权限
     */
    public int denyvalue;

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
     * Reads the accessorcsflevel field, so the getter and setter names differ from the field name.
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

    /**
     * Plain accessor for the isallowed flag.
     */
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
     * Writes to accessorcsflevel, the same field getCsflevel reads.
     */
    public void setCsflevel(int csflevel) {
        this.accessorcsflevel = csflevel;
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

    /**
     * 0 means the parcelled data holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.accessorid);
        dest.writeString(this.accessorname);
        dest.writeString(this.accessortype);
        dest.writeString(this.inheritpath);
        // The boolean goes out as one byte, 1 for true and 0 for false.
        dest.writeByte(this.isallowed ? (byte) 1 : (byte) 0);
        dest.writeInt(this.permvalue);
        dest.writeLong(this.endtime);
        dest.writeInt(this.accessorcsflevel);
        // The three public fields have no accessors but are still parcelled, after the private
        // ones.
        dest.writeString(this.inheritdocid);
        dest.writeInt(this.allowvalue);
        dest.writeInt(this.denyvalue);
    }

    /**
     * Must read in the same order and types as writeToParcel, or later fields get wrong values.
     */
    protected Perminfo(Parcel in) {
        this.id = in.readInt();
        this.accessorid = in.readString();
        this.accessorname = in.readString();
        this.accessortype = in.readString();
        this.inheritpath = in.readString();
        // Any nonzero byte reads as true, matching the 1 written for true.
        this.isallowed = in.readByte() != 0;
        this.permvalue = in.readInt();
        this.endtime = in.readLong();
        this.accessorcsflevel = in.readInt();
        this.inheritdocid = in.readString();
        this.allowvalue = in.readInt();
        this.denyvalue = in.readInt();
    }

    /**
     * Android uses this to rebuild single objects and arrays from a Parcel.
     */
    public static final Creator<Perminfo> CREATOR = new Creator<Perminfo>() {
        @Override
        public Perminfo createFromParcel(Parcel source) {
            return new Perminfo(source);
        }

        @Override
        public Perminfo[] newArray(int size) {
            return new Perminfo[size];
        }
    };
}
