/*
 * Copies a list of files and folders into a target folder, one item per request, after a
 * permission check on the target. `copy` resets the per-run state and posts the permission check;
 * on success it hands off to `copyFiles`. `copyFiles` posts the copy request for the head of the
 * list, and `CopyFilesCallback` removes that head and calls `copyFiles` again, so the requests run
 * one after another until the list is empty. Name conflicts and per-item failures pause this chain
 * behind the same-name menu or the error dialog, whose listeners resume it. Every ending goes
 * through `complete`, which reports to the listener and resets the shared dialog and
 * duplicate-mode state.
 */
package com.lanmeto.modulebase.module.function

import android.content.Context
import com.lanmeto.libcommon.bean.ANObjectItem
import com.lanmeto.libcommon.global.AppConstants
import com.lanmeto.libcommon.global.ErrorCodeConstants
import com.lanmeto.libcommon.http.HttpHelper
import com.lanmeto.libcommon.http.entity.RequestBaseBean
import com.lanmeto.libcommon.network.retrofit.Resource
import com.lanmeto.libcommon.utils.ListUtils
import com.lanmeto.libcommon.utils.SharedPreference
import com.lanmeto.libcommon.utils.ToastUtils
import com.lanmeto.libcommon.utils.ValuesUtil
import com.lanmeto.modulebase.R
import com.lanmeto.modulebase.constant.FileComponentEvent
import com.lanmeto.modulebase.dialog2.FileErrorDialog
import com.lanmeto.modulebase.dialog2.SameNameMenuManager
import com.lanmeto.modulebase.listener.StatusListener
import com.lanmeto.modulebase.module.bean.request.FileCopyBean
import com.lanmeto.modulebase.module.bean.request.FolderCopyBean
import com.lanmeto.modulebase.module.bean.request.CheckPermissionBean
import org.json.JSONObject

object CopyManager {

    /**
     * Duplicate mode used for the next item after a success or a confirmed error dialog. `copy`
     * sets it, an apply-all choice in the same-name menu overwrites it, and `resetExceptionDlg`
     * restores it unless the copy stays in the same folder.
     */
    private var mOnDup = AppConstants.CHECK_NAME_IF_SAME_THROW_EXCEPTION
    private val copyDialog = FileErrorDialog()
    private val sameNameMenuManager = SameNameMenuManager()
    /**
     * Items the server reported as no longer existing. `copy` clears it at the start of each run,
     * and `complete` hands it to the listener inside the event.
     */
    private val mAbsentList = arrayListOf<ANObjectItem>()

    /**
     * Starts true and is never reset by `copy`, so it holds the kind of the last item sent, even
     * from an earlier run.
     */
    private var mLastIsDir = true
    private var mIsSameDir = false

