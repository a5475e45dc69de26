/*
 * Parses a search response JSON into a cursor and a list of document hits, then attaches highlight
 * snippets to each hit. The constructor first builds one SearchDocInfo per entry of response.docs.
 * Only after the list is complete does it look up each hit's docid in the top-level highlighting
 * object, so a hit without a matching highlighting key makes the whole parse throw. Per-document
 * fields default when absent, while the response, next, docs and highlighting keys are required.
 */
package com.lanmeto.libcommon.zfive.bean.search;

import com.lanmeto.libcommon.zfive.util.FileCacheManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Five_SearchResult implements Serializable {
    public String nextCursor;
    public List<SearchDocInfo> docInfos;

    public Five_SearchResult() {
        this.docInfos = new ArrayList<SearchDocInfo>();
    }

    public Five_SearchResult(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);

        JSONObject responseJson = jsonObject.getJSONObject("response");
        this.nextCursor = responseJson.getString("next");

        JSONArray responseResults = responseJson.getJSONArray("docs");
        int total = responseResults.length();
        // Sized to the hit count, e.g. a docs array of 3 gives capacity 3.
        this.docInfos = new ArrayList<SearchDocInfo>(total);

        for (int i = 0; i < total; i++) {
            JSONObject docJson = responseResults.getJSONObject(i);
            SearchDocInfo info = new SearchDocInfo(docJson);
            this.docInfos.add(info);
        }

        // Runs after all hits exist; a hit whose docid defaulted to "" needs a "" key here, or
        // getJSONObject throws.
        JSONObject highlightingJson = jsonObject.getJSONObject("highlighting");
        for (SearchDocInfo info : this.docInfos) {
            JSONObject itemObject = highlightingJson.getJSONObject(info.mDocid);
            info.mHighlightingInfo = new HighlightInfo(itemObject);
        }

    }

    /**
     * Inner (non-static) class, so each instance holds a reference to the enclosing result and can
     * only be created through one.
     */
    public class HighlightInfo implements Serializable {
        public List<String> baseNames;
        public List<String> contents;

        public HighlightInfo() {

        }

        /**
         * Each array is read independently: a missing one leaves its list empty, and an element
         * that getString rejects stops that loop, keeping earlier items.
         */
        public HighlightInfo(JSONObject jsonObject) {
            this.baseNames = new ArrayList<String>();
            this.contents = new ArrayList<String>();

            try {
                JSONArray basenameArray = jsonObject.getJSONArray("basename");
                for (int i = 0; i < basenameArray.length(); i++) {
                    this.baseNames.add(basenameArray.getString(i));
                }
            } catch (JSONException e) {
            }

            try {
                JSONArray contentArray = jsonObject.getJSONArray("content");
                for (int i = 0; i < contentArray.length(); i++) {
                    this.contents.add(contentArray.getString(i));
                }
            } catch (JSONException e) {
            }

        }
    }

    /**
     * Also non-static, tied to its enclosing result like HighlightInfo.
     */
    public class SearchDocInfo implements Serializable {
        public String mBaseName;
        public long mModified;
        public long mSize;
        public String mParentPath;
        public String mDocid;
        public String mEditor;
        public String mExtention;
        /**
         * Null until the outer constructor fills it from the highlighting object.
         */
        public HighlightInfo mHighlightingInfo;
        public int mAccess;
        public String mSharer;

        public SearchDocInfo() {

        }

        /**
         * Icon resource chosen by FileCacheManager from the base name.
         */
        public int getDrawable() {
            return FileCacheManager.getFileIconResId(this.mBaseName, true);
        }

        /**
         * Every field is read in its own try, so one bad key never blocks the rest: missing
         * strings become "" and missing numbers become -1.
         */
        public SearchDocInfo(JSONObject jsonObject) {
            try {
                this.mBaseName = jsonObject.getString("basename");
            } catch (JSONException e) {
                this.mBaseName = "";
            }

            try {
                this.mModified = jsonObject.getLong("modified");
            } catch (JSONException e) {
                this.mModified = -1;
            }

            try {
                this.mSize = jsonObject.getLong("size");
            } catch (JSONException e) {
                this.mSize = -1;
            }

            try {
                this.mParentPath = jsonObject.getString("parentpath");
            } catch (JSONException e) {
                this.mParentPath = "";
            }


            try {
                this.mDocid = jsonObject.getString("docid");
            } catch (JSONException e) {
                this.mDocid = "";
            }

            try {
                this.mEditor = jsonObject.getString("editor");
            } catch (JSONException e) {
                this.mEditor = "";
            }

            try {
                this.mExtention = jsonObject.getString("ext");
            } catch (JSONException e) {
                this.mExtention = "";
            }

            try {
                this.mAccess = jsonObject.getInt("access");
            } catch (JSONException e) {
                this.mAccess = -1;
            }
            try {
                this.mSharer = jsonObject.getString("sharer");
            } catch (JSONException e) {
                this.mSharer = "";
            }
        }
    }
}
