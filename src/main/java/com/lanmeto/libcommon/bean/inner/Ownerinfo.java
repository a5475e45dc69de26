/*
 * Holds an owner's id, account, name, inheritance path and csf level, and can travel either by
 * Java serialization or as an Android Parcel. writeToParcel and the protected Parcel constructor
 * must handle the five fields in the same order and types, because a Parcel carries no field
 * names.
 */
package com.lanmeto.libcommon.bean.inner;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 负责人
 */

public class Ownerinfo implements Serializable,Parcelable {

    private String userid;
    private String account;
    private String name;
    private String inheritpath;
    private int csflevel;

    public Ownerinfo(){
    }

    public String getAccount() {
        return account;
    }

    public int getCsflevel() {
        return csflevel;
    }

    public String getInheritpath() {
        return inheritpath;
    }

    public String getName() {
        return name;
    }

    public String getUserid() {
        return userid;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setCsflevel(int csflevel) {
        this.csflevel = csflevel;
    }

    public void setInheritpath(String inheritpath) {
        this.inheritpath = inheritpath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    @Override
    public int describeContents() {
        // 0 means the parcelled data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here is userid, account, name, inheritpath, csflevel; the Parcel constructor reads
        // in exactly this order.
        dest.writeString(this.userid);
        dest.writeString(this.account);
        dest.writeString(this.name);
        dest.writeString(this.inheritpath);
        dest.writeInt(this.csflevel);
    }

    /**
     * Mirrors writeToParcel; reordering either side shifts every later value into the wrong field.
     */
    protected Ownerinfo(Parcel in) {
        this.userid = in.readString();
        this.account = in.readString();
        this.name = in.readString();
        this.inheritpath = in.readString();
        this.csflevel = in.readInt();
    }

    /**
     * Android uses this to rebuild single objects and arrays from a Parcel.
     */
    public static final Creator<Ownerinfo> CREATOR = new Creator<Ownerinfo>() {
        @Override
        public Ownerinfo createFromParcel(Parcel source) {
            return new Ownerinfo(source);
        }

        @Override
        public Ownerinfo[] newArray(int size) {
            return new Ownerinfo[size];
        }
    };
}
