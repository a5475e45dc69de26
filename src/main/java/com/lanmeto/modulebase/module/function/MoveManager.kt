/*
 * Moves a batch of files and folders into a target folder one item at a time, through a chain of
 * asynchronous HTTP callbacks. move first checks that the user may create in the target;
 * checkLockInfo then takes the head of the list and asks about folder locks for folders, and
 * requestMove posts the move. Each callback removes or keeps the head and calls checkLockInfo
 * again until the list is empty, when finishMove reports the moved items to the listener.
 * Same-name conflicts, locked folders and per-item errors pause the chain on a menu or dialog
 * whose answer resumes it. The singleton's fields hold the mode, the moved list and the dialog
 * helpers, which are shared by every call and reset by finishMove and resetState.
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
import com.lanmeto.modulebase.dialog2.FileErrorDialog
import com.lanmeto.modulebase.dialog2.IgnoreMenuManager
import com.lanmeto.modulebase.dialog2.SameNameMenuManager
import com.lanmeto.modulebase.constant.FileComponentEvent
import com.lanmeto.modulebase.listener.StatusListener
import com.lanmeto.modulebase.module.bean.request.FileMoveBean
import com.lanmeto.modulebase.module.bean.request.FolderLockInfoBean
import com.lanmeto.modulebase.module.bean.request.FolderMoveBean
import com.lanmeto.modulebase.module.bean.request.CheckPermissionBean
import org.json.JSONObject

/**
 * All state lives in this singleton, so a new move call clears the moved list and recomputes the
 * mode field of any batch still in progress.
 */
object MoveManager {

    /**
     * Mode sent with each move request. move sets 2 when the target is the first item's parent and
     * 1 otherwise, the same-name menu can store the mode the user picks, and resetState puts it
     * back to 1. Mode 3 selects the replace or merge wording for quota errors.
     */
    private var moveMode = 1
    /**
     * One error dialog is shared by every item; MoveDialogCallback resumes the batch when it is
     * confirmed, and resetState clears it.
     */
    private val moveDialog = FileErrorDialog()
    private val sameNameMenuManager = SameNameMenuManager()
    private val ignoreMenuManager = IgnoreMenuManager()
    /**
     * Items reported to the listener by finishMove. The list is cleared only at the start of move,
     * and it is filled on each successful move and on a source that no longer exists.
     */
    private val movedItems = ArrayList<ANObjectItem>()
    /**
     * Holds the ListUtils.single result for the current batch; it sets whether the lock menu shows
     * its checkbox, and finishMove sets it back to true.
     */
    private var singleMove = true
    /**
     * Only mIsDirectory is used. It remembers whether the last handled head was a folder, so
     * checkLockInfo can reset the dialogs and the mode when the kind changes.
     */
    private val lastItem = ANObjectItem()

