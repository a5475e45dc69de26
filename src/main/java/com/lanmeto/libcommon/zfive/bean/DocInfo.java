/*
 * Builds a document record from one JSON object, reading each key in its own try block so a
 * missing or mistyped key falls back to a default ("" for strings, 0 for numbers, -1 for attr)
 * instead of failing the whole parse.
 */
package com.lanmeto.libcommon.zfive.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class DocInfo
{
	public String docId;		// .docid
	public String name;			// .name
	public String rev; 			// .rev
	public long size;         	// .size
	public long modified;		// .modified
	public long clientMtime;
	public int  attr;
	
	public DocInfo()
	{
	}
	
	public DocInfo(JSONObject obj)
	{
		try {
			docId = obj.getString("docid");
		} catch (JSONException e) {
			docId = "";
		}
		
		try {
			name = obj.getString("name");
		} catch (JSONException e) {
			name = "";
		}
		
		try {
			rev = obj.getString("rev");
		} catch (JSONException e) {
			rev = "";
		}
		
		try {
			size = obj.getLong("size");
		} catch (JSONException e) {
			size = 0;
		}
		
		try {
			modified = obj.getLong("modified");
		} catch (JSONException e) {
			modified = 0;
		}
		
		// Runs after modified is parsed, because the fallback below copies that value.
		try {
			clientMtime = obj.getLong("client_mtime");
		} catch (JSONException e) {
			clientMtime = modified;
		}
		
		try {
			attr = obj.getInt("attr");
		} catch (JSONException e) {
			attr = -1;		// 解析失败时权限不设置
		}
	}
}
