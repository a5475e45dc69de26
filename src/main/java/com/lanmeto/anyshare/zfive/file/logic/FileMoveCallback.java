/*
 * Handles the server's answer to moving one file and decides how the file queue goes on.
 * FileMoveController.moveFileItems sends a move for the head of files and builds this callback
 * with the shared display list items, the queue files, the target folder and the policy used for
 * that request. On success the file leaves both lists and the next file is sent. On an error that
 * concerns the target or the user, the queue is cleared and finishMove ends the batch. Other
 * errors drop the file from the queue and show a tip dialog whose dismiss listener calls
 * moveFileItems again, while a name clash under policy 1 opens the same-name popup and leaves the
 * file at the head for FileReplaceChoice.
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

class FileMoveCallback implements FileApiClient2.MoveCallback {

    final FileMoveController controller;
    /**
     * Full list shown in the view; items that are moved or found missing are removed so that
     * finishMove can hand the rest to replaceItems.
     */
    final ArrayList items;
    final Five_ANObjectItem file;
    /**
     * Pending file queue shared with the controller and the resume listeners; file is its head
     * while this request is in flight.
     */
    final ArrayList files;
    final Five_ANObjectItem target;
    /**
     * Policy this request was sent with; here it only chooses between the same-name popup (1) and
     * the replace quota wording (3), while later files use the controller's stored policy.
     */
    final int policy;

    FileMoveCallback(FileMoveController controller, ArrayList items, Five_ANObjectItem file,
                     ArrayList files, Five_ANObjectItem target, int policy) {
        this.controller = controller;
        this.items = items;
        this.file = file;
        this.files = files;
        this.target = target;
        this.policy = policy;
    }

    @Override
    public void onSuccess(String docid, String newName, boolean isReplaced) {
        // The moved file no longer belongs in the current folder, so it is taken out of the
        // display list before the queue advances.
        this.controller.removeItem(this.items, this.file);
        this.files.remove(this.file);

        // When the server reports a non-empty name that differs from the local one, the item takes
        // it; an empty or equal name leaves docname unchanged.
        if (!TextUtils.isEmpty(newName) && !newName.equals(this.file.docname)) {
            this.file.docname = newName;
        }

        // Goes on with the controller's stored file policy rather than this.policy, so a choice
        // remembered from the same-name popup applies to the next file.
        this.controller.moveFileItems(this.items, this.files, this.controller.fileConflictPolicy, this.target);
    }

    @Override
    public void onFailure(FileInfo error) {
        // A failure without details ends the batch: the rest of the queue is dropped and the view
        // is refreshed.
        if (error == null) {
            ListUtils2.clear(this.files);
            this.controller.finishMove(this.items);
            return;
        }

        // The target folder is gone, so the remaining files cannot be moved there either. If the
        // target also appears in the display list, its first match is removed before the batch
        // ends.
        if (error.kind == ErrorCodeConstants.DESTINATION_OBJECT_REQUESTED_NOT_EXISTS) {
            ToastUtils2.showToastSafely(this.controller.context, R.string.move_target_object_requested_not_exists);
            for (Five_ANObjectItem item : (ArrayList<Five_ANObjectItem>) this.items) {
                // An item or a target without a docid cannot be matched, so the item is skipped.
                if (TextUtils.isEmpty(item.docid) || TextUtils.isEmpty(this.target.docid)) {
                    continue;
                }
                if (item.docid.equals(this.target.docid)) {
                    this.controller.removeItem(this.items, item);
                    break;
                }
            }
            ListUtils2.clear(this.files);
            this.controller.finishMove(this.items);
            return;
        }

        // This error and the ones up to the name-clash check concern the target or the user rather
        // than this file, so each shows its message, clears the queue and ends the batch the same
        // way.
        if (error.kind == ErrorCodeConstants.DESTINATION_OBJECT_REQUESTED_NO_OPERATE_PRRISSION) {
            ToastUtils2.showToastSafely(this.controller.context, R.string.move_target_no_permission_do_operation);
            ListUtils2.clear(this.files);
            this.controller.finishMove(this.items);
            return;
        }

        if (error.kind == ErrorCodeConstants.NOT_MOVE_FILE_TO_WATERMARK_DOCUMENT_LIBRARY) {
            ToastUtils2.showResourceToast(this.controller.context, R.string.watermark_file_move_fail, new Object[]{this.target.docname});
            ListUtils2.clear(this.files);
            this.controller.finishMove(this.items);
            return;
        }

        if (error.kind == ErrorCodeConstants.THE_USER_HAS_BEEN_FROZEN) {
            // The message is the no-move prefix followed by the specific reason.
            String message = ResourceUtil.getString(R.string.no_move_operation, this.controller.context)
                    + ResourceUtil.getString(R.string.the_user_has_been_frozen, this.controller.context);
            ToastUtils2.showToast(this.controller.context, message);
            ListUtils2.clear(this.files);
            this.controller.finishMove(this.items);
            return;
        }

        if (error.kind == ErrorCodeConstants.THE_FOLDER_CREATE_HAS_BEEN_FROZEN) {
            String message = ResourceUtil.getString(R.string.no_move_operation, this.controller.context)
                    + ResourceUtil.getString(R.string.the_folder_create_has_been_frozen, this.controller.context);
            ToastUtils2.showToast(this.controller.context, message);
            ListUtils2.clear(this.files);
            this.controller.finishMove(this.items);
            return;
        }

        if (error.kind == ErrorCodeConstants.ASC_USER_NOT_REALNAME_AUTH) {
            String message = ResourceUtil.getString(R.string.asc_user_not_auth_move, this.controller.context);
            ToastUtils2.showToast(this.controller.context, message);
            ListUtils2.clear(this.files);
            this.controller.finishMove(this.items);
            return;
        }

        if (error.kind == ErrorCodeConstants.ASC_DOC_AUTHOR_NOT_REALNAME_AUTH) {
            String message = ResourceUtil.getString(R.string.asc_doc_author_not_auth_move, this.controller.context);
            ToastUtils2.showToast(this.controller.context, message);
            ListUtils2.clear(this.files);
            this.controller.finishMove(this.items);
            return;
        }

        // Under policy 1, any of the three name-clash codes opens the same-name popup instead of a
        // tip. The file stays at the head of the queue, so FileReplaceChoice can send it again
        // with the chosen policy, or drop it when the choice is 1. Under another policy these
        // codes fall through to the tip cases below, and EXIST_SAME_TYPE_AND_SAME_NAME_FILE goes
        // to default.
        if (this.policy == 1 && (error.kind == ErrorCodeConstants.EXIST_SAME_TYPE_AND_SAME_NAME_FILE || error.kind == ErrorCodeConstants.EXIST_DIFFERENT_TYPE_AND_SAME_NAME_FILE || error.kind == ErrorCodeConstants.EXIST_SAME_TYPE_NAME_FILE_BUT_NO_EDIT_PERMISSION)) {
            String title = String.format(ResourceUtil.getString(R.string.same_name_title_name, this.controller.context), this.file.docname);
            this.controller.sameNameDialog.showPopup(ResourceUtil.getString(R.string.same_name_title_file, this.controller.context), title);
            this.controller.sameNameDialog.setReplaceText(ResourceUtil.getString(R.string.same_name_replace, this.controller.context));
            this.controller.sameNameDialog.setListener(new FileReplaceChoice(this));
            return;
        }

        // From here on the file is skipped: it leaves the queue before the tip is shown, so each
        // tip listener resumes with the next file.
        this.files.remove(this.file);
        String prompt = ResourceUtil.getString(R.string.dialog_title_prompt, this.controller.context);

        // Each case shows a tip naming the file and registers a listener that calls moveFileItems
        // again on dismiss; only default ends the batch directly.
        switch (error.kind) {
            case ErrorCodeConstants.USER_CLASSIFIED_LEVEL_IS_LOWER_THAN_DOC_CLASSIFIED_EVEL:
                String tip65 = String.format(ResourceUtil.getString(R.string.move_src_file_user_classified_level_is_lower_than_doc_classified_evel, this.controller.context), this.file.docname);
                this.controller.classifiedLevelDialog.showTip(prompt, tip65);
                this.controller.classifiedLevelDialog.setListener(new FileMoveClassifiedLevelTipListener(this));
                break;
            // Reached only when policy is not 1, since under policy 1 this code takes the popup
            // branch above.
            case ErrorCodeConstants.EXIST_SAME_TYPE_NAME_FILE_BUT_NO_EDIT_PERMISSION:
                String tip40 = String.format(ResourceUtil.getString(R.string.move_src_file_exist_same_type_name_file_but_no_edit_permission, this.controller.context), this.file.docname);
                this.controller.noEditPermissionDialog.showTip(prompt, tip40);
                this.controller.noEditPermissionDialog.setListener(new FileMoveNoEditPermissionTipListener(this));
                break;
            case ErrorCodeConstants.EXIST_DIFFERENT_TYPE_AND_SAME_NAME_FILE:
                String tip41 = String.format(ResourceUtil.getString(R.string.move_src_file_exist_different_type_and_same_name_file, this.controller.context), this.file.docname);
                this.controller.typeConflictDialog.showTip(prompt, tip41);
                this.controller.typeConflictDialog.setListener(new FileMoveTypeConflictTipListener(this));
                break;
            // Both lock codes share the holder parsing and lockedDialog.
            case ErrorCodeConstants.FILE_IS_OBJECTIVE_LOCKED:
            case ErrorCodeConstants.FILE_IS_SOURCE_LOCKED:
                String lockedBy = "";
                if (error.path != null && error.path.length() > 0) {
                    // cut the lock holder out of the error detail text
                    try {
                        // The holder runs from 10 characters past the start of "locked" to one
                        // character before the second marker. For example, with "locked" at index
                        // 5 and the marker at index 40, the holder is characters 15 to 38. If the
                        // second marker is missing, end becomes -2, substring throws, and the
                        // catch leaves the holder empty.
                        int start = error.path.indexOf("locked") + 10;
                        int end = error.path.indexOf("\u9519\u8bef\u63d0\u4f9b\u8005") - 1;
                        lockedBy = error.path.substring(start, end);
                    } catch (Exception e) {
                        lockedBy = "";
                    }
                }

                String tip75 = String.format(ResourceUtil.getString(R.string.toast_same_name_file_locked, this.controller.context), this.file.docname, lockedBy);
                String tip76;

                // FILE_IS_OBJECTIVE_LOCKED uses the no-replace prefix with the same-name locked
                // text, while FILE_IS_SOURCE_LOCKED switches to the no-move prefix and the plain
                // file-locked text.
                if (error.kind == ErrorCodeConstants.FILE_IS_OBJECTIVE_LOCKED) {
                    tip76 = ResourceUtil.getString(R.string.no_replace_operation, this.controller.context);
                } else {
                    tip76 = ResourceUtil.getString(R.string.no_move_operation, this.controller.context);
                    tip75 = String.format(ResourceUtil.getString(R.string.toast_file_locked, this.controller.context), this.file.docname, lockedBy);
                }

                this.controller.lockedDialog.showTip(prompt, tip76 + tip75);
                this.controller.lockedDialog.setListener(new FileMoveLockedTipListener(this));
                break;
            case ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS:
                // The source file no longer exists on the server, so it also leaves the display
                // list, not just the queue.
                this.controller.removeItem(this.items, this.file);
                String tip06 = String.format(ResourceUtil.getString(R.string.move_src_file_object_requested_not_exists, this.controller.context), this.file.docname);
                this.controller.notExistsDialog.showTip(prompt, tip06);
                this.controller.notExistsDialog.setListener(new FileMoveNotFoundTipListener(this));
                break;
            case ErrorCodeConstants.QUOTA_IS_NOT_ENOUGH:
                // When the request carried policy 3, the quota failure uses the replace wording
                // and mergeQuotaDialog; any other policy uses the plain move wording and
                // quotaDialog.
                if (this.policy == 3) {
                    String tip01 = String.format(ResourceUtil.getString(R.string.replace_file_fail_quota_is_not_enough, this.controller.context), this.file.docname);
                    this.controller.mergeQuotaDialog.showTip(prompt, tip01);
                    this.controller.mergeQuotaDialog.setListener(new FileMoveReplaceQuotaTipListener(this));
                } else {
                    String tip02 = String.format(ResourceUtil.getString(R.string.dialog_move_file_fail_quota_is_not_enough, this.controller.context), this.file.docname);
                    this.controller.quotaDialog.showTip(prompt, tip02);
                    this.controller.quotaDialog.setListener(new FileMoveQuotaTipListener(this));
                }
                break;
            case ErrorCodeConstants.NO_PERMISSION_DO_OPERATION:
                String tip03 = String.format(ResourceUtil.getString(R.string.move_src_file_no_permission_do_operation, this.controller.context), this.file.docname);
                this.controller.noPermissionDialog.showTip(prompt, tip03);
                this.controller.noPermissionDialog.setListener(new FileMoveNoPermissionTipListener(this));
                break;
            default:
                // Unlisted errors end the batch. The error is reported through ErrorHandler only
                // while the network is available; offline, the batch ends without a message.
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
