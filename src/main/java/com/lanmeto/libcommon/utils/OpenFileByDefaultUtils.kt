/*
 * Opens a local file in an installed app chosen by the MIME type of its extension, and shows a
 * message when no app accepts it.
 */
package com.lanmeto.libcommon.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import com.lanmeto.libcommon.R
import java.io.File

/**
 * 用系统中能打开该类型的应用打开本地文件
 */
object OpenFileByDefaultUtils {

    fun openFile(context: Context, file: File) {
        // Lower-cased so "report.PDF" is looked up as "pdf"; a name without a dot gives an empty
        // extension.
        val extension = file.name.substringAfterLast('.', "").toLowerCase()
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "*/*"
        val intent = Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(file), type)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ToastUtils.showMessage(R.string.open_file_no_app)
        }
    }
}
