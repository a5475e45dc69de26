/*
 * Deletes a batch of files and folders one item at a time, always working on the head of the list
 * and recursing through deleteList once each asynchronous request finishes. Files go straight to
 * deleteFile; a folder first gets a lock query through FolderLockCallback, and that may ask the
 * user before deleting. DeleteRequestCallback handles the delete response: on success it drops the
 * item and continues, and on error handleException shows a toast or dialog, skips the item, or
 * ends the batch. The object keeps onlyDeleteOne, deletedList and the two dialog helpers across
 * this chain, and resets them only in deleteComplete.
 */
package com.lanmeto.modulebase.download

import android.content.Context
import com.lanmeto.libcommon.bean.ANObjectItem
import com.lanmeto.libcommon.global.ErrorCodeConstants
import com.lanmeto.libcommon.http.HttpHelper
import com.lanmeto.libcommon.http.entity.RequestBaseBean
import com.lanmeto.libcommon.network.retrofit.ApiException
import com.lanmeto.libcommon.network.retrofit.Resource
import com.lanmeto.libcommon.utils.SharedPreference
import com.lanmeto.libcommon.utils.ToastUtils
import com.lanmeto.libcommon.utils.ValuesUtil
import com.lanmeto.modulebase.R
import com.lanmeto.modulebase.cache.PreviewCache
import com.lanmeto.modulebase.cache3.DocumentDao
import com.lanmeto.modulebase.constant.FileComponentEvent
import com.lanmeto.modulebase.dialog2.FileErrorDialog
import com.lanmeto.modulebase.dialog2.IgnoreMenuManager
import com.lanmeto.modulebase.listener.StatusListener
import com.lanmeto.modulebase.module.bean.request.FileDeleteBean
import com.lanmeto.modulebase.module.bean.request.FolderDeleteBean
import com.lanmeto.modulebase.module.bean.request.FolderLockInfoBean
import org.json.JSONObject

/**
 * 删除组件
 */
object DeleteComponent {
    /**
     * Set by delete from the batch size. toastErrorDialog reads it to choose a toast or a dialog,
     * and the folder lock menu receives it. deleteComplete puts it back to true.
     */
    private var onlyDeleteOne = true//只有一个文件/文件夹进行删除

    private val delDialog = FileErrorDialog()//错误弹窗
    private val ignoreMenuManager = IgnoreMenuManager()//忽略菜单

    /**
     * Holds items deleted on the server or already missing there. It is reported to the listener
     * at completion and then cleared.
     */
    private val deletedList = arrayListOf<ANObjectItem>()//已删除列表

    @JvmStatic
    fun delete(context: Context, list: ArrayList<ANObjectItem>, listener: StatusListener?) {
        // For example, a list of three items sets this to false, so a failing item raises a dialog
        // instead of ending the batch.
        onlyDeleteOne = list.size == 1

        deleteList(context, list, listener)
    }

    @JvmStatic
    fun delete(context: Context, item: ANObjectItem, listener: StatusListener?) {
        // Wraps the single item so it runs as a one-item batch.
        val list = arrayListOf<ANObjectItem>()
        list.add(item)
        delete(context, list, listener)
    }

    @JvmStatic
    private fun deleteList(context: Context, list: ArrayList<ANObjectItem>, listener: StatusListener?) {
        // An empty list ends the batch. Each path that continues removes the head first, so
        // repeated calls reach this point.
        if (list.isEmpty()) {
            deleteComplete(listener)
            return
        }

        // Always the head, because every callback removes this item before calling deleteList
        // again.
        val item = list[0]

        // A root-level item stops processing with only a toast, and the remaining items are not
        // visited.
        if ("root" == item.mParentPath) {
            ToastUtils.showMessage(R.string.delete_file_fail_root_no_permission)
            return
        }

        //获取"在共享文件下载"参数，如果是true，意味着弹出了upload界面不让其继续删除
        if (SharedPreference.getBoolean("share_upload_is_show", false)) {
            return
        }

        // A size of -1 or lower marks a folder. Folders get a lock check on the Eacp port before
        // any delete request.
        if (item.size > -1) {
            deleteFile(context, list, item, listener)
        } else {
            HttpHelper.defaultBuilder().port(SharedPreference.getEacp()).build().postObject(FolderLockInfoBean(item.docid),
                FolderLockCallback(item, context, listener, list))
        }
    }

