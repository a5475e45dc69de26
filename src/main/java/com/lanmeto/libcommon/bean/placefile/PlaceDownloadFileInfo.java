/*
 * Describes one download request: the item to fetch plus the folder and file name to save it
 * under.
 */
package com.lanmeto.libcommon.bean.placefile;

import com.lanmeto.libcommon.bean.ANObjectItem;

import java.io.Serializable;

//外部地方用来下载文件的Bean类
public class PlaceDownloadFileInfo implements Serializable {
    public ANObjectItem anObjectItem;
    public String designated_path;//指定保存的位置
    public String filename;//保存的名字
}