    @JvmStatic
    fun copy(context: Context, target: ANObjectItem, copyList: ArrayList<ANObjectItem>, statusListener: StatusListener?) {
        // When this preference is set, the run ends at once with an empty-handed success event and
        // no request.
        if (SharedPreference.getBoolean("share_upload_is_show", false)) {
            complete(target, statusListener)
            return
        }

        mAbsentList.clear()

        // `copyList` must be non-empty, since `first()` throws on an empty list. Only the first
        // item's parent is compared, so the run counts as same-folder based on that one item.
        mIsSameDir = target.docid == copyList.first().mParentPath
        // Copying into the item's own parent starts in mode 2, any other target in mode 1. Only
        // mode 1 lets `CopyFilesCallback` open the same-name menu on a name conflict.
        mOnDup = if (mIsSameDir) 2 else 1

        // Asks the Eacp service whether the user may create objects in the target before any copy
        // request is sent.
        val permCheck = CheckPermissionBean(target.docid, SharedPreference.getUserId(), AppConstants.CHECK_PERM_FOR_NEW_CREATE)

        HttpHelper.defaultBuilder().port(SharedPreference.getEacp()).build().postObject(permCheck, object : HttpHelper.ResultCallback<String>() {
            override fun onResult(resource: Resource<String>) {
                when (resource.status) {
                    Resource.Status.SUCCESS -> {
                        val data = JSONObject(resource.data)
                        // A missing `result` also reads as 0, so that case proceeds to copying.
                        if (data.optInt("result", 0) == 0) {
                            copyFiles(context, target, mOnDup, copyList, statusListener)
                         } else {
                            ToastUtils.showMessage(R.string.copy_target_no_permission_do_operation, target.docname)
                            complete(target, statusListener)
                        }
                    }

                    Resource.Status.LOADING -> statusListener?.onLoadingStart()
                    // Loading is ended before the message, because `complete` below ends it again
                    // anyway and the toast must not sit under a spinner.
                    Resource.Status.ERROR -> {
                        statusListener?.onLoadingEnd()
                        resource.exception.run {
                            when (this.errorCode) {
                                // For these account, device and session errors no toast is shown
                                // here; the run just completes.
                                ErrorCodeConstants.DISABLED_OR_PAST_USER, ErrorCodeConstants.USER_IS_DISABLED, ErrorCodeConstants.DEVICE_IS_DISABLED, ErrorCodeConstants.DEVICE_IS_ERASED, ErrorCodeConstants.ACCOUNT_BINDED_WITH_OTHER_DEVICE, ErrorCodeConstants.ACCOUNT_IP_LIMITED, ErrorCodeConstants.ADEVICE_ANDROID_IS_LIMITED, ErrorCodeConstants.NET_CHANGE_PLEASE_RELOGIN, ErrorCodeConstants.ADMIN_IDCARD_UNENABLE, ErrorCodeConstants.INSUFFICIENT_SYSTEM_RESOURCES_TO_ACCESS -> {}
                                ErrorCodeConstants.QUOTA_IS_NOT_ENOUGH -> ToastUtils.showMessage(R.string.toast_copy_target_fail_quota_is_not_enough)
                                ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS -> ToastUtils.showMessage(R.string.copy_target_object_requested_not_exists)
                                else -> ToastUtils.showMessage(this.errorMsg)
                            }
                        }
                        complete(target, statusListener)
                    }
                    else -> {}
                }
            }
        })
    }

    /**
     * Sends one copy request for the head of `copyList`; the list itself is the progress cursor.
     * The `mOnDup` parameter shadows the object field, which is reached below as
     * `CopyManager.mOnDup`.
     */
    private fun copyFiles(context: Context, target: ANObjectItem, mOnDup: Int, copyList: ArrayList<ANObjectItem>, statusListener: StatusListener?) {
        if (!ListUtils.nullOrEmpty(copyList)) {
            val item = copyList.first()
            var dupMode = mOnDup
            // At the first file after a folder, the dialogs are reset and the object-level mode
            // replaces the passed one. For example, with the lists [dirA, file1] and apply-all
            // chosen for dirA, file1 still inherits that mode only in a same-folder run.
            if (mLastIsDir && !item.mIsDirectory) {
                resetExceptionDlg()
                dupMode = CopyManager.mOnDup
            }
            mLastIsDir = item.mIsDirectory
            // Folders and files use different request bodies but the same duplicate mode.
            val bean: RequestBaseBean = if (mLastIsDir) {
                FolderCopyBean(item.docid, target.docid, dupMode)
            } else {
                FileCopyBean(item.docid, target.docid, dupMode)
            }
            // Copy requests go to the Efast port, while the permission check used the Eacp port.
            HttpHelper.defaultBuilder().port(SharedPreference.getEfast()).build().postObject(
                bean,
                CopyFilesCallback(
                    copyList,
                    item,
                    context,
                    target,
                    statusListener,
                    dupMode
                )
            )
        } else {
            // An empty or null list means every item has been handled, so the run ends
            // successfully.
            complete(target, statusListener)
        }
    }

