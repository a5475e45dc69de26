/*
 * Shows a reusable new-folder dialog and passes a confirmed, valid name to CreateDirComponent. The
 * builder and input field are built once in the constructor. Every show starts a short timer that
 * raises the keyboard, and every dismiss disposes that timer. Each createDir call resets the field
 * to the default name, binds the OK button to that call's item and listener, and shows a fresh
 * dialog from the shared builder.
 */
package com.lanmeto.modulebase.module.function

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import com.lanmeto.libcommon.bean.ANObjectItem
import com.lanmeto.libcommon.rx.RxSchedulers
import com.lanmeto.libcommon.utils.StringUtil
import com.lanmeto.libcommon.utils.SystemUtil
import com.lanmeto.libcommon.utils.ToastUtils
import com.lanmeto.libcommon.utils.ValuesUtil
import com.lanmeto.libcommon.widget.NormalDialog
import com.lanmeto.modulebase.R
import com.lanmeto.modulebase.download.CreateDirComponent
import com.lanmeto.modulebase.listener.StatusListener
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * 新建文件夹
 */
class CreateDirManager(var context: Context) {

    private var createDirBuilder: NormalDialog.Builder? = null
    private var et: EditText? = null
    /**
     * Set by the show listener and disposed by the dismiss listener, so a pending keyboard timer
     * is cancelled when the dialog closes.
     */
    private lateinit var disposable: Disposable

    init {
        val view = View.inflate(context, R.layout.create_file_view, null)
        createDirBuilder = NormalDialog.Builder(
            context,
            -1, -1,
            ValuesUtil.getColor(R.color.blue_047AFF), -1, view
        )
        createDirBuilder?.setMessage("")
        createDirBuilder?.setTitle(ValuesUtil.getString(R.string.new_folder))
        et = view.findViewById<View>(R.id.et_create_file_name) as EditText
        // Assigning the array replaces any filters already set on the view, leaving only the emoji
        // filter.
        et?.filters = arrayOf(StringUtil.getEmojiFilter())
        createDirBuilder!!.setNegativeButton(R.string.cancel) { dialog, _ ->
            SystemUtil.hideInputMethodManager(et, context)
            dialog.dismiss()
        }.setOnShowListener {
            // 延迟弹出软键盘
            disposable = Observable.timer(100, TimeUnit.MILLISECONDS)
                .compose(RxSchedulers.ioToMain())
                .subscribe {
                    SystemUtil.showTheInputMethodManager(et)
                }
        }.setOnDismissListener {
            disposable.dispose()
        }
    }

    fun createDir(anObjectItem: ANObjectItem, statusListener: StatusListener?) {
        et?.setText(R.string.new_folder)
        // Puts the cursor after the default name so typing appends rather than inserts at the
        // start.
        et?.setSelection(et?.text!!.length)
        // Re-set on every call so the click handler captures this call's item and listener rather
        // than an earlier one's.
        createDirBuilder!!.setPositiveButton(R.string.ok) { dialog, _ ->
            val txt = et?.text?.trim { it <= ' ' }.toString()
            if (TextUtils.isEmpty(txt)) {
                ToastUtils.showMessage(R.string.operate_name_can_not_empty)
            } else if (txt.endsWith(".")) {
                ToastUtils.showMessage(
                    if (anObjectItem.size > -1) R.string.file_name_cannot_endwith_point
                    else R.string.folder_name_cannot_endwith_point
                )
            } else {
                CreateDirComponent.createDir(context, txt, anObjectItem, statusListener)
            }
            // Runs after every branch, so the dialog closes even when the name was rejected.
            SystemUtil.hideInputMethodManager(et, context)
            dialog?.dismiss()
        }.create().show()
    }
}
