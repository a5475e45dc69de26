/*
 * Holds one message as private fields behind getters and setters, with no parsing or logic of its
 * own; callers fill it through the setters and read it back. Being Serializable, a filled instance
 * can be written out and restored whole.
 */
package com.lanmeto.libcommon.zfive.bean;

import com.lanmeto.libcommon.zfive.util.FileCacheManager;

import java.io.Serializable;

public class Five_MessageInfo implements Serializable {

	/**
	 * Defaults to "---" until setReminderContent replaces it; getReminderContent and
	 * setReminderContent are its accessors despite the differing names.
	 */
	private String remindcontent = "---";// 提醒信息
	private String id;// id
	private boolean isread;// 是否已读
	private String sender;// 发送人
	private String senderName;// 发送人姓名
	private long time;// 发送时间
	/**
	 * Starts at -1, while every other numeric field starts at 0.
	 */
	private long end = -1;
	private int type;
	private long duedate;
	private String accessortype;
	private String accessorname;
	private boolean isdir;// 共享的文件是目录还是文档
	private String url;
	private String gns;
	private int csf;
	private int allowvalue;
	private int denyvalue;

	public long getDuedate() {
		return duedate;
	}

	public void setDuedate(long duedate) {
		this.duedate = duedate;
	}

	public long getEnd() {
		return end;
	}

	public void setEnd(long end) {
		this.end = end;
	}

	public String getAccessortype() {
		return accessortype;
	}

	public void setAccessortype(String accessortype) {
		this.accessortype = accessortype;
	}

	public String getAccessorname() {
		return accessorname;
	}

	public void setAccessorname(String accessorname) {
		this.accessorname = accessorname;
	}

	public int getCsf() {
		return csf;
	}

	public void setCsf(int csf) {
		this.csf = csf;
	}

	public int getAllowvalue() {
		return allowvalue;
	}

	public void setAllowvalue(int allowvalue) {
		this.allowvalue = allowvalue;
	}

	public int getDenyvalue() {
		return denyvalue;
	}

	public void setDenyvalue(int denyvalue) {
		this.denyvalue = denyvalue;
	}

	public String getGns() {
		return gns;
	}

	public void setGns(String gns) {
		this.gns = gns;
	}

	public boolean isIsdir() {
		return isdir;
	}

	public void setIsdir(boolean isdir) {
		this.isdir = isdir;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getId() {
		return id;
	}

	public boolean isIsread() {
		return isread;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIsread(boolean isread) {
		this.isread = isread;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getReminderContent() {
		return remindcontent;
	}

	public void setReminderContent(String remindcontent) {
		this.remindcontent = remindcontent;
	}

	/**
	 * Uses only its arguments, not this message's fields: the icon resource id comes from
	 * FileCacheManager.getFileIconResId for the given name and directory flag.
	 */
	public int getDrawable(String name, boolean isDir) {
		return FileCacheManager.getFileIconResId(name, isDir);
	}

}
