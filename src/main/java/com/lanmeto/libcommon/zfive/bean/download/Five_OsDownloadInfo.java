/*
 * Serializable record of a file's download details: name, size, version, editor, two timestamps
 * and the cookie list for the download request.
 */
package com.lanmeto.libcommon.zfive.bean.download;

import java.io.Serializable;
import java.util.ArrayList;

public class Five_OsDownloadInfo implements Serializable {

	/**
	 * Fixed so that previously serialized instances still deserialize after the class changes.
	 */
	private static final long serialVersionUID = -137554777464212704L;

	public String name;
	public long size;// 文件大小
	public String rev;// 文件版本号
	public String editor;// 文件编辑者

	public long client_mtime;// 文件更新时间
	public long modified;// 文件上次更新时间
	public ArrayList<String> authrequest;// 文档下载cookie

	public boolean need_watermark = false;

}
