/*
 * Parses a search response in JSON into a list of documents, a cursor for the next page, and
 * highlight snippets for each document. The string constructor reads response.next and
 * response.docs, builds a SearchDocInfo for each doc, then looks up each doc's highlighting object
 * by its docid. A missing top-level key throws JSONException to the caller, while a missing field
 * inside a single doc only falls back to a default. The inner classes are non-static, so each
 * instance keeps a reference to its enclosing SearchResult.
 */
package com.example.asacpubliclibrary.bean.search;

import com.lanmeto.libcommon.utils.SdcardFileUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResult implements Serializable {
    public List<SearchDocInfo> docs;
    public String nextCursor;

    /**
     * Gives an empty docs list and a null nextCursor, for callers that fill the result in
     * themselves.
     */
    public SearchResult() {
        docs = new ArrayList<>();
    }

    public SearchResult(String response) throws JSONException {
        JSONObject root = new JSONObject(response);
        JSONObject jsonresponse = root.getJSONObject("response");
        // getString throws if "next" is absent, so a response with no cursor fails the whole
        // parse.
        nextCursor = jsonresponse.getString("next");
        JSONArray jsonResponse = jsonresponse.getJSONArray("docs");
        int docsLength = jsonResponse.length();
        docs = new ArrayList<>();
        for (int i = 0; i < docsLength; ++i) {
            SearchDocInfo doc = new SearchDocInfo(jsonResponse.getJSONObject(i));
            docs.add(doc);
        }
        // Runs only after every doc is built, because the lookup key is each doc's docid. A doc
        // with no entry under "highlighting" makes getJSONObject throw, and the whole constructor
        // fails. A doc whose docid was missing has mDocid set to "" and is looked up under that
        // key.
        JSONObject jsonhighlight = root.getJSONObject("highlighting");
        for (SearchDocInfo doc : docs) {
            JSONObject jsondoc = jsonhighlight.getJSONObject(doc.mDocid);
            doc.mHighlightingInfo = new HighlightingInfo(jsondoc);
        }
    }

    public class SearchDocInfo implements Serializable {
        public String mBaseName;
        public long mModified;
        public long mSize;
        public String mParentPath;
        public String mDocid;
        public String mEditor;
        public String mExtention;
        public int mAccess;
        public String mSharer;
        public ArrayList<String> mTags = new ArrayList<>();
        public HighlightingInfo mHighlightingInfo;

        public SearchDocInfo() {
        }

        /**
         * Each field is read in its own try, so a missing or mistyped key resets only that field:
         * strings become "" and numbers become -1. For example, {"basename":"a.txt"} yields
         * mBaseName "a.txt", with mSize and mAccess both -1.
         */
        public SearchDocInfo(JSONObject searchResult) {
            try {
                mBaseName = searchResult.getString("basename");
            } catch (JSONException e) {
                mBaseName = "";
            }

            try {
                mModified = searchResult.getLong("modified");
            } catch (JSONException e) {
                mModified = -1;
            }

            try {
                mSize = searchResult.getLong("size");
            } catch (JSONException e) {
                mSize = -1;
            }

            try {
                mParentPath = searchResult.getString("parentpath");
            } catch (JSONException e) {
                mParentPath = "";
            }

            try {
                mDocid = searchResult.getString("docid");
            } catch (JSONException e) {
                mDocid = "";
            }

            try {
                mEditor = searchResult.getString("editor");
            } catch (JSONException e) {
                mEditor = "";
            }

            try {
                mExtention = searchResult.getString("ext");
            } catch (JSONException e) {
                mExtention = "";
            }

            try {
                mAccess = searchResult.getInt("access");
            } catch (JSONException e) {
                mAccess = -1;
            }

            try {
                mSharer = searchResult.getString("sharer");
            } catch (JSONException e) {
                mSharer = "";
            }

            // A missing "tags" array leaves mTags empty. If a read fails partway through the loop,
            // the tags already added stay in the list.
            try {
                JSONArray tags = searchResult.getJSONArray("tags");
                for (int i = 0; i < tags.length(); i++) {
                    this.mTags.add(tags.getString(i));
                }
            } catch (JSONException ignored) {
            }

        }

        public boolean collected;


        /**
         * Neither flag comes from the JSON: collected starts false and limit starts true until a
         * caller changes them.
         */
        public boolean limit = true;

        /**
         * The icon is chosen from the file's base name by SdcardFileUtil.getFileDrawable.
         */
        public int getDrawable() {
            return SdcardFileUtil.getFileDrawable(mBaseName, true);
        }
    }

    public class HighlightingInfo implements Serializable {
        public List<String> basenameHits;
        public List<String> contentHits;

        /**
         * Both lists start empty, and each array is parsed on its own, so a missing "basename" or
         * "content" array leaves only that list empty.
         */
        public HighlightingInfo(JSONObject json) {
            basenameHits = new ArrayList<>();
            contentHits = new ArrayList<>();
            try {
                JSONArray basenames = json.getJSONArray("basename");
                for (int i = 0; i < basenames.length(); i++) {
                    basenameHits.add(basenames.getString(i));
                }
            } catch (JSONException ignored) {
            }

            try {
                JSONArray contents = json.getJSONArray("content");
                for (int i = 0; i < contents.length(); i++) {
                    contentHits.add(contents.getString(i));
                }
            } catch (JSONException ignored) {
            }

        }
    }
}
