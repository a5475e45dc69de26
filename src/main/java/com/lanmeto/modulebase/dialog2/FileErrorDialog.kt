/*
 * Shows a blocking error dialog per error code and remembers, for this instance, the codes the
 * user chose not to see again. spa holds that choice, alertError reads it first, and clear()
 * forgets every choice. Each path ends in onConfirm, either after a button press or at once when
 * the code is suppressed.
 */
package com.lanmeto.modulebase.dialog2

import android.content.Context
import android.util.SparseBooleanArray
import com.lanmeto.libcommon.utils.ValuesUtil
import com.lanmeto.libcommon.widget.NormalDialog
import com.lanmeto.modulebase.R

class FileErrorDialog {

    interface FileErrorDialogListener {
        fun onShow()
        fun onDismiss()
        fun onConfirm()
    }

    // 记录各错误码是否选择了不再提示
    private val spa = SparseBooleanArray()
    fun clear() = spa.clear()

    fun alertError(
            context: Context,
            title: String,
            msg: String,
            errorCode: Int,
            listener: FileErrorDialogListener?
    ) {
        // SparseBooleanArray.get returns false for an unknown code, so a code keeps being shown
        // until its no_show button is pressed.
        if (!spa.get(errorCode)) {
            val dialog = NormalDialog.Builder(
                    context, -1, -1,
                    ValuesUtil.getColor(R.color.blue_047AFF),
                    -1,
                    null
            )
            // Neither a tap outside nor the back key closes the dialog, so only the two buttons
            // end it.
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            dialog.setPositiveButton(R.string.no_show) { di, _ ->
                spa.put(errorCode, true)
                di.dismiss()
                listener?.onConfirm()
            }.setOnDismissListener {
                listener?.onDismiss()
            }.setOnShowListener {
                listener?.onShow()
            }.setNegativeButton(R.string.know) { di, _ ->
                spa.put(errorCode, false)
                di.dismiss()
                listener?.onConfirm()
            }
            dialog.setMessage(msg)
            dialog.setTitle(title).create().show()
        } else {
            listener?.onConfirm()
        }
    }
}
