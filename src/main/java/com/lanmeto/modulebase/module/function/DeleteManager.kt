/*
 * Shows a delete confirmation dialog for a list of items and, on confirm, passes the list and
 * listener to DeleteComponent.delete. One builder gets its title and cancel button in init. Each
 * delete call stores its list and listener in fields, adds the confirm button on the first call
 * only, sets the message, then builds and shows a new dialog.
 */
package com.lanmeto.modulebase.module.function

import android.content.Context
import android.content.DialogInterface
import com.lanmeto.libcommon.bean.ANObjectItem
import com.lanmeto.libcommon.utils.ListUtils
import com.lanmeto.libcommon.utils.ValuesUtil.getColor
import com.lanmeto.libcommon.utils.ValuesUtil.getString
import com.lanmeto.libcommon.widget.NormalDialog
import com.lanmeto.modulebase.R
import com.lanmeto.modulebase.download.DeleteComponent
import com.lanmeto.modulebase.listener.StatusListener

class DeleteManager(var context: Context) {
    private val builder :NormalDialog.Builder
    init {
        builder = NormalDialog.Builder(context,-1,-1, getColor(R.color.blue_047AFF),-1,null)
        builder.apply {
            setTitle(getString(R.string.delete_file))
            setNegativeButton(getString(R.string.cancel), DismissListener)
        }
    }
    private object DismissListener :DialogInterface.OnClickListener{
        override fun onClick( dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }
    /**
     * Created once, on the first delete call. It reads pendingList and pendingListener only when
     * clicked, so it always acts on the arguments of the latest delete call.
     */
    private var dialogInterface: DialogInterface.OnClickListener? = null
    private var pendingList: ArrayList<ANObjectItem> = ArrayList()
    private var pendingListener: StatusListener? = null
    fun delete( selectedList: ArrayList<ANObjectItem>, statusListener: StatusListener?) {
        pendingList = selectedList
        pendingListener = statusListener
        if (dialogInterface == null) {
            dialogInterface = object :DialogInterface.OnClickListener{
                override fun onClick( dialog: DialogInterface, which: Int) {
                    DeleteComponent.delete(context, pendingList , pendingListener)
                    dialog.dismiss()
                }
            }
            builder.setPositiveButton(getString(R.string.ok),dialogInterface)
        }
        var message = getString(R.string.delete_choose_file)
        // When ListUtils.single accepts the list, the message names the item. For example, a
        // folder named Docs gets the one-folder string formatted with Docs. Otherwise the generic
        // multi-file message stays.
        if (ListUtils.single(selectedList)) {
            val item = selectedList.first()
            message = String.format(if (item.mIsDirectory) getString(R.string.delete_choose_onefolder) else getString(R.string.delete_choose_onefile),item.docname)
        }
        builder.setMessage(message).create().show()
    }
}
