package com.lanmeto.anyshare.zfive.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.preview.ui.Five_AudioPlayActivity;
import com.lanmeto.anyshare.zfive.preview.ui.Five_OtherFileDownOpenActivity;
import com.lanmeto.anyshare.zfive.preview.ui.Five_PicturePreviewActivity;
import com.lanmeto.anyshare.zfive.preview.ui.Five_VideoPlayActivity;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.util.FileCacheManager;

import java.io.File;
import java.util.ArrayList;

/**
 * Opens a cloud document on the page for its type: pictures, audio and video play in the app,
 * other files are downloaded and handed to an app that can show them.
 */
public class FileUtils2 {
    /**
     * The application's context (set at the app's start): a downloaded file is handed on from it.
     */
    public static Context appContext;

    /**
     * The pictures of the list the opened picture came from; the picture preview pages through them.
     */
    public static ArrayList<Five_ANObjectItem> fileList;

    public static void openFile(Context context, Five_ANObjectItem item, ArrayList<Five_ANObjectItem> items) {
        int icon = item.getDrawable();
        Class<?> page;
        if (icon == R.drawable.icon_img) {
            page = Five_PicturePreviewActivity.class;
        } else if (icon == R.drawable.icon_audio) {
            page = Five_AudioPlayActivity.class;
        } else if (icon == R.drawable.icon_video) {
            page = Five_VideoPlayActivity.class;
        } else {
            page = Five_OtherFileDownOpenActivity.class;
        }
        fileList = new ArrayList<>();
        if (items != null) {
            for (Five_ANObjectItem one : items) {
                if (one.getDrawable() == R.drawable.icon_img) {
                    fileList.add(one);
                }
            }
        }
        Bundle extras = new Bundle();
        extras.putSerializable("file", item);
        Intent intent = new Intent(context, page);
        intent.putExtras(extras);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Hands a downloaded file to the app the system picks for its type.
     */
    public static void openFile(Context context, File file) {
        String extension = FileCacheManager.getFileExtension(file.getName());
        String type = extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils2.showResourceToast(context, R.string.toast_no_app_open_file);
        }
    }
}
