/*
 * Parses one revision of a document from a JSON string into public fields.
 */
package com.lanmeto.libcommon.zfive.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class DocRevisionInfo
{
	public String name;
	public String rev;
	public String editor; 		// .editor
	public long   modified;     // .modified
	public long   size;         // .size
	public boolean needDownloadWatermark;
	public long   clientMtime;
	
	public DocRevisionInfo() {
	}
	
	/**
	 * Only a string that is not a valid JSON object throws here; each key read afterward is caught
	 * on its own, so a missing or mistyped key takes a default: "" for strings, 0 for numbers,
	 * false for the watermark flag.
	 */
	public DocRevisionInfo(String jsonString) throws JSONException {
		JSONObject obj = new JSONObject(jsonString);
		
		try {
			rev = obj.getString("rev");
		} catch (JSONException e) {
			rev = "";
		}
		try {
			name = obj.getString("name");
		} catch (JSONException e) {
			name = "";
		}
		try {
			editor = obj.getString("editor");
		} catch (JSONException e) {
			editor = "";
		}
		try {
			modified = obj.getLong("modified");
		} catch (JSONException e) {
			modified = 0;
		}
		try {
			size = obj.getLong("size");
		} catch (JSONException e) {
			size = 0;
		}
		try {
			clientMtime = obj.getLong("client_mtime");
		} catch (JSONException e) {
			// Unlike DocInfo, a missing client_mtime gives 0 rather than the modified time.
			clientMtime = 0;
		}
		try {
			needDownloadWatermark = obj.getBoolean("needdownloadwatermark");
		} catch (JSONException e) {
			needDownloadWatermark = false;
		}
	}
}