    /**
     * Common end for success, abort and exhaustion. The event carries the absent list, which is
     * the same shared instance that the next `copy` clears.
     */
    private fun complete(anObjectItem: ANObjectItem, statusListener: StatusListener?) {
        statusListener?.onSucceed(FileComponentEvent(3, anObjectItem, mAbsentList))
        statusListener?.onLoadingEnd()
        resetExceptionDlg()
    }

    /**
     * Clears the same-name menu and error dialog state between runs and at the folder-to-file
     * switch. In a same-folder run the mode is kept, so the starting mode 2 survives.
     */
    private fun resetExceptionDlg() {
        sameNameMenuManager.reset()
        copyDialog.clear()
        if (!mIsSameDir) {
            mOnDup = AppConstants.CHECK_NAME_IF_SAME_THROW_EXCEPTION
        }
    }

    private fun toastErrorDialog(context: Context, target: ANObjectItem, title: String, content: String, errorCode: Int, copyList: ArrayList<ANObjectItem>, statusListener: StatusListener?) {
        copyDialog.alertError(
            context,
            title,
            content,
            errorCode,
            CopyDialogListener(statusListener, context, target, copyList)
        )
    }

    /**
     * Resumes the chain after the error dialog. The failed item was already removed from
     * `copyList`, so `onConfirm` continues with the next item. Only `onConfirm` continues the run.
     */
    class CopyDialogListener(private val statusListener: StatusListener?, private val context: Context, private val target: ANObjectItem, private val copyList: ArrayList<ANObjectItem>) : FileErrorDialog.FileErrorDialogListener {
        override fun onDismiss() {
        }

        override fun onShow() {
            // The dialog replaces the loading indicator while it waits for the user.
            statusListener?.onLoadingEnd()
        }

        override fun onConfirm() {
            // Resumes with the object-level mode, not the mode the failed request used.
            copyFiles(context, target, mOnDup, copyList, statusListener)
        }

    }

