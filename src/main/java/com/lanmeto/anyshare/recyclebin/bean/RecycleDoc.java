/*
 * Holds one recycle-bin entry as public fields, serializable so it can be passed along whole. size
 * defaults to -1, which RecycleBinAdapter treats as a folder.
 */
package com.lanmeto.anyshare.recyclebin.bean;

import java.io.Serializable;

public class RecycleDoc implements Serializable {
	public static final String DOCTYPE_ARCHIVEDOC = "archivedoc";
	public static final String DOCTYPE_CUSTOMDOC = "customdoc";
	public static final String DOCTYPE_SHAREDOC = "sharedoc";
	public static final String DOCTYPE_USERDOC = "userdoc";
	public static final String DOCTYPE_GROUPDOC = "groupdoc";

	public String docid;
	public String name;
	public String editor;
	public String doctype;
	public String docname;
	public String typename;
	public String path;
	public long modified;
	public long savetime = -2;
	public long servertime;

	// 选择框选中状态
	public boolean checked;

	// 大小
	public long size = -1;

	public RecycleDoc() {

	}

	/**
	 * Equality compares only docid, so lookups such as contains or indexOf match entries by docid
	 * alone.
	 */
	@Override
	public boolean equals(Object o) {
		RecycleDoc temp = (RecycleDoc) o;
		return temp.docid.equals(docid);
	}
}
