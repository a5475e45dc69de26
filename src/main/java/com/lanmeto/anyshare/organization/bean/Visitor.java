/*
 * Holds one selectable entry of the organization picker, built from a department, an employee or a
 * bare id and name. Visitors are compared by id plus name, so lists can test membership with
 * contains. An entry can travel between screens as a Parcelable or Serializable. getCsflevel turns
 * the numeric classification level into a display name, using a name-to-number map stored as JSON
 * in shared preferences.
 */
package com.lanmeto.anyshare.organization.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanmeto.libcommon.utils.SharedPreference;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Visitor implements Serializable, Cloneable, Parcelable  {
    public String visitor_id; // 可访者ID（部门ID或用户ID）
    public String visitor_name; // 可访者名称
    public String visitor_account; //可访者账号
    public boolean visitor_isorg; //是不是组织结构
    public boolean visitor_isdep; //是不是部门
    public boolean visitor_isconfig; //是否可选择
    public boolean visitor_selected; // 是否选中
    public String visitor_depid; // 所在部门ID
    public String visitor_depname; // 所在部门名称
    public int visitor_csflevel; //密级

    /**
     * Departments are flagged as departments and keep their own configurable flag, while account,
     * parent department and level stay unset.
     */
    public Visitor(Department dep) {
        this.visitor_id = dep.depid;
        this.visitor_name = dep.name;
        this.visitor_isconfig = dep.isconfigable;
        this.visitor_isdep = true;
    }

    public Visitor() {

    }

    public Visitor(String tId, String tName) {
        this.visitor_id = tId;
        this.visitor_name = tName;
    }

    /**
     * Employees are always selectable and never departments, and they carry their account, parent
     * department and classification level.
     */
    public Visitor(Employee emp) {
        this.visitor_id = emp.userid;
        this.visitor_name = emp.name;
        this.visitor_account = emp.account;
        this.visitor_isconfig = true;
        this.visitor_isdep = false;
        this.visitor_depid = emp.depid;
        this.visitor_depname = emp.depname;
        this.visitor_csflevel = emp.csflevel;
    }

    /**
     * Two visitors are equal when both id and name match. The receiver's id and name are
     * dereferenced directly, so they must be set, while the argument's may be null. A non-Visitor
     * argument falls back to identity and so never matches.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Visitor) {
            Visitor d2 = (Visitor) obj;
            if (this.visitor_id.equals(d2.visitor_id)
                    && this.visitor_name.equals(d2.visitor_name)) {
                return true;
            } else {
                return false;
            }
        } else {
            return super.equals(obj);
        }
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal visitors hash alike.
        int result = visitor_id == null ? 0 : visitor_id.hashCode();
        return 31 * result + (visitor_name == null ? 0 : visitor_name.hashCode());
    }

    /**
     * Returns null unless the boolean preference flag is on, and also returns null when the stored
     * JSON cannot be parsed.
     */
    public String getCsflevel(){
        boolean control_get = SharedPreference.getBoolean("institute707", false);
        if (!control_get) {
            return null;
        }
        Map<Integer, String> csfMap = new HashMap<Integer, String>();
        JSONObject responseObj = null;

        try {
            // The stored JSON maps level names to numbers, and the loop below inverts it into
            // number-to-name. With {"A": 6}, for example, a visitor whose visitor_csflevel is 6
            // gets "A".
            String result = SharedPreference.getString("csf_level_enum","{内部: 6, 机密: 8, 秘密: 7, 绝密: 9, 非密: 5}");
            responseObj = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        Iterator<String> iter = responseObj.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            int value;
            try {
                // A key whose value is not an integer is logged and skipped. If two names share
                // one number, the name iterated last wins.
                value = responseObj.getInt(key);
                csfMap.put(value, key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A level that has no entry in the map yields null.
        return csfMap.containsKey(visitor_csflevel) ? csfMap.get(visitor_csflevel) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in a fixed order that the Parcel constructor reads back the same way.
     * visitor_isorg is not written, so it comes back false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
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

    /**
     * Must read in exactly the order writeToParcel writes, or every later field would be shifted.
     */
    protected Visitor(Parcel in) {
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

    /**
     * The Android framework uses this to rebuild Visitor instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Visitor> CREATOR = new Parcelable.Creator<Visitor>() {
        @Override
        public Visitor createFromParcel(Parcel source) {
            return new Visitor(source);
        }

        @Override
        public Visitor[] newArray(int size) {
            return new Visitor[size];
        }
    };
}