    /**
     * Result handler for one copy request. Here `target` is the item being copied and `destparent`
     * is the destination folder, the reverse of the names in `copyFiles`. `mOnDup` is the mode
     * this request was sent with.
     */
    class CopyFilesCallback(private val copyList: ArrayList<ANObjectItem>, private val target: ANObjectItem, private val context: Context, private val destparent: ANObjectItem, private val statusListener: StatusListener?, private val mOnDup: Int) : HttpHelper.ResultCallback<String>() {
        override fun onResult(resource: Resource<String>) {
            when (resource.status) {
                Resource.Status.SUCCESS -> {
                    // Success drops the finished item and recurses. The next request takes the
                    // object-level mode, so a one-time menu choice does not carry over.
                    copyList.remove(target)
                    copyFiles(context, destparent, CopyManager.mOnDup, copyList, statusListener)
                }
                Resource.Status.LOADING -> statusListener?.onLoadingStart()
                Resource.Status.ERROR -> {
                    resource.exception.run {
                        when (this.errorCode) {
                            // Destination-wide failures from here through the permission case
                            // abort the whole run. The remaining items are not attempted.
                            ErrorCodeConstants.NOT_COPY_FILE_TO_WATERMARK_DOCUMENT_LIBRARY -> {
                                ToastUtils.showMessage(ValuesUtil.getFormatString(R.string.watermark_folder_copy_fail, destparent.docname))
                                complete(destparent, statusListener)
                            }
                            ErrorCodeConstants.THE_USER_HAS_BEEN_FROZEN -> {
                                ToastUtils.showMessage(ValuesUtil.getAppendString(*intArrayOf(R.string.no_copy_operation, R.string.the_user_has_been_frozen)))
                                complete(destparent, statusListener)
                            }
                            ErrorCodeConstants.THE_FOLDER_CREATE_HAS_BEEN_FROZEN -> {
                                ToastUtils.showMessage(ValuesUtil.getAppendString(*intArrayOf(R.string.no_copy_operation, R.string.the_folder_create_has_been_frozen)))
                                complete(destparent, statusListener)
                            }
                            ErrorCodeConstants.ASC_USER_NOT_REALNAME_AUTH -> {
                                ToastUtils.showMessage(R.string.asc_user_not_auth_copy)
                                complete(destparent, statusListener)
                            }
                            ErrorCodeConstants.ASC_DOC_AUTHOR_NOT_REALNAME_AUTH -> {
                                ToastUtils.showMessage(R.string.asc_doc_author_not_auth_copy)
                                complete(destparent, statusListener)
                            }
                            ErrorCodeConstants.DESTINATION_OBJECT_REQUESTED_NOT_EXISTS -> {
                                ToastUtils.showMessage(R.string.copy_target_object_requested_not_exists)
                                complete(destparent, statusListener)
                            }

                            ErrorCodeConstants.DESTINATION_OBJECT_REQUESTED_NO_OPERATE_PRRISSION -> {
                                ToastUtils.showMessage(R.string.copy_target_no_permission_do_operation, destparent.docname)
                                complete(destparent, statusListener)
                            }

                            else -> {
                                // The menu is offered only when this request was sent in mode 1
                                // and the error is one of the three name-conflict codes. In any
                                // other mode these codes fall to the error dialog branch below.
                                if (mOnDup == 1 && (this.errorCode == ErrorCodeConstants.EXIST_SAME_TYPE_AND_SAME_NAME_FILE || this.errorCode == ErrorCodeConstants.EXIST_DIFFERENT_TYPE_AND_SAME_NAME_FILE || this.errorCode == ErrorCodeConstants.EXIST_SAME_TYPE_NAME_FILE_BUT_NO_EDIT_PERMISSION)) {
                                    val formatMsg = ValuesUtil.getFormatString(R.string.same_name_title_name, target.docname)
                                    sameNameMenuManager.show(context, ValuesUtil.getString(if (target.mIsDirectory) R.string.same_name_title_folder else R.string.same_name_title_file), formatMsg, object : SameNameMenuManager.SameNameListener {
                                        // Choosing mode 1 skips the conflicting item. Any other
                                        // mode keeps it at the head of the list, so it is resent
                                        // with the chosen mode. Apply-all stores the choice for
                                        // later items, otherwise later items go back to mode 1 and
                                        // may prompt again.
                                        override fun onResolve(isApplyAll: Boolean, onDup: Int) {
                                            if (onDup == 1) {
                                                copyList.remove(target)
                                            }
                                            CopyManager.mOnDup = if (isApplyAll) onDup else 1
                                            copyFiles(context, destparent, onDup, copyList, statusListener)
                                        }

                                        override fun onStateChanged(isShow: Boolean) {
                                            // The menu takes over from the loading indicator while
                                            // it is shown.
                                            if (isShow) {
                                                statusListener?.onLoadingEnd()
                                            }
                                        }
                                    })

                                    // Folders conflict by merging and files by replacing, so the
                                    // confirm button is labelled to match.
                                    sameNameMenuManager.setConfirmText(if (target.mIsDirectory) ValuesUtil.getString(R.string.same_name_merge) else ValuesUtil.getString(R.string.same_name_replace))

                                } else {
                                    // The failed item is dropped before the dialog, so confirming
                                    // moves on to the rest of the list.
                                    copyList.remove(target)
                                    val errTitle = ValuesUtil.getString(R.string.dialog_title_prompt)
                                    val errMsg = resource.exception.errorMsg
                                    val isFolder = target.mIsDirectory
                                    val content = when (this.errorCode) {
                                        ErrorCodeConstants.QUOTA_IS_NOT_ENOUGH -> {
                                            ValuesUtil.getFormatString(
                                                if (mOnDup == 3) {
                                                    if (isFolder) R.string.merge_folder_fail_quota_is_not_enough else R.string.replace_file_fail_quota_is_not_enough
                                                } else {
                                                    if (isFolder) R.string.dialog_copy_folder_fail_quota_is_not_enough else R.string.dialog_copy_file_fail_quota_is_not_enough
                                                },
                                                target.docname
                                            )
                                        }
                                        ErrorCodeConstants.FILE_IS_LOCKED -> {
                                            // the locker's name sits between "locked" and the error provider marker
                                            val locker = if (!this.causeMsg.isNullOrEmpty()) {
                                                // If "locked" is at index 20, `comma` is 30. If the
                                                // word is absent, `indexOf` gives -1, so `comma` is
                                                // 9 and the check below yields an empty name. The
                                                // match is case-sensitive.
                                                val comma = this.causeMsg.indexOf("locked", 0, false) + 10
                                                // If the marker is at index 40, `errorComma` is 39,
                                                // so `substring(30, 39)` takes nine characters. An
                                                // absent marker gives -2, which fails the
                                                // `errorComma < comma` check and yields an empty
                                                // name.
                                                val errorComma = this.causeMsg.indexOf("错误提供者", 0, false) - 1
                                                if (comma < 10 || errorComma < comma) "" else this.causeMsg.substring(comma, errorComma)
                                            } else {
                                                ""
                                            }

                                            val errorMsg = if (target.mIsDirectory) R.string.toast_file_locked else R.string.toast_same_name_file_locked
                                            // The prefix says whether a merge or a replace was
                                            // refused, followed by the item name and the locker's
                                            // name, which may be empty.
                                            ValuesUtil.getString(if (target.mIsDirectory) R.string.no_merge_operation else R.string.no_replace_operation) + ValuesUtil.getFormatString(errorMsg, target.docname, locker)
                                        }
                                        ErrorCodeConstants.NO_PERMISSION_DO_OPERATION -> {
                                            ValuesUtil.getFormatString(if (isFolder) R.string.copy_src_folder_no_permission_do_operation else R.string.copy_src_file_no_permission_do_operation, target.docname)
                                        }
                                        ErrorCodeConstants.EXIST_SAME_TYPE_NAME_FILE_BUT_NO_EDIT_PERMISSION -> {
                                            ValuesUtil.getFormatString(if (isFolder) R.string.move_src_file_exist_same_type_name_file_but_no_edit_permission_folder else R.string.move_src_file_exist_same_type_name_file_but_no_edit_permission, target.docname)
                                        }
                                        ErrorCodeConstants.EXIST_DIFFERENT_TYPE_AND_SAME_NAME_FILE -> {
                                            ValuesUtil.getFormatString(if (isFolder) R.string.move_src_file_exist_different_type_and_same_name_file_folder else R.string.move_src_file_exist_different_type_and_same_name_file, target.docname)
                                        }
                                        ErrorCodeConstants.USER_CLASSIFIED_LEVEL_IS_LOWER_THAN_DOC_CLASSIFIED_EVEL -> {
                                            ValuesUtil.getFormatString(if (isFolder) R.string.copy_src_folder_user_classified_level_is_lower_than_doc_classified_evel else R.string.copy_src_file_user_classified_level_is_lower_than_doc_classified_evel, target.docname)
                                        }
                                        ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS -> {
                                            // Recorded so that the final event reports which
                                            // sources no longer exist, while the dialog still lets
                                            // the run continue.
                                            mAbsentList.add(target)
                                            ValuesUtil.getFormatString(if (isFolder) R.string.copy_src_folder_object_requested_not_exists else R.string.copy_src_file_object_requested_not_exists, target.docname)
                                        }
                                        else -> {
                                            // For unlisted codes the server message is shown as a
                                            // toast and the run ends. The `return` skips the error
                                            // dialog below.
                                            ToastUtils.showMessage(errMsg)
                                            complete(destparent, statusListener)
                                            return
                                        }
                                    }

                                    // quota errors carry the duplicate mode in the dialog's error code
                                    toastErrorDialog(context, destparent, errTitle, content, if (this.errorCode == ErrorCodeConstants.QUOTA_IS_NOT_ENOUGH) this.errorCode + mOnDup else this.errorCode, copyList, statusListener)
                                }
                            }
                        }
                    }
                }
                else -> {
                }
            }
        }
    }


}
