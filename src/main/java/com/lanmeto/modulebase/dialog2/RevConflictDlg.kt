/*
 * Builds and shows a one-button prompt for an upload revision conflict. It derives a new file name
 * from the document name, the editor name and today's date, shows that name in the dialog body,
 * and hands the same string to the caller's RevConflictDlgClick when the button is pressed.
 */
package com.lanmeto.modulebase.dialog2

import android.content.Context
import android.content.DialogInterface
import android.view.View
import com.lanmeto.libcommon.utils.TimeUtils
import com.lanmeto.libcommon.utils.ValuesUtil
import com.lanmeto.libcommon.widget.ASTextView
import com.lanmeto.libcommon.widget.NormalDialog
import com.lanmeto.modulebase.R
import java.util.Date

object RevConflictDlg {
        @JvmStatic
        fun showUploadRevConflictDlg(
            context: Context,
            docName: String,
            editName: String,
            revConflictDlgClick: RevConflictDlgClick
        ) {
            // The suffix starts at the first dot, so it covers every extension part: "a.tar.gz"
            // gives ".tar.gz", and a name without a dot gives an empty suffix.
            val suffix: String
            if (docName.contains(".")) {
                suffix = docName.substring(docName.indexOf("."))
            }else{
                suffix = ""
            }
            val docRealName:String
            // The base name is the text before the suffix, so "plan.docx" gives "plan". With an
            // empty suffix the whole name is kept, and an empty docName stays empty.
            if (docName.isNotEmpty() && suffix.isNotEmpty()){
                docRealName = docName.split(suffix)[0]
            }else{
                docRealName = docName
            }
            // Example: docName "plan.docx" and editName "x" give "plan_x_", then today's date as
            // yyyy_MM_dd, then ".docx", so the extension stays at the end.
            val newName =  ValuesUtil.getAppendString(
                *arrayOf(docRealName,
                    "_",
                    editName,
                    "_",
                    TimeUtils.getStandardTime(Date(System.currentTimeMillis()), "yyyy_MM_dd"),
                    suffix
                )
            )
            val view =
                View.inflate(context, R.layout.layout_revconflictdlg, null)
            val rev2Text = view.findViewById<ASTextView>(R.id.tv_revconflict_message2)
            rev2Text.text = newName
            NormalDialog.Builder(
                context,
            -1,
                -1,
                ValuesUtil.getColor(R.color.blue_047AFF),
                -1,
            null,
            )
                .setContentView(view)
                .setTitle(R.string.dialog_title_prompt)
                .setSingleButton(ValuesUtil.getString(R.string.know),
                    object : DialogInterface.OnClickListener {
                        // The only button reports the name shown in the dialog and then closes it;
                        // touching outside the dialog does not close it.
                        override fun onClick(p0: DialogInterface?, p1: Int) {
                            revConflictDlgClick.onNameChosen(newName)
                            p0!!.dismiss()
                        }
                    })
                .setCanceledOnTouchOutside(false)
                .create()
                .show()

        }
    /**
     * Receives the generated name once the user presses the button.
     */
    interface RevConflictDlgClick{
        fun onNameChosen(name :String)
    }
}
