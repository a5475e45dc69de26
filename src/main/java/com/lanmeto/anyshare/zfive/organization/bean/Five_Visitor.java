/*
 * Holds one entry of the organization picker, either a department or a user, built from a
 * Five_Department or Five_Employee, rebuilt from a Parcel, or given only an id and a name. Two
 * visitors are equal when their id and name match, so list lookups find the same person or
 * department across separately loaded copies whatever their selection flag. getCsflevel turns the
 * numeric level into a display name taken from a stored name-to-number map. The Parcelable methods
 * write and read the fields in one fixed order.
 */
package com.lanmeto.anyshare.zfive.organization.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanmeto.libcommon.utils.SharedPreference;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Five_Visitor implements Serializable,Cloneable,Parcelable {
    public boolean visitor_isorg;
    public boolean visitor_isdep;//是不是部门
    public String visitor_id;//部门id或用户id
    public String visitor_name;//部门名或用户名
    public boolean visitor_isconfig;//部门是否可选
    public String visitor_account;//用户账号
    public String visitor_depid;//用户的部门id
    public String visitor_depname;//用户的部门名称
    public boolean visitor_selected;//用户是否选中
    public int visitor_csflevel;//用户的密级
    public Five_Visitor(String id, String name) {
        this.visitor_id = id;
        this.visitor_name = name;
    }

    @Override
    public boolean equals(Object obj) {
        // Only id and name are compared, so visitor_selected and the other flags never affect
        // contains() or remove() in the selection lists; an object of any other type falls back to
        // identity.
        if (obj instanceof Five_Visitor){
            Five_Visitor visitor = (Five_Visitor) obj;
            return this.visitor_id.equals(visitor.visitor_id) && this.visitor_name.equals(visitor.visitor_name);
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal visitors hash alike.
        int result = visitor_id == null ? 0 : visitor_id.hashCode();
        return 31 * result + (visitor_name == null ? 0 : visitor_name.hashCode());
    }
    //返回密级在当前机构的名称,没有密级功能或者当前机构内没有该密级,返回null,反之返回当前密级的名称
    public String getCsflevel(Context context) {
        // The feature flag is checked first; when it is off, no JSON is read or parsed.
        boolean isEnabled = SharedPreference.getBoolean("institute707", false);
        if (!isEnabled) return null;

        // The stored object maps names to numbers, so it is inverted here to look up the visitor's
        // number; if two names share a number, only one of them survives.
        Map<Integer, String> mapCsf = new HashMap<>();
        JSONObject nameCsf = null;

        try {
            nameCsf = new JSONObject(SharedPreference.getString("csf_level_enum", "{内部: 6, 机密: 8, 秘密: 7, 绝密: 9, 非密: 5}"));
        } catch (JSONException e) {
            e.printStackTrace();
            // A stored string that cannot be parsed gives no name at all rather than a partial
            // map.
            return null;
        }

        for (Iterator iterator = nameCsf.keys(); iterator.hasNext(); ) {
            String key = (String) iterator.next();
            try {
                mapCsf.put(nameCsf.getInt(key), key);
            } catch (JSONException e) {
                // A key whose value is not an int is skipped, and the remaining keys are still
                // mapped.
                e.printStackTrace();
            }
        }

        // Example: with the default enum, level 8 maps back to the name stored with 8, while level
        // 3 has no entry and yields null.
        return mapCsf.containsKey(visitor_csflevel) ? mapCsf.get(visitor_csflevel) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly; each boolean travels as
        // one byte, 1 for true and 0 for false.
        dest.writeString(this.visitor_id);
        dest.writeString(this.visitor_name);
        dest.writeString(this.visitor_account);
        dest.writeByte(this.visitor_isdep ? (byte) 1 : (byte) 0);
        dest.writeByte(this.visitor_isconfig ? (byte) 1 : (byte) 0);
        dest.writeByte(this.visitor_selected ? (byte) 1 : (byte) 0);
        dest.writeString(this.visitor_depid);
        dest.writeString(this.visitor_depname);
        dest.writeInt(this.visitor_csflevel);
    }
    public Five_Visitor() {
    }
    /**
     * A department visitor is marked as a department, and its selectability is copied from the
     * department.
     */
    public Five_Visitor(Five_Department department) {
        this.visitor_id = department.depid;
        this.visitor_name = department.name;
        this.visitor_isconfig = department.isconfigable;
        this.visitor_isdep = true;
    }

    /**
     * A user visitor is always selectable and carries its department id and name, which the search
     * screen uses to group selections.
     */
    public Five_Visitor(Five_Employee user) {
        this.visitor_id=user.userid;
        this.visitor_name=user.name;
        this.visitor_account=user.account;
        this.visitor_isconfig=true;
        this.visitor_isdep=false;
        this.visitor_depid=user.depid;
        this.visitor_depname=user.depname;
        this.visitor_csflevel = user.csflevel;
    }
    protected Five_Visitor(Parcel in) {
        // Reads the fields back in writeToParcel's order; any non-zero byte counts as true.
        this.visitor_id = in.readString();
        this.visitor_name = in.readString();
        this.visitor_account = in.readString();
        this.visitor_isdep = in.readByte() != 0;
        this.visitor_isconfig = in.readByte() != 0;
        this.visitor_selected = in.readByte() != 0;
        this.visitor_depid = in.readString();
        this.visitor_depname = in.readString();
        this.visitor_csflevel = in.readInt();
    }

    public static final Creator<Five_Visitor> CREATOR = new Creator<Five_Visitor>() {
        @Override
        public Five_Visitor createFromParcel(Parcel source) {
            return new Five_Visitor(source);
        }

        @Override
        public Five_Visitor[] newArray(int size) {
            return new Five_Visitor[size];
        }
    };
}
