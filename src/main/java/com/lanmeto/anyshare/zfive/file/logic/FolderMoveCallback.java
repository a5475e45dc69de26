/*
 * Handles the server's answer to moving one folder and decides how the folder queue goes on.
 * validateDirectoryMove builds it with the shared display list, the folder queue dirs whose head
 * is dir, the file queue, the target and the policy of this request. On success the folder leaves
 * the queue and startDirectoryMove runs the lock check for the next one. Errors that concern the
 * target or the user end the batch through finishMove, in most branches after clearing the queues.
 * Other errors skip the folder and show a tip whose listener resumes startDirectoryMove, while a
 * name clash under policy 1 opens the same-name popup with merge wording and FolderMergeChoice
 * decides.
 */
package com.lanmeto.anyshare.zfive.file.logic;

import android.text.TextUtils;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.common.ErrorHandler;
import com.lanmeto.anyshare.zfive.util.ListUtils2;
import com.lanmeto.anyshare.zfive.util.NetworkUtils2;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.docapi.FileApiClient2;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;

import java.util.ArrayList;

class FolderMoveCallback implements FileApiClient2.MoveCallback {

    final FileMoveController controller;
    final ArrayList items;
    final Five_ANObjectItem dir;
    final ArrayList dirs;
    final ArrayList files;
    final Five_ANObjectItem target;
    final int policy;

    FolderMoveCallback(FileMoveController controller, ArrayList items, Five_ANObjectItem dir,
                       ArrayList dirs, ArrayList files, Five_ANObjectItem target, int policy) {
        this.controller = controller;
        this.items = items;
        this.dir = dir;
        this.dirs = dirs;
        this.files = files;
        this.target = target;
        this.policy = policy;
    }

    @Override
    public void onSuccess(String docid, String newName, boolean isReplaced) {
        // The folder leaves the display list only when isReplaced is false; when isReplaced is
        // true, its entry stays in the list.
        if (!isReplaced) {
            this.controller.removeItem(this.items, this.dir);
        }

        // Dropping the head lets the next startDirectoryMove take the following folder.
        this.dirs.remove(this.dir);
        if (!TextUtils.isEmpty(newName) && !newName.equals(this.dir.docname)) {
        }

        // Goes through startDirectoryMove rather than validateDirectoryMove, so the next folder is
        // lock-checked first, and uses the stored folder policy, so a remembered merge choice
        // carries over.
        this.controller.startDirectoryMove(this.items, this.dirs, this.files, this.controller.folderConflictPolicy, this.target);
    }

