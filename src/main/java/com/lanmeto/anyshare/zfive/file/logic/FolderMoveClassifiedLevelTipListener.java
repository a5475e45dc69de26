/*
 * After the classified-level tip closes, resumes the folder queue through startDirectoryMove with
 * the stored folder policy, so the next folder is lock-checked before it is sent.
 */
package com.lanmeto.anyshare.zfive.file.logic;

import com.lanmeto.anyshare.download.batch.TipDialogHelper;

class FolderMoveClassifiedLevelTipListener implements TipDialogHelper.TipDismissListener {

    final FolderMoveCallback callback;

    FolderMoveClassifiedLevelTipListener(FolderMoveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDismiss() {
        this.callback.controller.startDirectoryMove(this.callback.items, this.callback.dirs, this.callback.files, this.callback.controller.folderConflictPolicy, this.callback.target);
    }
}
