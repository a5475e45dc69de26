package com.lanmeto.anyshare.zfive.file.logic;

import com.lanmeto.anyshare.zfive.customview.popup.RecordConfirmController;

/**
 * Handles the answer to the locked-folder prompt.
 */
class LockDialogListener implements RecordConfirmController.RecordClickListener {

    final FolderLockCheckCallback callback;

    LockDialogListener(FolderLockCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClickByRecord(boolean confirmed) {
        // When confirmed is true the folder is still moved. When false it leaves the queue and the
        // next folder follows under the stored folder policy.
        if (confirmed) {
            this.callback.controller.validateDirectoryMove(this.callback.items, this.callback.dirs, this.callback.files, this.callback.policy, this.callback.target);
        } else {
            this.callback.dirs.remove(this.callback.dir);
            this.callback.controller.startDirectoryMove(this.callback.items, this.callback.dirs, this.callback.files, this.callback.controller.folderConflictPolicy, this.callback.target);
        }
    }
}