    @Override
    public void onFailure(FileInfo error) {
        // A failure without details ends the batch straight away; the queues are left as they are.
        if (error == null) {
            this.controller.finishMove(this.items);
            return;
        }

        // The target is gone. If it also appears in the display list, its first match is removed;
        // either way the batch ends.
        if (error.kind == ErrorCodeConstants.DESTINATION_OBJECT_REQUESTED_NOT_EXISTS) {
            ToastUtils2.showToastSafely(this.controller.context, R.string.move_target_object_requested_not_exists);
            for (Five_ANObjectItem item : (ArrayList<Five_ANObjectItem>) this.items) {
                if (TextUtils.isEmpty(item.docid) || TextUtils.isEmpty(this.target.docid)) {
                    continue;
                }
                if (item.docid.equals(this.target.docid)) {
                    this.controller.removeItem(this.items, item);
                    this.controller.finishMove(this.items);
                    return;
                }
            }
            this.controller.finishMove(this.items);
            return;
        }

        // This message is formatted with the target's name, unlike the one in the file callback.
        if (error.kind == ErrorCodeConstants.DESTINATION_OBJECT_REQUESTED_NO_OPERATE_PRRISSION) {
            ToastUtils2.showResourceToast(this.controller.context, R.string.move_target_no_permission_do_operation, new Object[]{this.target.docname});
            this.controller.finishMove(this.items);
            return;
        }

        // This error and the ones up to the name-clash check concern the target or the user, so
        // both queues are cleared before the batch ends and no further folder or file is sent.
        if (error.kind == ErrorCodeConstants.NOT_MOVE_FILE_TO_WATERMARK_DOCUMENT_LIBRARY) {
            ToastUtils2.showResourceToast(this.controller.context, R.string.watermark_folder_move_fail, new Object[]{this.target.docname});
            ListUtils2.clear(this.dirs);
            ListUtils2.clear(this.files);
            this.controller.finishMove(this.items);
            return;
        }

        if (error.kind == ErrorCodeConstants.THE_USER_HAS_BEEN_FROZEN) {
            String message = ResourceUtil.getString(R.string.no_move_operation, this.controller.context)
                    + ResourceUtil.getString(R.string.the_user_has_been_frozen, this.controller.context);
            ToastUtils2.showToast(this.controller.context, message);
            ListUtils2.clear(this.dirs);
            ListUtils2.clear(this.files);
            this.controller.finishMove(this.items);
            return;
        }

        if (error.kind == ErrorCodeConstants.THE_FOLDER_CREATE_HAS_BEEN_FROZEN) {
            String message = ResourceUtil.getString(R.string.no_move_operation, this.controller.context)
                    + ResourceUtil.getString(R.string.the_folder_create_has_been_frozen, this.controller.context);
            ToastUtils2.showToast(this.controller.context, message);
            ListUtils2.clear(this.dirs);
            ListUtils2.clear(this.files);
            this.controller.finishMove(this.items);
            return;
        }

        if (error.kind == ErrorCodeConstants.ASC_USER_NOT_REALNAME_AUTH) {
            String message = ResourceUtil.getString(R.string.asc_user_not_auth_move, this.controller.context);
            ToastUtils2.showToast(this.controller.context, message);
            ListUtils2.clear(this.dirs);
            ListUtils2.clear(this.files);
            this.controller.finishMove(this.items);
            return;
        }

        if (error.kind == ErrorCodeConstants.ASC_DOC_AUTHOR_NOT_REALNAME_AUTH) {
            String message = ResourceUtil.getString(R.string.asc_doc_author_not_auth_move, this.controller.context);
            ToastUtils2.showToast(this.controller.context, message);
            ListUtils2.clear(this.dirs);
            ListUtils2.clear(this.files);
            this.controller.finishMove(this.items);
            return;
        }

        // Policy 1 with a name-clash code opens the same-name popup with the merge label. The
        // folder stays at the head of dirs, so FolderMergeChoice can send it again through
        // validateDirectoryMove or drop it.
        if (this.policy == 1 && (error.kind == ErrorCodeConstants.EXIST_SAME_TYPE_AND_SAME_NAME_FILE || error.kind == ErrorCodeConstants.EXIST_DIFFERENT_TYPE_AND_SAME_NAME_FILE || error.kind == ErrorCodeConstants.EXIST_SAME_TYPE_NAME_FILE_BUT_NO_EDIT_PERMISSION)) {
            String title = String.format(ResourceUtil.getString(R.string.same_name_title_name, this.controller.context), this.dir.docname);
            this.controller.sameNameDialog.showPopup(ResourceUtil.getString(R.string.same_name_title_folder, this.controller.context), title);
            this.controller.sameNameDialog.setReplaceText(ResourceUtil.getString(R.string.same_name_merge, this.controller.context));
            this.controller.sameNameDialog.setListener(new FolderMergeChoice(this));
            return;
        }

        // All remaining cases skip this folder: it leaves the queue before any tip is shown, so
        // each tip listener resumes with the next folder.
        this.dirs.remove(this.dir);
        String prompt = ResourceUtil.getString(R.string.dialog_title_prompt, this.controller.context);

        switch (error.kind) {
            case ErrorCodeConstants.USER_CLASSIFIED_LEVEL_IS_LOWER_THAN_DOC_CLASSIFIED_EVEL:
                String tip65 = String.format(ResourceUtil.getString(R.string.move_src_file_user_classified_level_is_lower_than_doc_classified_evel_folder, this.controller.context), this.dir.docname);
                this.controller.classifiedLevelDialog.showTip(prompt, tip65);
                this.controller.classifiedLevelDialog.setListener(new FolderMoveClassifiedLevelTipListener(this));
                break;
            case ErrorCodeConstants.EXIST_SAME_TYPE_NAME_FILE_BUT_NO_EDIT_PERMISSION:
                String tip40 = String.format(ResourceUtil.getString(R.string.move_src_file_exist_same_type_name_file_but_no_edit_permission_folder, this.controller.context), this.dir.docname);
                this.controller.noEditPermissionDialog.showTip(prompt, tip40);
                this.controller.noEditPermissionDialog.setListener(new FolderMoveNoEditPermissionTipListener(this));
                break;
            case ErrorCodeConstants.EXIST_DIFFERENT_TYPE_AND_SAME_NAME_FILE:
                String tip41 = String.format(ResourceUtil.getString(R.string.move_src_file_exist_different_type_and_same_name_file_folder, this.controller.context), this.dir.docname);
                this.controller.typeConflictDialog.showTip(prompt, tip41);
                this.controller.typeConflictDialog.setListener(new FolderMoveTypeConflictTipListener(this));
                break;
            // Both lock codes use the same text here: the no-merge prefix followed by the
            // file-locked message with the folder name and the holder.
            case ErrorCodeConstants.FILE_IS_OBJECTIVE_LOCKED:
            case ErrorCodeConstants.FILE_IS_SOURCE_LOCKED:
                String lockedBy = "";
                if (error.path != null && error.path.length() > 0) {
                    // cut the lock holder out of the error detail text
                    try {
                        // Same parsing as for files: the holder starts 10 characters after
                        // "locked" begins and ends one character before the second marker. A
                        // missing second marker gives end -2, substring throws, and the holder
                        // stays empty.
                        int start = error.path.indexOf("locked") + 10;
                        int end = error.path.indexOf("\u9519\u8bef\u63d0\u4f9b\u8005") - 1;
                        lockedBy = error.path.substring(start, end);
                    } catch (Exception e) {
                        lockedBy = "";
                    }
                }
                String tip75 = String.format(ResourceUtil.getString(R.string.toast_file_locked, this.controller.context), this.dir.docname, lockedBy);
                String tip76 = ResourceUtil.getString(R.string.no_merge_operation, this.controller.context);
                this.controller.lockedDialog.showTip(prompt, tip76 + tip75);
                this.controller.lockedDialog.setListener(new FolderMoveLockedTipListener(this));
                break;
            case ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS:
                // The source folder no longer exists, so it also leaves the display list.
                this.controller.removeItem(this.items, this.dir);
                String tip06 = String.format(ResourceUtil.getString(R.string.move_src_file_object_requested_not_exists_folder, this.controller.context), this.dir.docname);
                this.controller.notExistsDialog.showTip(prompt, tip06);
                this.controller.notExistsDialog.setListener(new FolderMoveNotFoundTipListener(this));
                break;
            case ErrorCodeConstants.QUOTA_IS_NOT_ENOUGH:
                // A quota failure under policy 3 uses the merge wording and mergeQuotaDialog; any
                // other policy uses the plain move wording and quotaDialog.
                if (this.policy == 3) {
                    String tip01 = String.format(ResourceUtil.getString(R.string.merge_folder_fail_quota_is_not_enough, this.controller.context), this.dir.docname);
                    this.controller.mergeQuotaDialog.showTip(prompt, tip01);
                    this.controller.mergeQuotaDialog.setListener(new FolderMoveMergeQuotaTipListener(this));
                } else {
                    String tip02 = String.format(ResourceUtil.getString(R.string.dialog_move_folder_fail_quota_is_not_enough, this.controller.context), this.dir.docname);
                    this.controller.quotaDialog.showTip(prompt, tip02);
                    this.controller.quotaDialog.setListener(new FolderMoveQuotaTipListener(this));
                }
                break;
            case ErrorCodeConstants.NO_PERMISSION_DO_OPERATION:
                String tip03 = String.format(ResourceUtil.getString(R.string.move_src_file_no_permission_do_operation_folder, this.controller.context), this.dir.docname);
                this.controller.noPermissionDialog.showTip(prompt, tip03);
                this.controller.noPermissionDialog.setListener(new FolderMoveNoPermissionTipListener(this));
                break;
            // Only folders handle this code with a tip; in the file callback it falls to default.
            case ErrorCodeConstants.OPEN_IN_OUT_NETWORK_EXCHANGE:
                String tip55 = ResourceUtil.getString(R.string.open_in_out_network_exchange_move, this.controller.context);
                this.controller.networkExchangeDialog.showTip(prompt, tip55);
                this.controller.networkExchangeDialog.setListener(new FolderMoveNetworkExchangeTipListener(this));
                break;
            default:
                // Other errors end the batch and drop the pending files, and report through
                // ErrorHandler only while the network is available. The folder queue is not
                // cleared, but finishMove stops the chain.
                if (NetworkUtils2.isNetworkAvailable(this.controller.context)) {
                    ErrorHandler.showError(error.kind);
                    ListUtils2.clear(this.files);
                    this.controller.finishMove(this.items);
                } else {
                    ListUtils2.clear(this.files);
                    this.controller.finishMove(this.items);
                }
        }
    }
}
