package com.lanmeto.libcommon.utils;

import android.content.Context;

import java.io.File;

public class SDCardUtils {

    /**
     * The app's own files directory: on external storage when it is there, else internal.
     */
    public static String getFilePath(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }
}
