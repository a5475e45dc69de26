/*
 * Concrete file entry adding a size field to the inherited kind, path and name.
 */
package com.lanmeto.libcommon.zfive.bean.base;

public class FileInfo extends BaseFileInfo {

    //文件的大小
    public long size;
}
