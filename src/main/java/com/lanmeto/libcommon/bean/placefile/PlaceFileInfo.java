/*
 * Pairs a local file path with the title shown where it is saved.
 */
package com.lanmeto.libcommon.bean.placefile;

import java.io.Serializable;

/**
 * 外部地方用来保存文件的Bean类
 */
public class PlaceFileInfo implements Serializable {
    public String mTitle;//该文件保存在外部地方用来显示的标题
    public String mFilePath;//该要保存的文件在本地存的地址
}