    /**
     * 移动
     * @param target 目标位置
     * @param moveList 移动列表
     */
    @JvmStatic
    fun move(context: Context, target: ANObjectItem, moveList: ArrayList<ANObjectItem>, statusListener: StatusListener?) {
        // Nothing is moved while the share upload flag is set
        if (SharedPreference.getBoolean("share_upload_is_show", false)) {
            // The listener still gets a finish event, with an empty moved list.
            movedItems.clear()
            finishMove(statusListener)
            return
        }

        movedItems.clear()
        singleMove = ListUtils.single(moveList)
        // moveList.first() throws on an empty list, so callers must pass at least one item. Only
        // the first item's parent is compared: if it equals target.docid the mode is 2, and for
        // any other target it is 1.
        moveMode = if (target.docid == moveList.first().mParentPath) 2 else 1
        // Permission is checked once, on the target, before any item is sent.
        val permCheckBean = CheckPermissionBean(target.docid, SharedPreference.getUserId(), AppConstants.CHECK_PERM_FOR_NEW_CREATE)
        // Permission and lock checks go to the Eacp port, while the moves themselves go to Efast.
        HttpHelper.defaultBuilder().port(SharedPreference.getEacp()).build().postObject(permCheckBean,
            object : HttpHelper.ResultCallback<String>() {
                override fun onResult(resource: Resource<String>) {
                    when (resource.status) {
                        Resource.Status.SUCCESS -> {
                            // A result of 0, or a missing field, which optInt turns into 0, lets
                            // the batch start; any other value stops the whole batch with a toast.
                            if (JSONObject(resource.data).optInt("result", 0) == 0) {
                                checkLockInfo(context, target, moveMode, moveList, statusListener)
                            } else {
                                ToastUtils.showMessage(R.string.move_target_no_permission_do_operation, target.docname)
                                finishMove(statusListener)
                            }
                        }
                        // Loading starts here; the end paths below all stop it through
                        // onLoadingEnd, either directly or through finishMove.
                        Resource.Status.LOADING -> statusListener?.onLoadingStart()
                        Resource.Status.ERROR -> {
                            statusListener?.onLoadingEnd()
                            val exception = resource.exception
                            when (exception.errorCode) {
                                // These account and device codes end the batch without a toast.
                                ErrorCodeConstants.DISABLED_OR_PAST_USER,
                                ErrorCodeConstants.USER_IS_DISABLED,
                                ErrorCodeConstants.DEVICE_IS_DISABLED,
                                ErrorCodeConstants.DEVICE_IS_ERASED,
                                ErrorCodeConstants.ACCOUNT_BINDED_WITH_OTHER_DEVICE,
                                ErrorCodeConstants.ACCOUNT_IP_LIMITED,
                                ErrorCodeConstants.ADEVICE_ANDROID_IS_LIMITED,
                                ErrorCodeConstants.NET_CHANGE_PLEASE_RELOGIN,
                                ErrorCodeConstants.ADMIN_IDCARD_UNENABLE,
                                ErrorCodeConstants.INSUFFICIENT_SYSTEM_RESOURCES_TO_ACCESS
                                -> {
                                    // no toast for these codes
                                }
                                ErrorCodeConstants.QUOTA_IS_NOT_ENOUGH ->
                                    ToastUtils.showMessage(R.string.toast_move_target_fail_quota_is_not_enough)
                                ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS ->
                                    ToastUtils.showMessage(R.string.move_target_object_requested_not_exists)
                                else ->
                                    ToastUtils.showMessage(exception.errorMsg)
                            }
                            // Every error code ends the batch, whether a toast was shown or not.
                            finishMove(statusListener)
                        }
                        else -> {
                        }
                    }
                }
            })
    }

    /**
     * Handles the head of moveList. It is the loop step that each callback calls after it removes
     * or keeps the head. The moveMode argument, not the field, is what reaches requestMove.
     */
    private fun checkLockInfo(context: Context, target: ANObjectItem, moveMode: Int, moveList: ArrayList<ANObjectItem>, statusListener: StatusListener?) {
        if (!ListUtils.nullOrEmpty(moveList)) {
            val item = moveList.first()
            // When the head switches between folder and file, the menus and the mode field are
            // reset. The moveMode argument already passed in is still used for this item.
            if (lastItem.mIsDirectory != item.mIsDirectory) {
                resetState()
            }
            lastItem.mIsDirectory = item.mIsDirectory
            if (item.mIsDirectory) {
                // 检测文件夹锁定信息
                HttpHelper.defaultBuilder().port(SharedPreference.getEacp()).build().postObject(FolderLockInfoBean(item.docid), CheckLockInfoCallback(item, context, statusListener, target, moveMode, moveList))
            } else {
                // 文件直接移动
                requestMove(context, target, moveMode, moveList, statusListener)
            }
        } else {
            // An empty list, after removals or skips, is the normal end of the batch.
            finishMove(statusListener)
        }
    }

