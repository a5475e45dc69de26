/*
 * Totals account space usage across several document types from a JSON payload. The String
 * constructor reads the "quotainfos" array, builds one QuotaItem per entry whose "doctype" matches
 * one of four known strings, and adds that entry's used and quota to the running totals. Entries
 * with any other doctype add nothing. Missing used or quota values inside an entry count as zero,
 * while a missing array, entry object or doctype throws JSONException out of the constructor.
 */
package com.lanmeto.libcommon.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data class representing account space usage.
 */
public class QuotaInfo {
    /**
     * Sum of "used" over all recognized entries; stays 0 when built with the no-argument
     * constructor or from an empty array.
     */
    public long used;
    public long quota;

    public QuotaInfo() {
    }

    /**
     * Holds one entry's values; the four subclasses below differ only in type, each filling both
     * fields the same way.
     */
    private class QuotaItem {
        public long used;
        public long quota;
    }

    private class UserDocQuota  extends QuotaItem {
        public UserDocQuota(JSONObject userInfo) {
            try { used = userInfo.getLong("used"); } catch (JSONException e) { used = 0; }
            try { quota = userInfo.getLong("quota"); } catch (JSONException e) { quota = 0; }
        }
    }

    private class GroupDocQuota  extends QuotaItem {
        public GroupDocQuota(JSONObject userInfo) {
            try { used = userInfo.getLong("used"); } catch (JSONException e) { used = 0; }
            try { quota = userInfo.getLong("quota"); } catch (JSONException e) { quota = 0; }
        }
    }

    private class ShareDocQuota  extends QuotaItem {
        public ShareDocQuota(JSONObject userInfo) {
            try { used = userInfo.getLong("used"); } catch (JSONException e) { used = 0; }
            try { quota = userInfo.getLong("quota"); } catch (JSONException e) { quota = 0; }
        }
    }

    private class  CustomDocQuota extends QuotaItem {
        public CustomDocQuota(JSONObject userInfo) {
            try { used = userInfo.getLong("used"); } catch (JSONException e) { used = 0; }
            try { quota = userInfo.getLong("quota"); } catch (JSONException e) { quota = 0; }
        }
    }

    /**
     * Construct a QuotaInfo class from its JSON representation.
     *
     * @param json The JSON string.
     * @throws org.json.JSONException
     */
    public QuotaInfo(String json) throws JSONException {

        JSONObject root = new JSONObject(json);
        // getJSONArray throws when "quotainfos" is absent, so the whole parse fails rather than
        // yielding zero totals.
        JSONArray quotaInfos = root.getJSONArray("quotainfos");
        int jsonCount = quotaInfos.length();
        for (int i = 0; i < jsonCount; i++) {
            JSONObject doc = quotaInfos.getJSONObject(i);
            // getString throws if an entry lacks "doctype", aborting the loop with totals left
            // partly summed.
            String doctype = doc.getString("doctype");
            QuotaItem docQuota = null;
            // compareTo == 0 is an exact, case-sensitive match, so "UserDoc" would fall through
            // and be skipped.
            if (doctype.compareTo("userdoc") == 0) {
                docQuota = new UserDocQuota(doc);
            } else if (doctype.compareTo("groupdoc") == 0) {
                docQuota = new GroupDocQuota(doc);
            } else if (doctype.compareTo("sharedoc") == 0) {
                docQuota = new ShareDocQuota(doc);
            }  else if (doctype.compareTo("costomdoc") == 0) {
                docQuota = new CustomDocQuota(doc);
            }
            // unknown doc types are skipped
            if (docQuota == null) {
                continue;
            }
            // Example: a userdoc entry with used 10, quota 100 and a groupdoc entry with used 5,
            // quota 50 give used 15 and quota 150.
            used += docQuota.used;
            quota += docQuota.quota;
        }
    }
}
