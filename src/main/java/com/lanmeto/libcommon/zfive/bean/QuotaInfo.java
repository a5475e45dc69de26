/*
 * Turns a JSON quota report into two running totals: the constructor walks the "quotainfos" array,
 * picks one nested parser class by each entry's doctype, and adds that entry's used and quota to
 * totalUsed and totalQuota.
 */
package com.lanmeto.libcommon.zfive.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sums used and quota over every entry of a known doctype in "quotainfos". The four entry classes parse identically,
 * and a missing used or quota counts as 0.
 */
public class QuotaInfo
{
    /**
     * Both totals start at 0, so the no-argument constructor yields a report of 0 used and 0
     * quota.
     */
    public long totalUsed;
    public long totalQuota;

    //定义四种类型的容量信息
    private class UserDocQuota extends Quota
    {
        public UserDocQuota(JSONObject obj)
        {
            try
            {
                used = obj.getLong("used");
            } catch (JSONException e)
            {
                used = 0;
            }

            try
            {
                quota = obj.getLong("quota");
            } catch (JSONException e)
            {
                quota = 0;
            }
        }
    }

    private class GroupDocQuota extends Quota
    {
        public GroupDocQuota(JSONObject obj) {
            try {
                used = obj.getLong("used");
            } catch (JSONException e) {
                used = 0;
            }

            try {
                quota = obj.getLong("quota");
            } catch (JSONException e) {
                quota = 0;
            }
        }
    }
    private class ShareDocQuota extends Quota
    {
        public ShareDocQuota(JSONObject obj)
        {
            try
            {
                used = obj.getLong("used");
            } catch (JSONException e)
            {
                used = 0;
            }

            try
            {
                quota = obj.getLong("quota");
            } catch (JSONException e)
            {
                quota = 0;
            }
        }
    }

    private class CustomDocQuota extends Quota
    {
        public CustomDocQuota(JSONObject obj)
        {
            try
            {
                used = obj.getLong("used");
            } catch (JSONException e)
            {
                used = 0;
            }

            try
            {
                quota = obj.getLong("quota");
            } catch (JSONException e)
            {
                quota = 0;
            }
        }
    }

    /**
     * Shared base of the four parsers; its fields start at 0 and each subclass constructor
     * overwrites them from its entry.
     */
    private class Quota
    {
        public long used;
        public long quota;
    }

    public QuotaInfo() {}

    public QuotaInfo(String jsonString) throws JSONException
    {
        JSONObject obj = new JSONObject(jsonString);
        // getJSONArray and the getString below throw if their key is missing, so a single entry
        // without doctype aborts the whole constructor.
        JSONArray quotainfos = obj.getJSONArray("quotainfos");
        int count = quotainfos.length();
        for (int i = 0; i < count; i++)
        {
            JSONObject item = quotainfos.getJSONObject(i);
            String doctype = item.getString("doctype");
            Quota quota = null;
            // compareTo(...) == 0 is an exact, case-sensitive match, so "UserDoc" matches no
            // branch.
            if (doctype.compareTo("userdoc") == 0)
            {
                quota = new UserDocQuota(item);
            }
            else if (doctype.compareTo("groupdoc") == 0)
            {
                quota = new GroupDocQuota(item);
            }
            else if (doctype.compareTo("sharedoc") == 0)
            {
                quota = new ShareDocQuota(item);
            }
            else if (doctype.compareTo("costomdoc") == 0)
            {
                quota = new CustomDocQuota(item);
            }
            // An entry whose doctype matches none of the compared strings leaves quota null and
            // adds nothing.
            if (quota == null)
            {
                continue;
            }
            // Example: entries userdoc {used 10, quota 100} and groupdoc {used 5} give totalUsed
            // 15 and totalQuota 100, the missing quota counting as 0.
            totalUsed += quota.used;
            totalQuota += quota.quota;
        }
    }
}
