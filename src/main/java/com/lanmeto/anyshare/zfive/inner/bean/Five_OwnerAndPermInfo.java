/*
 * Holds the fields of one accessor entry (account, display name, owner flag, allow and refuse
 * permission values, highest classification level and end time) and turns permission values and
 * the level into display text. getAllowPermStr and getRefusePermStr break an integer sum of the
 * bit weights listed below into localized names joined by "/", always in the order show, preview,
 * download, copy, update, create, delete, whatever the bit order. getCsflevel maps the stored
 * numeric level back to a name using a level table kept in shared preferences. The class is
 * Serializable, so instances can be passed with Java serialization.
 */
package com.lanmeto.anyshare.zfive.inner.bean;

import android.content.Context;

import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Five_OwnerAndPermInfo implements Serializable
{
    private String accessortype;    //访问者类型
    private String account;     //用户登陆号
    private int allowid;        //允许的操作的ID
    /**
     * Stored and returned as is; the two static string builders take such sums as arguments and
     * never read this field or refusepermvalue.
     */
    private int allowpermvalue;
    private int csflevel;       //访问者最大密级
    /**
     * Stays -1 until setEndtime is called.
     */
    private long endtime = -1;      //截至时间
    private boolean isShow = false; //是否展示
    private boolean isLight = false;    //是否高亮显示

    private String inheritpath; //权限来自于哪一层的继承
    private String name;    //用户显示名
    private boolean isOwner;//是否是拥有者
    private int refuseid;//禁止的ID
    private int refusepermvalue;

    private String userid;


    // Permission bits: 1 show, 2 preview, 4 download, 8 create, 16 update, 32 delete, 64 copy
    public static String getAllowPermStr(int nAllowPermValue, Context context)
    {
        String allow = "";
        if (nAllowPermValue > 0)
        {
            String copyPermStr = "";
            String visitPermStr = "";
            String downloadPermStr = "";
            String previewPermStr = "";
            String newcreatePermStr = "";
            String managePermStr = "";
            String updatePermStr = "";

            if (nAllowPermValue >= 64)
            {
                copyPermStr = "/" + ResourceUtil.getString(R.string.inner_perm_copy, context);
                nAllowPermValue = nAllowPermValue - 64;
            }
            if (nAllowPermValue >= 32)
            {
                managePermStr = "/" + ResourceUtil.getString(R.string.inner_perm_delete, context);
                nAllowPermValue = nAllowPermValue - 32;
            }
            if (nAllowPermValue >= 16)
            {
                updatePermStr = "/" + ResourceUtil.getString(R.string.inner_perm_update, context);
                nAllowPermValue = nAllowPermValue - 16;
            }
            if (nAllowPermValue >= 8)
            {
                newcreatePermStr = "/" + ResourceUtil.getString(R.string.inner_perm_newcreate, context);
                nAllowPermValue = nAllowPermValue - 8;
            }
            if (nAllowPermValue >= 4)
            {
                downloadPermStr = "/" + ResourceUtil.getString(R.string.inner_perm_download, context);
                nAllowPermValue = nAllowPermValue - 4;
            }
            if (nAllowPermValue >= 2)
            {
                previewPermStr = "/" + ResourceUtil.getString(R.string.inner_perm_preview, context);
                nAllowPermValue = nAllowPermValue - 2;
            }
            if(nAllowPermValue >= 1){
                visitPermStr = ResourceUtil.getString(R.string.inner_perm_show, context);
            }
            // The joined order is fixed and differs from the weight order: copy comes after
            // download and before update.
            allow = visitPermStr + previewPermStr + downloadPermStr + copyPermStr + updatePermStr + newcreatePermStr + managePermStr;
            // Only the show entry lacks a leading "/", so without it the string starts with a
            // slash; for 6 the text is "/preview/download" before this trim and "preview/download"
            // after.
            if (allow.startsWith("/")) {
                allow = allow.substring(1);
            }
        }
        return allow;
    }

    /**
     * When the refuse value equals the allow value, the single inner_visit_perm_refuse string
     * replaces the list, and this also happens when both are zero, so that case returns that
     * string rather than empty. Otherwise the same decomposition as getAllowPermStr applies, and a
     * zero or negative refuse value yields "".
     */
    public static String getRefusePermStr(int nRefusePermValue, int nAllowPermValue, Context context)
    {
        String refuse = "";
        if (nRefusePermValue == nAllowPermValue)
        {
            refuse = ResourceUtil.getString(R.string.inner_visit_perm_refuse, context);
        }
        else if (nRefusePermValue > 0)
        {
            String copyPermStr = "";
            String visitPermStr = "";
            String downloadPermStr = "";
            String previewPermStr = "";
            String newcreatePermStr = "";
            String managePermStr = "";
            String updatePermStr = "";

            if (nRefusePermValue >= 64)
            {
                copyPermStr = "/" + ResourceUtil.getString(R.string.inner_perm_copy, context);
                nRefusePermValue = nRefusePermValue - 64;
            }
            if (nRefusePermValue >= 32)
            {
                managePermStr = "/" + ResourceUtil.getString(R.string.inner_perm_delete, context);
                nRefusePermValue = nRefusePermValue - 32;
            }
            if (nRefusePermValue >= 16)
            {
                updatePermStr = "/" + ResourceUtil.getString(R.string.inner_perm_update, context);
                nRefusePermValue = nRefusePermValue - 16;
            }
            if (nRefusePermValue >= 8)
            {
                newcreatePermStr = "/" + ResourceUtil.getString(R.string.inner_perm_newcreate, context);
                nRefusePermValue = nRefusePermValue - 8;
            }
            if (nRefusePermValue >= 4)
            {
                downloadPermStr = "/" + ResourceUtil.getString(R.string.inner_perm_download, context);
                nRefusePermValue = nRefusePermValue - 4;
            }
            if (nRefusePermValue >= 2)
            {
                previewPermStr = "/" + ResourceUtil.getString(R.string.inner_perm_preview, context);
                nRefusePermValue = nRefusePermValue - 2;
            }
            if (nRefusePermValue >= 1)
            {
                visitPermStr = ResourceUtil.getString(R.string.inner_perm_show, context);
            }
            // Drop the leading "/" from the first entry when "show" is absent
            if (visitPermStr.length() == 0){
                // The cascade follows the join order, so it trims exactly the first non-empty
                // entry; for 36 (32 + 4) it trims download, giving "download/delete".
                if (previewPermStr.length() > 0){
                    previewPermStr = previewPermStr.substring(1);
                }else if (downloadPermStr.length() > 0){
                    downloadPermStr = downloadPermStr.substring(1);
                }else if (copyPermStr.length() > 0){
                    copyPermStr = copyPermStr.substring(1);
                }else if (updatePermStr.length() > 0){
                    updatePermStr = updatePermStr.substring(1);
                }else if (newcreatePermStr.length() > 0){
                    newcreatePermStr = newcreatePermStr.substring(1);
                }else if (managePermStr.length() > 0){
                    managePermStr = managePermStr.substring(1);
                }
            }
            refuse = visitPermStr + previewPermStr + downloadPermStr + copyPermStr + updatePermStr + newcreatePermStr + managePermStr;
        }
        return refuse;
    }

    public String getAccessortype()
    {
        return accessortype;
    }

    public String getAccount()
    {
        return account;
    }

    public int getAllowid()
    {
        return allowid;
    }

    public int getAllowpermvalue()
    {
        return allowpermvalue;
    }

    /**
     * Returns null unless the "institute707" preference is true, and also when the JSON cannot be
     * parsed or when no table entry has a level equal to csflevel.
     */
    public String getCsflevel(Context context)
    {
        boolean isClouldFive = SharedPreference.getBoolean("institute707", false);
        if (!isClouldFive){
            return null;
        }

        String str = null;
        Map<Integer, String> map = new HashMap<Integer, String>();
        // The stored JSON maps each level name to its number; the built-in default is used only
        // when the preference is absent.
        String jsonStr = SharedPreference.getString("csf_level_enum",
                "{\u5185\u90e8: 6, \u673a\u5bc6: 8, \u79d8\u5bc6: 7, \u7edd\u5bc6: 9, \u975e\u5bc6: 5}");
        JSONObject obj = null;
        try {
            obj = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        // Inverts the table to level → name, rebuilt on every call; an entry whose value is not an
        // integer is logged and skipped, and if two names share a level the one read later
        // overwrites the earlier. For a csflevel of 8 the result is whichever key the table pairs
        // with 8.
        Iterator<String> it = obj.keys();
        while (it.hasNext()) {
            try {
                String csf = it.next();
                int level = obj.getInt(csf);
                map.put(level, csf);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (map.containsKey(csflevel)) {
            str = map.get(csflevel);
        }
        return str;
    }

    public long getEndtime()
    {
        return endtime;
    }

    public String getInheritpath()
    {
        return inheritpath;
    }

    public String getName()
    {
        return name;
    }

    public int getRefuseid()
    {
        return refuseid;
    }

    public int getRefusepermvalue()
    {
        return refusepermvalue;
    }

    public String getUserid()
    {
        return userid;
    }

    public boolean isLight()
    {
        return isLight;
    }

    public boolean isOwner()
    {
        return isOwner;
    }

    public boolean isShow()
    {
        return isShow;
    }

    public void setAccessortype(String accessortype)
    {
        this.accessortype = accessortype;
    }

    public void setAccount(String account)
    {
        this.account = account;
    }

    public void setAllowid(int allowid)
    {
        this.allowid = allowid;
    }

    public void setAllowpermvalue(int allowpermvalue)
    {
        this.allowpermvalue = allowpermvalue;
    }

    public void setCsflevel(int csflevel)
    {
        this.csflevel = csflevel;
    }

    public void setEndtime(long endtime)
    {
        this.endtime = endtime;
    }

    public void setInheritpath(String inheritpath)
    {
        this.inheritpath = inheritpath;
    }

    public void setLight(boolean isLight)
    {
        this.isLight = isLight;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setOwner(boolean isOwner)
    {
        this.isOwner = isOwner;
    }

    public void setRefuseid(int refuseid)
    {
        this.refuseid = refuseid;
    }

    public void setRefusepermvalue(int refusepermvalue)
    {
        this.refusepermvalue = refusepermvalue;
    }

    public void setShow(boolean isShow)
    {
        this.isShow = isShow;
    }

    public void setUserid(String userid)
    {
        this.userid = userid;
    }

}