    private fun deleteFile(context: Context, list: ArrayList<ANObjectItem>, item: ANObjectItem, listener: StatusListener?) {
        // The DAO is created lazily on the first deletion and reused by DeleteRequestCallback.
        if (!this::documentDao.isInitialized) {
            documentDao = DocumentDao()
        }

        var bean: RequestBaseBean
        // The same size test as in deleteList picks the file or the folder delete request.
        if (item.size > -1) {
            bean = FileDeleteBean(item.docid)
        } else {
            bean = FolderDeleteBean(item.docid)
        }


        // Delete requests go to the Efast port, while lock queries go to Eacp.
        HttpHelper.defaultBuilder().port(SharedPreference.getEfast()).build()
            .postObject(bean, DeleteRequestCallback(bean, item, list, context, listener))


    }

    private lateinit var documentDao: DocumentDao

    /**
     * <p>功能描述：删除请求回调</p>
     */
    class DeleteRequestCallback(
        private val bean: RequestBaseBean,
        private val item: ANObjectItem,
        private val list: ArrayList<ANObjectItem>,
        private val context: Context,
        private val listener: StatusListener?,
    ) : HttpHelper.ResultCallback<String>() {

        override fun onResult(resource: Resource<String>) {
            when (resource.status) {
                Resource.Status.SUCCESS -> {
                    // For a folder, the item counts as deleted only when the response reports
                    // isdirexist as false. Either way the item leaves the list and the batch moves
                    // on.
                    val isDelete = if (bean is FolderDeleteBean) !JSONObject(resource.data).getBoolean("isdirexist") else true
                    if (isDelete) {
                        //删除数据库记录
                        deletedList.add(item)
                        documentDao.deleteItem(item)
                        //============ 清理 preview cache ================
                        PreviewCache.getInstance().deleteFile(item.docid, item.doctype, item.display, item.otag)
                    }

                    list.remove(item)
                    deleteList(context, list, listener)
                }

                Resource.Status.ERROR -> {
                    val errInfo = resource.exception

                    handleException(context, item, list, errInfo, listener)

                }

                // LOADING only signals the listener. The batch continues when a later SUCCESS or
                // ERROR arrives.
                Resource.Status.LOADING -> {
                    listener?.onLoadingStart()
                }
            }
        }
    }


    /**
     * Turns a server error code into user feedback. Permission, lock, classification and network
     * codes go through toastErrorDialog. A missing object is treated as already deleted. Any other
     * code ends the whole batch.
     */
    private fun handleException(
        context: Context,
        item: ANObjectItem,
        list: ArrayList<ANObjectItem>,
        errInfo: ApiException,
        listener: StatusListener?,
    ) {
        val title = ValuesUtil.getString(R.string.delete_file)
        when (errInfo.errorCode) {
            //无操作权限
            ErrorCodeConstants.NO_PERMISSION_DO_OPERATION -> {
                val res = if (item.size > -1) {
                    R.string.dialog_delete_file_no_permission_do_operation
                } else {
                    R.string.dialog_delete_folder_no_permission_do_operation
                }
                val content = String.format(ValuesUtil.getString(res), item.docname)
                toastErrorDialog(context, title, content, errInfo.errorCode, list, listener)
            }
            //文件被锁定，从错误信息中截取锁定者
            ErrorCodeConstants.FILE_IS_LOCKED -> {
                var targetName = ""

                if (!(errInfo.causeMsg.isNullOrEmpty())) {
                    try {
                        // Takes the lock holder's name from the text that starts 10 characters
                        // after "locked" and ends one character before the provider marker. If
                        // "locked" sits at index 5, the slice starts at 15. If either marker is
                        // missing, the range is invalid and the catch leaves the name empty.
                        val targetArr = errInfo.causeMsg.substring(
                            errInfo.causeMsg.indexOf("locked") + 10,
                            errInfo.causeMsg.indexOf("错误提供者") - 1
                        )
                        targetName = targetArr
                    } catch (e: Exception) {

                    }
                }

                val str = String.format(ValuesUtil.getString(R.string.toast_file_locked), item.docname, targetName)

                val content = ValuesUtil.getString(R.string.no_delete_operation) + str
                toastErrorDialog(context, title, content, errInfo.errorCode, list, listener)

            }
            //密级不足
            ErrorCodeConstants.USER_CLASSIFIED_LEVEL_IS_LOWER_THAN_DOC_CLASSIFIED_EVEL -> {
                val res = if (item.size > -1) {
                    R.string.dialog_delete_file_level_is_lower_than_doc_classified_evel
                } else {
                    R.string.dialog_delete_folder_level_is_lower_than_doc_classified_evel
                }

                val content = String.format(ValuesUtil.getString(res), item.docname)
                toastErrorDialog(context, title, content, errInfo.errorCode, list, listener)
            }
            //外网访问无法进行删除操作
            ErrorCodeConstants.OPEN_IN_OUT_NETWORK_EXCHANGE -> {
                val content = ValuesUtil.getString(R.string.open_in_out_network_exchange_delete)
                toastErrorDialog(context, title, content, errInfo.errorCode, list, listener)
            }
            // Counts as a success: the item is recorded as deleted and the next one is processed.
            ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS -> {
                //当前项已被删除
                list.remove(item)
                deletedList.add(item)
                deleteList(context, list, listener)
            }
            else -> {
                // Unlisted errors end the batch at once, and any remaining items are skipped.
                ToastUtils.showMessage(errInfo.errorMsg)
                deleteComplete(listener)
            }
        }
    }

