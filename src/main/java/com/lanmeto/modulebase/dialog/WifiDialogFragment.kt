/*
 * A dialog with a message and two buttons, configured through chained setters before it is shown.
 * The setters only store strings and callbacks in fields, and onCreateView copies them into the
 * inflated layout, so changes made after the view exists are not displayed. Each callback receives
 * the clicked view and this fragment; a click does not close the dialog by itself.
 */
package com.lanmeto.modulebase.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.lanmeto.libcommon.utils.ValuesUtil
import com.lanmeto.modulebase.R

/**
 * 非WiFi网络提示框：继续（使用流量）或去设置WiFi
 */
class WifiDialogFragment : DialogFragment() {

    private var message: String = ""
    private var confirmText: String = ""
    private var cancelText: String = ""
    private var confirmListener: ((View, WifiDialogFragment) -> Unit)? = null
    private var cancelListener: ((View, WifiDialogFragment) -> Unit)? = null

    fun setMessage(message: String): WifiDialogFragment {
        this.message = message
        return this
    }

    /**
     * Resolves the string resource through ValuesUtil and delegates to the String overload.
     */
    fun setMessage(message: Int): WifiDialogFragment = setMessage(ValuesUtil.getString(message))

    fun setConfirmText(text: Int): WifiDialogFragment {
        confirmText = ValuesUtil.getString(text)
        return this
    }

    fun setCancelText(text: Int): WifiDialogFragment {
        cancelText = ValuesUtil.getString(text)
        return this
    }

    fun setOnConfirmListener(block: (View, WifiDialogFragment) -> Unit): WifiDialogFragment {
        confirmListener = block
        return this
    }

    fun setOnCancelListener(block: (View, WifiDialogFragment) -> Unit): WifiDialogFragment {
        cancelListener = block
        return this
    }

    fun setDialogCancelable(cancelable: Boolean) {
        isCancelable = cancelable
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The title feature is removed here, before DialogFragment places the returned view in the
        // dialog.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = inflater.inflate(R.layout.dialog_wifi, container, false)
        view.findViewById<TextView>(R.id.txt_wifi_message).text = message
        val confirm = view.findViewById<TextView>(R.id.txt_wifi_confirm)
        val cancel = view.findViewById<TextView>(R.id.txt_wifi_cancel)
        confirm.text = confirmText
        cancel.text = cancelText
        confirm.setOnClickListener { confirmListener?.invoke(it, this) }
        // With no listener set, a click on either button does nothing.
        cancel.setOnClickListener { cancelListener?.invoke(it, this) }
        return view
    }

    /**
     * Shows the dialog under one fixed fragment tag.
     */
    fun show(manager: FragmentManager) {
        show(manager, "WifiDialogFragment")
    }
}
