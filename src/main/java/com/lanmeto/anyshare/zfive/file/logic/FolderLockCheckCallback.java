/*
 * Receives the lock status of the folder at the head of the folder queue and decides whether it is
 * sent. An unlocked folder goes straight to validateDirectoryMove, while a locked one first needs
 * the user's answer in the lock confirmation, which LockDialogListener handles.
 */
package com.lanmeto.anyshare.zfive.file.logic;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.util.ListUtils2;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.docapi.FileApiClient2;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;

import java.util.ArrayList;

class FolderLockCheckCallback implements FileApiClient2.LockedCallback {

    final FileMoveController controller;
    final Five_ANObjectItem dir;
    final ArrayList items;
    final ArrayList dirs;
    final ArrayList files;
    final int policy;
    final Five_ANObjectItem target;

    FolderLockCheckCallback(FileMoveController controller, Five_ANObjectItem dir, ArrayList items,
                            ArrayList dirs, ArrayList files, int policy, Five_ANObjectItem target) {
        this.controller = controller;
        this.dir = dir;
        this.items = items;
        this.dirs = dirs;
        this.files = files;
        this.policy = policy;
        this.target = target;
    }

    @Override
    public void onSuccess(boolean locked) {
        // The folder name goes into the confirmation text, and the record option is hidden when
        // only one folder was queued.
        if (locked) {
            String message = String.format(
                    ResourceUtil.getString(R.string.message_move_folder_locked_dialog, this.controller.context), this.dir.docname);
            this.controller.lockConfirmDialog.showConfirm(message, ResourceUtil.getString(R.string.pop_title_move_folder, this.controller.context));
            this.controller.lockConfirmDialog.setRecordListener(new LockDialogListener(this));
            this.controller.lockConfirmDialog.setRecordHidden(this.controller.singleFolderMoved);
        } else {
            this.controller.validateDirectoryMove(this.items, this.dirs, this.files, this.policy, this.target);
        }
    }

    @Override
    public void onFailure(FileInfo error) {
        if (error != null) {
            // A server that does not support the lock query is treated as if the folder were
            // unlocked, and the move goes on with the same policy.
            if (error.kind == ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT) {
                this.controller.validateDirectoryMove(this.items, this.dirs, this.files, this.policy, this.target);
            } else {
                // Any other failure removes this folder from the display list, ends the batch and
                // drops the pending files, then shows the server's error name as a toast.
                this.controller.view.dismissLoadingDialog();
                this.controller.removeItem(this.items, this.dir);
                this.controller.finishMove(this.items);
                ListUtils2.clear(this.files);
                ToastUtils2.showToast(this.controller.context, error.name);
            }
        } else {
            // Without error details the batch ends the same way, but with no message.
            this.controller.view.dismissLoadingDialog();
            this.controller.removeItem(this.items, this.dir);
            this.controller.finishMove(this.items);
            ListUtils2.clear(this.files);
        }
    }
}
