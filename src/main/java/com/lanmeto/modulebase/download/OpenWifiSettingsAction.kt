/*
 * Implements the two-argument function type, so an instance can serve as a WiFi dialog's button
 * handler; invoke passes both arguments straight to onPositiveClick.
 */
package com.lanmeto.modulebase.download

import android.content.Context
import android.view.View
import com.lanmeto.libcommon.utils.NetworkUtils
import com.lanmeto.modulebase.dialog.WifiDialogFragment

/** 对话框按钮点击处理：
 *  关闭当前 Dialog → 跳转系统 WiFi 设置页。
 */
internal class OpenWifiSettingsAction(private val context: Context) : (View, WifiDialogFragment) -> Unit {

    override fun invoke(view: View, dialog: WifiDialogFragment) {
        onPositiveClick(view, dialog)
    }

    /**
     * 处理按钮点击：
     * 1. 关闭当前对话框
     * 2. 跳转到系统 WiFi 设置页面
     */
    fun onPositiveClick(view: View, dialog: WifiDialogFragment) {
        dialog.dismiss()
        // Uses the context given at construction, not the clicked view, to open settings.
        NetworkUtils.openWifiSettings(context)
    }
}
