/*
 * Confirming a FileErrorDialog resumes the download through BatchAttributeHelper.continueDownload,
 * forwarding the constructor's context and both flags unchanged.
 */
package com.lanmeto.modulebase.download

import android.content.Context
import com.lanmeto.modulebase.dialog2.FileErrorDialog

class WifiDialogCallback(private val context: Context, private val allowMobile: Boolean, private val keepOpen: Boolean) : FileErrorDialog.FileErrorDialogListener {
    override fun onConfirm() {
        BatchAttributeHelper.continueDownload(context, allowMobile, keepOpen)
    }
    /**
     * Showing and dismissing the dialog trigger no action.
     */
    override fun onShow() {}
    override fun onDismiss() {}
}
