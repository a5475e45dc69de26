/*
 * Parses a search response into a next-page cursor and a list of documents, each paired with its
 * highlighted name and content snippets. The string constructor first reads response.next and
 * response.docs and builds one SearchDocInfo per doc. It then looks up each doc's entry in the
 * top-level highlighting object by docid, so highlighting can only be attached after docs is
 * filled. Parsing inside a doc is lenient, but the envelope is strict: a missing response, next,
 * docs, highlighting or per-doc highlight entry makes the constructor throw.
 */
package com.lanmeto.libcommon.bean.search;

import com.lanmeto.libcommon.utils.SdcardFileUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索结果
 */
public class SearchResult implements Serializable {
    public String nextCursor;
    public List<SearchDocInfo> docs;

    public class SearchDocInfo implements Serializable {
        public String mBaseName;//文件名
        public long mModified;//修改时间
        public long mSize;//文件大小
        public String mParentPath;//父级目录
        public String mDocid;//docid
        public String mEditor;//创建者
        public String mExtention;//后缀
        public int mAccess;//访问权限
        public String mSharer;//共享者
        public Highlighting mHighlightingInfo; //高亮显示的标题以及内容
        public ArrayList<String> mTags = new ArrayList<String>();//标签
        /**
         * These three flags are not read from JSON; they keep their defaults until a caller
         * changes them.
         */
        public boolean limit = true;
        public boolean collected = false;
        public boolean parentPathCollected = false;

        /**
         * Chooses the icon from mBaseName alone, so mExtention plays no part in it.
         */
        public int getDrawable(){
            return SdcardFileUtil.getFileDrawable(mBaseName, true);
        }

        public SearchDocInfo(){
        }

        /**
         * Each field is read on its own, so a missing or mistyped one gets a default and the rest
         * still parse. Numeric fields default to -1 rather than 0, so a missing size or time can
         * be told apart from a real zero.
         */
        public SearchDocInfo(JSONObject item){
            try{
                this.mBaseName = item.getString("basename");
            }catch(JSONException e){
                this.mBaseName = "";
            }
            try{
                this.mModified = item.getLong("modified");
            }catch(JSONException e){
                this.mModified = -1;
            }
            try{
                this.mSize = item.getLong("size");
            }catch(JSONException e){
                this.mSize = -1;
            }
            try{
                this.mParentPath = item.getString("parentpath");
            }catch(JSONException e){
                this.mParentPath = "";
            }
            try{
                this.mDocid = item.getString("docid");
            }catch(JSONException e){
                this.mDocid = "";
            }
            try{
                this.mEditor = item.getString("editor");
            }catch(JSONException e){
                this.mEditor = "";
            }
            try{
                this.mExtention = item.getString("ext");
            }catch(JSONException e){
                this.mExtention = "";
            }
            try{
                this.mAccess = item.getInt("access");
            }catch(JSONException e){
                this.mAccess = -1;
            }
            try{
                this.mSharer = item.getString("sharer");
            }catch(JSONException e){
                this.mSharer = "";
            }
            try{
                // Tags are appended one at a time; if an element fails midway, the tags already
                // added stay, and a missing tags array leaves the list empty.
                JSONArray taginfo= item.getJSONArray("tags");

                for(int i=0;i<taginfo.length();i++){
                    this.mTags.add(taginfo.getString(i));
                }
            }catch(JSONException e){
            }
        }
    }
    public class Highlighting implements Serializable
    {
        public List<String> baseNameHighlights;
        public List<String> contentHighlights;

        public Highlighting(){
        }

        /**
         * Both lists are created before parsing, so they are never null after this constructor
         * even when basename or content is absent; e.g. {"basename":["a"]} gives one name snippet
         * and an empty content list.
         */
        public Highlighting(JSONObject item){
            baseNameHighlights = new ArrayList<String>();
            contentHighlights = new ArrayList<String>();

            try {
                JSONArray basename = item.getJSONArray("basename");
                for(int i =0; i < basename.length();i++){
                    baseNameHighlights.add(basename.getString(i));
                }
            }catch (JSONException e)
            {

            }

            try {
                JSONArray content = item.getJSONArray("content");
                for(int i =0; i < content.length();i++){
                    contentHighlights.add(content.getString(i));
                }
            }catch (JSONException e)
            {

            }
        }
    }

    /**
     * Empty result with a non-null docs list and a null cursor.
     */
    public SearchResult(){
        docs = new ArrayList<SearchDocInfo>();
    }

    public  SearchResult(String result) throws JSONException {
        JSONObject json = new JSONObject(result);

        JSONObject resultObject = json.getJSONObject("response");

        this.nextCursor = resultObject.getString("next");

        JSONArray resultDocs = resultObject.getJSONArray("docs");
        int length = resultDocs.length();
        this.docs = new ArrayList<SearchDocInfo>();
        for (int i = 0; i < length; i++){
            SearchDocInfo docInfo = new SearchDocInfo(resultDocs.getJSONObject(i));
            this.docs.add(docInfo);
        }

        JSONObject highlightings = json.getJSONObject("highlighting");
        for(SearchDocInfo info : this.docs){
            // Keyed by the doc's docid, e.g. docid d1 needs highlighting.d1; getJSONObject throws
            // if that entry is absent, which fails the whole parse.
            JSONObject signleHighlight = highlightings.getJSONObject(info.mDocid);
            info.mHighlightingInfo = new Highlighting(signleHighlight);
        }
    }
}
