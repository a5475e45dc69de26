/*
 * Owner record passed between Android components as a Parcelable, and also Serializable.
 * writeToParcel writes the five fields in a fixed order and the Parcel constructor reads them back
 * in that same order. CREATOR calls that constructor when the system rebuilds an instance. The
 * public no-argument constructor leaves every field null or 0 for filling through the setters.
 */
package com.lanmeto.libcommon.zfive.bean.inner;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Five_Ownerinfo implements Serializable,Parcelable {

    /**
     * Required by Parcelable; newArray only allocates an array of null slots.
     */
    public static final Creator<Five_Ownerinfo> CREATOR = new Creator<Five_Ownerinfo>() {
        @Override
        public Five_Ownerinfo createFromParcel(Parcel source) {
            return new Five_Ownerinfo(source);
        }

        @Override
        public Five_Ownerinfo[] newArray(int size) {
            return new Five_Ownerinfo[size];
        }
    };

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

    private String userid;
    private String account;
    private String name;
    private String inheritpath;
    private int csflevel;

    public Five_Ownerinfo() {
    }

    /**
     * 0 because nothing written holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order here must match the Parcel constructor exactly; swapping two strings would silently
     * put, say, the account into userid.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userid);
        dest.writeString(this.account);
        dest.writeString(this.name);
        dest.writeString(this.inheritpath);
        dest.writeInt(this.csflevel);
    }

    /**
     * Reads in write order: userid, account, name, inheritpath, then the int csflevel.
     */
    protected Five_Ownerinfo(Parcel in) {
        this.userid = in.readString();
        this.account = in.readString();
        this.name = in.readString();
        this.inheritpath = in.readString();
        this.csflevel = in.readInt();
    }

}
