package com.lanmeto.anyshare.zfive.util;

import android.content.Context;

import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;

import java.io.File;
import java.util.ArrayList;

/**
 * FileUtils2 under the name some of the v5 screens call it by, with the names they open a document by.
 */
public class DocumentNavigator extends FileUtils2 {
    public static void open(Context context, Five_ANObjectItem item, ArrayList<Five_ANObjectItem> items) {
        openFile(context, item, items);
    }

    public static void openDocument(Context context, Five_ANObjectItem item, ArrayList<Five_ANObjectItem> items) {
        openFile(context, item, items);
    }

    public static void openLocalFile(Context context, File file) {
        openFile(context, file);
    }
}
