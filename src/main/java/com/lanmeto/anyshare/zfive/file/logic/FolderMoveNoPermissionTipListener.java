/*
 * Once the no-permission tip is dismissed, continues startDirectoryMove with the stored folder
 * policy; the refused folder already left the queue, so the next folder is lock-checked.
 */
package com.lanmeto.anyshare.zfive.file.logic;

import com.lanmeto.anyshare.download.batch.TipDialogHelper;

class FolderMoveNoPermissionTipListener implements TipDialogHelper.TipDismissListener {

    final FolderMoveCallback callback;

    FolderMoveNoPermissionTipListener(FolderMoveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDismiss() {
        this.callback.controller.startDirectoryMove(this.callback.items, this.callback.dirs, this.callback.files, this.callback.controller.folderConflictPolicy, this.callback.target);
    }
}
