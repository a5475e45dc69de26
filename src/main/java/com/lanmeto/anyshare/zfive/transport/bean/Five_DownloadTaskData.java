/*
 * Holds the state of one download as a serializable record of public fields: the item being
 * fetched, a status code, size, progress and speed text, and error details. It has no behaviour of
 * its own, and status is meant to take one of the TASK constants.
 */
package com.lanmeto.anyshare.zfive.transport.bean;

import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;

import java.io.Serializable;

public class Five_DownloadTaskData implements Serializable {


	private static final long serialVersionUID = 6037827824262847401L;
	
	public static final int NEW_TASK_CREATE=0;
	public static final int TASK_STATUS_WAITTING = 1;
	public static final int TASK_STATUS_DOWNLOADING = 2;
	public static final int TASK_STATUS_PAUSE = 3;
	public static final int TASK_STATUS_COMPLETED = 4;
	public static final int TASK_STATUS_FAILURE = 5;	
	public static final int TASK_STATUS_CANCEL = 6;	
	public static final int TASK_STATUS_WAITING_NET = 7;
	public static final int TASK_STATUS_WAITING_WIFI = 8;
	
	public Five_ANObjectItem objectItem;

	public  int status;
	
	public long size;
	
	public String sizeprogress;
	
	public int progress;
	
	public String speed = "";
	
	public String taskId = "";
	
	public boolean isOpenFile;
	
	/**
	 * Starts at -1 until an error code is assigned.
	 */
	public int errorCode=-1;
	
	public String errormsg = "";
	
	public long fileTransportLimitSize;

	
}
