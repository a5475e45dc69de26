/*
 * Shows a prompt dialog built around a custom inflated layout, with an OK button that only
 * dismisses it. Tapping the error code text in that layout closes the dialog and opens a help page
 * in whatever viewer the system picks. The page address carries the app language and the major app
 * version.
 */
package com.lanmeto.modulebase.dialog2

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.lanmeto.libcommon.utils.SystemUtil
import com.lanmeto.libcommon.utils.ValuesUtil
import com.lanmeto.libcommon.widget.NormalDialog
import com.lanmeto.modulebase.R

/**
 * 文件名错误码弹窗
 */
object FileNameLimitDialog {

    /**
     * Holds no state, so one shared instance can serve every dialog.
     */
    object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, which: Int) {
            di.dismiss()
        }
    }

    @JvmStatic
    fun show(context: Context) {

        val v = View.inflate(context, R.layout.layout_filenamelimitdialog, null)
        val tvErrorCode = v.findViewById<TextView>(R.id.tv_errorcode)

        val builder = NormalDialog.Builder(
                context, -1, -1,
                ValuesUtil.getColor(R.color.blue_047AFF),
                -1,
                v
        )

        builder.setTitle(R.string.dialog_title_prompt).setMessage("")
                .setPositiveButton(ValuesUtil.getString(R.string.ok), DismissClickListener)
        builder.setCanceledOnTouchOutside(false)
        val dname = builder.create()

        // Captures dname, so a tap on a view inside the dialog can close that same dialog before
        // leaving for the help page.
        tvErrorCode.setOnClickListener {
            dname.dismiss()
            val version = SystemUtil.getVersionName()
            val baseUrl = "https://docs.example/documents?document=anyshare-user-manual&title=" +
                    "error-codes&platform=Android&language=" + SystemUtil.getLanguage(context) +
                    "&anchor=0x1000001&version=" + version.substring(0, version.indexOf("."))
            val uri = Uri.parse(baseUrl)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            context.startActivity(intent)
        }
        dname.show()
    }
}
