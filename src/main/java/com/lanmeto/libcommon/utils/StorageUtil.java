/*
 * Returns the absolute path of the shared primary external storage root, as Environment reports
 * it.
 */
package com.lanmeto.libcommon.utils;

import android.os.Environment;

/**
 * 存储路径
 */
public class StorageUtil {

    /**
     * 主存储(外部存储)根目录
     */
    public static String getPrimaryStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