    private fun toastErrorDialog(
        context: Context,
        title: String,
        content: String,
        errorCode: Int,
        list: ArrayList<ANObjectItem>,
        listener: StatusListener?,
    ) {
        // With a single item, clearing the list makes deleteList complete right away. With several
        // items, the dialog's confirm skips the failing item and continues.
        if (onlyDeleteOne) {
            list.clear()
            ToastUtils.showMessage(content)
            deleteList(context, list, listener)
        } else {
            delDialog.alertError(context, title, content, errorCode, object : FileErrorDialog.FileErrorDialogListener {
                //跳过当前项，继续删除剩余项
                override fun onConfirm() {
                    // removeAt(0) depends on the failing item still being the head of the list.
                    list.removeAt(0)
                    deleteList(context, list, listener)
                }

                override fun onShow() {
                    listener?.onLoadingEnd()
                }

                override fun onDismiss() {}
            })
        }
    }

    /**
     * Ends the loading state and reports event code 2 with the deleted items. It then resets all
     * shared state so the next batch starts fresh.
     */
    private fun deleteComplete(listener: StatusListener?) {

        listener?.onLoadingEnd()
        //删除完成事件
        listener?.onSucceed(FileComponentEvent(2, null, deletedList))

        onlyDeleteOne = true
        deletedList.clear()
        ignoreMenuManager.reset()
        delDialog.clear()

    }

    class FolderLockCallback(
        private val item: ANObjectItem,
        private val context: Context,
        private val listener: StatusListener?,
        private val list: ArrayList<ANObjectItem>,
    ) : HttpHelper.ResultCallback<String>() {
        override fun onResult(resource: Resource<String>) {
            when (resource.status) {
                Resource.Status.SUCCESS -> {
                    val lockBean = JSONObject(resource.data)
                    // A locked folder needs confirmation before deletion. An unlocked folder goes
                    // straight to deleteFile.
                    val isLock = lockBean.getBoolean("islocked")
                    if (isLock) {
                        //文件夹内存在被锁定的内容，弹出确认框
                        val title = ValuesUtil.getString(R.string.pop_title_delete_folder)
                        val content = ValuesUtil.getString(R.string.message_delete_folder_locked_dialog)
                        val message = String.format(content, item.docname)
                        ignoreMenuManager.showMenu(context, message, title, FolderLockDialogListener(this))
                        // The menu's checkbox visibility follows onlyDeleteOne.
                        ignoreMenuManager.setCheckboxIsVisibility(onlyDeleteOne)
                    } else {
                        deleteFile(context, list, item, listener)
                    }
                }

                Resource.Status.ERROR -> {
                    val errInfo = resource.exception
                    // If the server does not support the lock query, the folder is deleted without
                    // the check.
                    if (errInfo.errorCode == ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT) {
                        deleteFile(context, list, item, listener)
                    } else {
                        ToastUtils.showMessage(errInfo.errorMsg)
                        deleteComplete(listener)
                    }

                }
                else -> {}
            }
        }

        /**
         * Passes the menu's events back to the state captured in the FolderLockCallback.
         */
        class FolderLockDialogListener(private val callback: FolderLockCallback) : IgnoreMenuManager.RecordClickListener {
            override fun onStateChanged(showing: Boolean) {
                if (showing){
                    callback.listener?.onLoadingEnd()
                }
            }

            override fun onClickByRecord(isConfirm: Boolean) {
                // Confirm deletes the folder despite its locked content. Cancel drops the folder
                // and continues with the rest of the batch.
                if (isConfirm) {
                    deleteFile(callback.context, callback.list, callback.item, callback.listener)
                } else {
                    callback.list.remove(callback.item)
                    deleteList(callback.context, callback.list, callback.listener)
                }
            }

        }
    }


}