    /**
     * Posts a move of the head only. The head stays in moveList until MoveFilesCallback decides
     * whether to remove it.
     */
    private fun requestMove(context: Context, target: ANObjectItem, moveMode: Int, moveList: ArrayList<ANObjectItem>, statusListener: StatusListener?) {
        if (!ListUtils.nullOrEmpty(moveList)) {
            val item = moveList.first()
            val requestBaseBean: RequestBaseBean
            if (item.mIsDirectory) {
                requestBaseBean = FolderMoveBean(item.docid, target.docid, moveMode)
            } else {
                requestBaseBean = FileMoveBean(item.docid, target.docid, moveMode)
            }
            HttpHelper.defaultBuilder().port(SharedPreference.getEfast()).build().postObject(requestBaseBean, MoveFilesCallback(moveList, item, context, target, statusListener, moveMode))
        } else {
            finishMove(statusListener)
        }
    }

    /**
     * Handles the folder lock reply for the head item. It either pauses on the lock menu, moves
     * the folder, or ends the batch.
     */
    class CheckLockInfoCallback(private val item: ANObjectItem,
                                private val context: Context,
                                private val statusListener: StatusListener?,
                                private val target: ANObjectItem,
                                private val moveMode: Int,
                                private val moveList: ArrayList<ANObjectItem>) : HttpHelper.ResultCallback<String>() {
        override fun onResult(resource: Resource<String>) {
            when (resource.status) {
                Resource.Status.SUCCESS -> {
                    // A missing islocked field counts as unlocked.
                    if (JSONObject(resource.data).optBoolean("islocked", false)) {
                        val pop_title = ValuesUtil.getString(R.string.pop_title_move_folder)
                        val content = String.format(ValuesUtil.getString(R.string.message_move_folder_locked_dialog), item.docname)
                        ignoreMenuManager.showMenu(context, content, pop_title, object : IgnoreMenuManager.RecordClickListener {

                            // When the menu's state turns checked, loading stops.
                            override fun onStateChanged(isChecked: Boolean) {
                                if (isChecked) {
                                    statusListener?.onLoadingEnd()
                                }
                            }

                            // Checked moves the locked folder anyway. Unchecked drops it from the
                            // list and goes on to the next head without adding it to movedItems.
                            override fun onClickByRecord(isChecked: Boolean) {
                                if (isChecked) {
                                    requestMove(context, target, moveMode, moveList, statusListener)
                                } else {
                                    moveList.remove(item)
                                    checkLockInfo(context, target, moveMode, moveList, statusListener)
                                }
                            }
                        })
                        // The checkbox on the lock menu is shown or hidden from the batch's
                        // singleMove value.
                        ignoreMenuManager.setCheckboxIsVisibility(singleMove)
                    } else {
                        requestMove(context, target, moveMode, moveList, statusListener)
                    }
                }
                Resource.Status.LOADING -> statusListener?.onLoadingStart()
                Resource.Status.ERROR -> {
                    val exception = resource.exception
                    when {
                        // Without an exception object the batch ends without a toast.
                        exception == null -> {
                            finishMove(statusListener)
                        }
                        // When the server rejects the lock query's URI or method, the folder is
                        // treated as unlocked and the move goes ahead.
                        exception.errorCode == ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT -> {
                            requestMove(context, target, moveMode, moveList, statusListener)
                        }
                        else -> {
                            finishMove(statusListener)
                            ToastUtils.showMessage(exception.errorMsg)
                        }
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * Handles the move reply for one item. Success advances the loop. An error either ends the
     * batch, opens the same-name menu, or skips the item behind an error dialog.
     */
    class MoveFilesCallback(private val moveList: ArrayList<ANObjectItem>,
                            private val item: ANObjectItem,
                            private val context: Context,
                            private val target: ANObjectItem,
                            private val statusListener: StatusListener?,
                            private val moveMode: Int) : HttpHelper.ResultCallback<String>() {
        override fun onResult(resource: Resource<String>) {
            when (resource.status) {
                Resource.Status.SUCCESS -> {
                    // Removing the item before recursing is what advances the loop. It continues
                    // with the shared mode field, which the same-name menu may have changed, not
                    // with this callback's moveMode.
                    moveList.remove(item)
                    movedItems.add(item)
                    checkLockInfo(context, target, MoveManager.moveMode, moveList, statusListener)
                }
                Resource.Status.LOADING -> statusListener?.onLoadingStart()
                Resource.Status.ERROR -> {
                    val exception = resource.exception
                    // The codes below concern the target or the user, so they end the whole batch
                    // instead of skipping one item.
                    when (exception.errorCode) {
                        ErrorCodeConstants.DESTINATION_OBJECT_REQUESTED_NO_OPERATE_PRRISSION -> {
                            ToastUtils.showMessage(R.string.move_target_no_permission_do_operation, target.docname)
                            finishMove(statusListener)
                        }
                        ErrorCodeConstants.NOT_COPY_FILE_TO_WATERMARK_DOCUMENT_LIBRARY -> {
                            ToastUtils.showMessage(ValuesUtil.getFormatString(R.string.watermark_folder_move_fail, target.docname))
                            finishMove(statusListener)
                        }
                        ErrorCodeConstants.THE_USER_HAS_BEEN_FROZEN -> {
                            ToastUtils.showMessage(ValuesUtil.getAppendString(R.string.no_move_operation, R.string.the_user_has_been_frozen))
                            finishMove(statusListener)
                        }
                        ErrorCodeConstants.THE_FOLDER_CREATE_HAS_BEEN_FROZEN -> {
                            ToastUtils.showMessage(ValuesUtil.getAppendString(R.string.no_move_operation, R.string.the_folder_create_has_been_frozen))
                            finishMove(statusListener)
                        }
                        ErrorCodeConstants.ASC_USER_NOT_REALNAME_AUTH -> {
                            ToastUtils.showMessage(R.string.asc_user_not_auth_move)
                            finishMove(statusListener)
                        }
                        ErrorCodeConstants.ASC_DOC_AUTHOR_NOT_REALNAME_AUTH -> {
                            ToastUtils.showMessage(R.string.asc_doc_author_not_auth_move)
                            finishMove(statusListener)
                        }
                        ErrorCodeConstants.DESTINATION_OBJECT_REQUESTED_NOT_EXISTS -> {
                            ToastUtils.showMessage(R.string.move_target_object_requested_not_exists)
                            finishMove(statusListener)
                        }
                        else -> {
                            // The same-name menu opens only in mode 1. In any other mode these
                            // codes fall to the per-item switch below, where the
                            // same-type-and-same-name code reaches the toast branch.
                            if (moveMode == 1 && (exception.errorCode == ErrorCodeConstants.EXIST_SAME_TYPE_AND_SAME_NAME_FILE ||
                                            exception.errorCode == ErrorCodeConstants.EXIST_DIFFERENT_TYPE_AND_SAME_NAME_FILE ||
                                            exception.errorCode == ErrorCodeConstants.EXIST_SAME_TYPE_NAME_FILE_BUT_NO_EDIT_PERMISSION)) {
                                val warning = ValuesUtil.getFormatString(R.string.same_name_title_name, item.docname)
                                sameNameMenuManager.show(context, ValuesUtil.getString(if (item.mIsDirectory) R.string.same_name_title_folder else R.string.same_name_title_file),
                                    warning, object : SameNameMenuManager.SameNameListener {
                                    override fun onStateChanged(monitor: Boolean) {
                                        if (monitor) {
                                            statusListener?.onLoadingEnd()
                                        }
                                    }

                                    // Mode 1 skips the item; other modes keep it at the head and
                                    // resend it with the chosen mode. Example: confirm with mode m
                                    // stores m in the field and resends with m; without confirm
                                    // the field goes back to 1, but this retry still uses m.
                                    override fun onResolve(confirm: Boolean, mode: Int) {
                                        if (mode == 1) {
                                            moveList.remove(item)
                                        }
                                        MoveManager.moveMode = if (confirm) mode else 1
                                        checkLockInfo(context, target, mode, moveList, statusListener)
                                    }
                                })
                                sameNameMenuManager.setConfirmText(ValuesUtil.getString(if (item.mIsDirectory) R.string.same_name_merge else R.string.same_name_replace))
                                // Returning here keeps the item in the list while the menu is
                                // open; it is not removed below.
                                return
                            }

                            // From here on the item is dropped before the dialog opens, so
                            // confirming the dialog continues with the next head.
                            moveList.remove(item)
                            val title = ValuesUtil.getString(R.string.dialog_title_prompt)
                            val errorMessage = exception.errorMsg
                            val directory = item.mIsDirectory
                            var content: String
                            when (exception.errorCode) {
                                ErrorCodeConstants.NO_PERMISSION_DO_OPERATION -> {
                                    content = ValuesUtil.getFormatString(if (directory) R.string.move_src_file_no_permission_do_operation_folder else R.string.file_move_fail_no_permission, item.docname)
                                    showErrorDialog(context, target, title, content, exception.errorCode, moveList, statusListener)
                                }
                                ErrorCodeConstants.EXIST_SAME_TYPE_NAME_FILE_BUT_NO_EDIT_PERMISSION -> {
                                    content = ValuesUtil.getFormatString(if (directory) R.string.move_src_file_exist_same_type_name_file_but_no_edit_permission_folder else R.string.move_src_file_exist_same_type_name_file_but_no_edit_permission, item.docname)
                                    showErrorDialog(context, target, title, content, exception.errorCode, moveList, statusListener)
                                }
                                ErrorCodeConstants.EXIST_DIFFERENT_TYPE_AND_SAME_NAME_FILE -> {
                                    content = ValuesUtil.getFormatString(if (directory) R.string.move_src_file_exist_different_type_and_same_name_file_folder else R.string.move_src_file_exist_different_type_and_same_name_file, item.docname)
                                    showErrorDialog(context, target, title, content, exception.errorCode, moveList, statusListener)
                                }
                                ErrorCodeConstants.QUOTA_IS_NOT_ENOUGH -> {
                                    val replace_s: Int
                                    val new_file_s: Int
                                    if (directory) {
                                        replace_s = R.string.merge_folder_fail_quota_is_not_enough
                                        new_file_s = R.string.dialog_move_folder_fail_quota_is_not_enough
                                    } else {
                                        replace_s = R.string.replace_file_fail_quota_is_not_enough
                                        new_file_s = R.string.dialog_move_file_fail_quota_is_not_enough
                                    }
                                    // Mode 3 picks the replace or merge string; any other mode
                                    // picks the plain move string.
                                    content = ValuesUtil.getFormatString(if (moveMode != 3) new_file_s else replace_s, item.docname)
                                    // The dialog gets the quota code plus the mode. For example,
                                    // mode 1 passes the quota code plus 1, so the code given to
                                    // the dialog differs by mode.
                                    showErrorDialog(context, target, title, content, exception.errorCode + moveMode, moveList, statusListener)
                                }
                                ErrorCodeConstants.USER_CLASSIFIED_LEVEL_IS_LOWER_THAN_DOC_CLASSIFIED_EVEL -> {
                                    content = ValuesUtil.getFormatString(if (directory) R.string.move_src_file_user_classified_level_is_lower_than_doc_classified_evel_folder else R.string.move_src_file_user_classified_level_is_lower_than_doc_classified_evel, item.docname)
                                    showErrorDialog(context, target, title, content, exception.errorCode, moveList, statusListener)
                                }
                                ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS -> {
                                    // A missing source is counted as moved, so it appears in the
                                    // finish event.
                                    movedItems.add(item)
                                    content = ValuesUtil.getFormatString(if (directory) R.string.move_src_file_object_requested_not_exists_folder else R.string.move_src_file_object_requested_not_exists, item.docname)
                                    showErrorDialog(context, target, title, content, exception.errorCode, moveList, statusListener)
                                }
                                ErrorCodeConstants.FILE_IS_OBJECTIVE_LOCKED,
                                ErrorCodeConstants.FILE_IS_SOURCE_LOCKED -> {
                                    var lockedBy = ""
                                    val causeMsg = exception.causeMsg
                                    // The holder name is cut from the cause message. It starts 10
                                    // characters after the index of "locked" and ends one
                                    // character before "错误提供者". For example, if "locked" is at
                                    // index 20 and the marker is at 40, the name is taken from
                                    // index 30 to 39. The message must contain both markers in
                                    // that order, or the name stays empty.
                                    if (causeMsg != null && causeMsg.isNotEmpty()) {
                                        // Cut the lock holder out of the server's cause message
                                        val lockedIndex = causeMsg.indexOf("locked")
                                        val startIndex = lockedIndex + 10
                                        val endIndex = causeMsg.indexOf("错误提供者") - 1
                                        if (lockedIndex >= 0 && startIndex <= endIndex) {
                                            lockedBy = causeMsg.substring(startIndex, endIndex)
                                        }
                                    }
                                    // The first format argument is the item name and the second is
                                    // the parsed lock holder, which is empty when it is not found.
                                    content = ValuesUtil.getFormatString(if (exception.errorCode == ErrorCodeConstants.FILE_IS_OBJECTIVE_LOCKED) R.string.toast_same_name_file_locked else R.string.toast_file_locked, item.docname, lockedBy)
                                    // The prefix follows the same code: no_replace_operation for
                                    // FILE_IS_OBJECTIVE_LOCKED and no_move_operation for
                                    // FILE_IS_SOURCE_LOCKED.
                                    content = ValuesUtil.getString(if (exception.errorCode == ErrorCodeConstants.FILE_IS_OBJECTIVE_LOCKED) R.string.no_replace_operation else R.string.no_move_operation) + content
                                    showErrorDialog(context, target, title, content, exception.errorCode, moveList, statusListener)
                                }
                                else -> {
                                    // Any other code ends the batch. The item was already removed
                                    // and is not counted as moved.
                                    ToastUtils.showMessage(errorMessage)
                                    finishMove(statusListener)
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

    /**
     * Resumes the loop from the error dialog. Only onConfirm calls checkLockInfo, which it does
     * with the shared mode field; onDismiss does nothing.
     */
    class MoveDialogCallback(private val statusListener: StatusListener?, private val context: Context, private val target: ANObjectItem, private val moveList: ArrayList<ANObjectItem>) : FileErrorDialog.FileErrorDialogListener {
        override fun onConfirm() {
            checkLockInfo(context, target, moveMode, moveList, statusListener)
        }

        override fun onShow() {

            // Loading stops while the dialog waits for the user.
            statusListener?.onLoadingEnd()
        }

        override fun onDismiss() {

        }
    }

    /**
     * Ends a batch. It stops loading, hands movedItems to the listener in a FileComponentEvent
     * built with 4 and the list, and resets the menus and the mode for the next batch.
     */
    private fun finishMove(statusListener: StatusListener?) {
        statusListener?.onLoadingEnd()
        // The list passed is the field itself, and that field is cleared when the next move
        // begins.
        statusListener?.onSucceed(FileComponentEvent(4, null, movedItems))
        singleMove = true
        resetState()
    }

    /**
     * Clears the three dialog helpers and returns the mode to 1. lastItem and singleMove are left
     * as they are.
     */
    private fun resetState() {
        sameNameMenuManager.reset()
        moveDialog.clear()
        ignoreMenuManager.reset()
        moveMode = 1
    }

    /**
     * Every per-item error shares moveDialog. The callback carries the already shortened list, so
     * confirming moves on to the next item.
     */
    private fun showErrorDialog(context: Context, targetItem: ANObjectItem, title: String, content: String, errorCode: Int, moveList: ArrayList<ANObjectItem>, statusListener: StatusListener?) {
        moveDialog.alertError(context, title, content, errorCode, MoveDialogCallback(statusListener, context, targetItem, moveList))
    }
}
