/*
 * Holds one permission entry for an accessor: the accessor's id, name and type, an inherit path,
 * an allowed flag, a permission value, an end time and a level. It can cross Android component
 * boundaries as a Parcelable and can also be stored with Java serialization. The parcel
 * constructor and writeToParcel must keep the same field order and types, and CREATOR uses that
 * constructor to rebuild instances.
 */
package com.example.asacpubliclibrary.bean.inner;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Perminfo implements Parcelable, Serializable {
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
     * Reads and writes the accessorcsflevel field, although these accessors drop the accessor
     * prefix from the name.
     */
    public int getCsflevel() {
        return accessorcsflevel;
    }

    public void setCsflevel(int csflevel) {
        this.accessorcsflevel = csflevel;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so any change to one must be
     * mirrored in the other, or every later field reads the wrong bytes.
     */
    protected Perminfo(Parcel in) {
        id = in.readInt();
        accessorid = in.readString();
        accessorname = in.readString();
        accessortype = in.readString();
        inheritpath = in.readString();
        // The flag travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        isallowed = in.readByte() != 0;
        permvalue = in.readInt();
        endtime = in.readLong();
        accessorcsflevel = in.readInt();
    }

    /**
     * Android looks up this static field to unparcel the class; newArray gives an array of the
     * requested size with every slot null.
     */
    public static final Creator<Perminfo> CREATOR = new Creator<Perminfo>() {
        @Override
        public Perminfo createFromParcel(Parcel in) {
            return new Perminfo(in);
        }

        @Override
        public Perminfo[] newArray(int size) {
            return new Perminfo[size];
        }
    };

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

    public void setIsallowed(boolean allowed) {
        isallowed = allowed;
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

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(accessorid);
        dest.writeString(accessorname);
        dest.writeString(accessortype);
        dest.writeString(inheritpath);
        // Uses the same one-byte encoding that the parcel constructor decodes.
        dest.writeByte((byte) (isallowed ? 1 : 0));
        dest.writeInt(permvalue);
        dest.writeLong(endtime);
        dest.writeInt(accessorcsflevel);
    }
}
