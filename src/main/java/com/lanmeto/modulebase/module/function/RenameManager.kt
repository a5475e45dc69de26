/*
 * Shows a rename dialog whose text field is pre-filled with an item's name, checks the typed name,
 * and passes a valid name to RenameComponent.rename. The view, field, cancel button and show and
 * dismiss hooks are built once in init. Each rename call refills the field and replaces the
 * confirm button with one bound to that item and listener.
 */
package com.lanmeto.modulebase.module.function

import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import com.lanmeto.libcommon.bean.ANObjectItem
import com.lanmeto.libcommon.rx.RxSchedulers
import com.lanmeto.libcommon.utils.StringUtil
import com.lanmeto.libcommon.utils.SystemUtil
import com.lanmeto.libcommon.utils.ToastUtils.showMessage
import com.lanmeto.libcommon.utils.ValuesUtil.getColor
import com.lanmeto.libcommon.utils.ValuesUtil.getString
import com.lanmeto.libcommon.widget.NormalDialog
import com.lanmeto.modulebase.R
import com.lanmeto.modulebase.download.RenameComponent
import com.lanmeto.modulebase.listener.StatusListener
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

class RenameManager(var context: Context) {
    private var renameBuilder: NormalDialog.Builder? = null
    private var et: EditText? = null

    init {
        val view = View.inflate(context, R.layout.create_file_view, null)
        renameBuilder = NormalDialog.Builder(context,-1,-1, getColor(R.color.blue_047AFF),-1,view)
        renameBuilder?.setMessage("")
        renameBuilder?.setTitle(getString(R.string.file_rename))
        et = view.findViewById<View>(R.id.et_create_file_name) as EditText
        // Assigning the array replaces any filters the layout declared, leaving only the emoji
        // filter.
        et?.filters = arrayOf(StringUtil.getEmojiFilter())
        renameBuilder!!.setNegativeButton(R.string.cancel, object : DialogInterface.OnClickListener{
            override fun onClick( dialog: DialogInterface, which: Int) {
                SystemUtil.hideInputMethodManager(et, this@RenameManager.context)
                dialog.dismiss()
            }

        })
                .setOnShowListener(object :DialogInterface.OnShowListener{
                    override fun onShow( dialog: DialogInterface?) {
                        // The keyboard is requested 100 ms after the dialog shows, delivered
                        // through ioToMain. The Disposable is kept so that onDismiss can cancel a
                        // timer that is still pending.
                        disposable = Observable.timer(100, TimeUnit.MILLISECONDS).compose(RxSchedulers.ioToMain())
                                .subscribe(object :Consumer<Long>{
                                    override fun accept( it: Long?) {
                                        SystemUtil.showTheInputMethodManager(et);
                                    }

                                })
                    }

                })
                .setOnDismissListener (object :DialogInterface.OnDismissListener{
                    override fun onDismiss(dialog: DialogInterface) {
                        disposable.dispose()
                    }

                })
    }

    /**
     * Assigned in onShow and disposed in onDismiss, so each dismiss relies on a prior show.
     */
    private lateinit var disposable: Disposable

    fun rename( anObjectItem: ANObjectItem, statusListener: StatusListener?) {

        et?.setText(anObjectItem.docname)
        // Places the cursor after the last character of the old name.
        et?.setSelection(et?.text!!.length)

        renameBuilder!!.setPositiveButton(R.string.ok,object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                // Trims characters up to and including space. For example, '  report. ' becomes
                // 'report.', which then fails the trailing-dot check.
                val newName = et?.text?.trim { it <= ' ' }.toString()
                if (TextUtils.isEmpty(newName)) {
                    showMessage(R.string.operate_name_can_not_empty)
                } else if (anObjectItem.docname == newName) {
                    showMessage(R.string.operate_name_can_not_same)
                } else if (newName.endsWith(".")) {
                    // A size above -1 picks the file message; otherwise the folder message is
                    // shown.
                    if (anObjectItem.size > -1) showMessage(R.string.file_name_cannot_endwith_point) else showMessage(R.string.folder_name_cannot_endwith_point)
                } else {
                    RenameComponent.rename(newName, anObjectItem, statusListener)
                }
                // Runs on every branch, so the dialog also closes after a rejected name.
                SystemUtil.hideInputMethodManager(et, context)
                dialog?.dismiss()
            }
        }).create().show()
    }
}
