/*
 * Holds one access entry for a shared item: who the accessor is, its allow and refuse permission
 * values with their ids, whether it is the owner, the path it was inherited from, and when access
 * ends. Plain setters fill the entry, and the list adapter reads it to draw one row per entry. The
 * adapter also toggles the two UI-only flags, isShow and isLight, so a row's expanded and
 * highlighted state stays with the entry when the row view is reused. getCsflevel turns the stored
 * integer level into a label from a table kept in shared preferences.
 */
package com.lanmeto.anyshare.inner.bean;

import com.lanmeto.libcommon.utils.SharedPreference;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OwnerAndPermInfo implements Serializable {

    private String accessortype;
    private String account;
    private int allowid;
    private int allowpermvalue;
    private int csflevel;
    /**
     * -1 marks access with no end; the adapter shows its "forever" text for exactly this value and
     * a formatted date for anything else.
     */
    private long endtime = -1;
    private String inheritpath;
    private boolean isOwner;
    private String name;
    private int refuseid;
    private int refusepermvalue;
    private String userid;

    /**
     * UI state, not access data: isShow records whether the inherited-path detail is expanded, and
     * isLight picks the highlighted row background in the adapter.
     */
    private boolean isShow = false;
    private boolean isLight = false;

    public boolean isLight() {
        return isLight;
    }

    public void setLight(boolean light) {
        isLight = light;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public int getAllowid() {
        return allowid;
    }

    public void setAllowid(int allowid) {
        this.allowid = allowid;
    }

    public int getRefuseid() {
        return refuseid;
    }

    public void setRefuseid(int refuseid) {
        this.refuseid = refuseid;
    }

    public String getAccessortype() {
        return accessortype;
    }

    public void setAccessortype(String accessortype) {
        this.accessortype = accessortype;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getAllowpermvalue() {
        return allowpermvalue;
    }

    public void setAllowpermvalue(int allowpermvalue) {
        this.allowpermvalue = allowpermvalue;
    }

    /**
     * Returns a label instead of the stored int. The label is looked up by inverting a
     * label-to-number JSON table. It returns null when the feature flag is off, when the table
     * fails to parse, or when no entry maps to this level.
     */
    public String getCsflevel() {

        // With the flag off, no label exists, and the adapter then shows the name with no suffix.
        if (!SharedPreference.getBoolean("institute707", false)){
            return null;
        }
        HashMap<Integer, String> csfLevel = new HashMap<>();

        JSONObject csfMap = null;
        try {
            // The stored table is a JSON object of label to integer, with a built-in default used
            // when nothing is stored. The JSON parser accepts the unquoted keys and values in that
            // default.
            csfMap = new JSONObject(SharedPreference.getString("csf_level_enum","{内部: 6, 机密: 8, 秘密: 7, 绝密: 9, 非密: 5}"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        // The table is parsed again on every call, so a changed preference takes effect on the
        // next row bind.
        Iterator<String> iterator = csfMap.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                // The map is inverted to number-to-label. If two labels share a number, the one
                // iterated last wins. A non-integer value is logged and skipped, so the other
                // labels still load.
                csfLevel.put(csfMap.getInt(key), key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String csfString = null;
        // A level missing from the table, including the default 0 of an unset field, leaves the
        // result null.
        if (csfLevel.containsKey(csflevel)) {
            csfString = csfLevel.get(csflevel);
        }
        return csfString;
    }

    public void setCsflevel(int csflevel) {
        this.csflevel = csflevel;
    }

    public long getEndtime() {
        return endtime;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    public String getInheritpath() {
        return inheritpath;
    }

    public void setInheritpath(String inheritpath) {
        this.inheritpath = inheritpath;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public void setOwner(boolean owner) {
        isOwner = owner;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRefusepermvalue() {
        return refusepermvalue;
    }

    public void setRefusepermvalue(int refusepermvalue) {
        this.refusepermvalue = refusepermvalue;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

}
