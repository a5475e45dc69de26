package com.lanmeto.modulebase.download

import android.content.Context
import android.view.View
import com.lanmeto.modulebase.dialog.WifiDialogFragment
import com.lanmeto.modulebase.listener.ContinueListener

/** 对话框按钮点击处理：
 *  关闭当前 Dialog → 回调 ContinueListener → 调用 downloadAll 开始下载。
 */
internal class WifiContinueAction(
    private val listener: ContinueListener?,
    private val context: Context,
    private val allowMobile: Boolean,
    private val keepOpen: Boolean
) : (View, WifiDialogFragment) -> Unit {

    /**
     * The instance itself serves as the click handler function, with the flags fixed at
     * construction.
     */
    override fun invoke(view: View, dialog: WifiDialogFragment) {
        onPositiveClick(view, dialog)
    }

    /**
     * 处理按钮点击：
     * 1. 关闭当前对话框
     * 2. 回调 listener.onComplete()
     * 3. 调用 downloadAll 开始下载
     */
    fun onPositiveClick(view: View, dialog: WifiDialogFragment) {
        dialog.dismiss()
        // Runs only after dismissal; a null listener is skipped, but downloadAll still runs.
        listener?.onComplete()
        // allowMobile and keepOpen are passed through unchanged.
        BatchAttributeHelper.downloadAll(context, allowMobile, keepOpen)
    }
}
