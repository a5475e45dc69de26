package com.lanmeto.libcommon.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data class representing metadata for a file or folder.
 */
public class FileInfo {
    /**
     * Missing or unreadable fields fall back to "" or 0 one by one, so one bad field does not fail
     * the whole object.
     */
    @SerializedName("rev")
    public String rev;

    @SerializedName("name")
    public String name;

    @SerializedName("editor")
    public String editor;

    @SerializedName("modified")
    public long modified;

    @SerializedName("size")
    public long size;

    @SerializedName("client_mtime")
    public long clientMtime;

    @SerializedName("needdownloadwatermark")
    public boolean needDownloadWatermark;

    @SerializedName("tags")
    public ArrayList<String> tags = new ArrayList<>();

    @SerializedName("site")
    public String site;

    /**
     * Strings stay null here, unlike the JSON constructor, which fills absent strings with "".
     */
    public FileInfo() {
    }

    /**
     * Construct a metadata class from its JSON representation.
     *
     * @param json The JSON string.
     * @throws JSONException  Thrown if the given JSON string cannot be parsed.
     */
    public FileInfo(String json) throws JSONException {
        // Only JSON that cannot be parsed as an object throws.
        JSONObject response = new JSONObject(json);

        try { rev = response.getString("rev"); } catch (JSONException e) { rev = ""; }
        try { name = response.getString("name"); } catch (JSONException e) { name = ""; }
        try { editor = response.getString("editor"); } catch (JSONException e) { editor = "";}

        try { modified = response.getLong("modified"); } catch (JSONException e) { modified = 0; }
        try { size = response.getLong("size"); } catch (JSONException e) { size = 0; }
        try { clientMtime = response.getLong("client_mtime"); } catch (JSONException e) { clientMtime = 0; }

        // default false
        try { needDownloadWatermark = response.getBoolean("needdownloadwatermark"); } catch (JSONException e) { needDownloadWatermark = false; }

        try { site = response.getString("site"); } catch (JSONException e) { site = ""; }

        try {
            // When the key is absent, tags stays the empty list it was initialised with.
            if (response.has("tags")) {
                JSONArray arr = response.getJSONArray("tags");
                for (int i=0; i<arr.length(); i++) {
                    tags.add(arr.getString(i));
                }
            }
        } catch (JSONException e) {
            // malformed tags are ignored; tags read so far are kept
        }
    }
}
