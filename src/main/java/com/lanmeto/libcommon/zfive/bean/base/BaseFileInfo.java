/*
 * Abstract holder of the kind, path and name shared by file entries.
 */
package com.lanmeto.libcommon.zfive.bean.base;

public abstract class BaseFileInfo {

    //文档库的类型
    public int kind;
    //文件库网盘中的路径
    public String path;
    //文件库网盘中文件或者文件夹的名称
    public String name;
}
