/*
 * After the classified-level tip is dismissed, resumes the file queue with the controller's stored
 * file policy; the refused file already left the queue, so the next one is sent.
 */
package com.lanmeto.anyshare.zfive.file.logic;

import com.lanmeto.anyshare.download.batch.TipDialogHelper;

class FileMoveClassifiedLevelTipListener implements TipDialogHelper.TipDismissListener {

    final FileMoveCallback callback;

    FileMoveClassifiedLevelTipListener(FileMoveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDismiss() {
        this.callback.controller.moveFileItems(this.callback.items, this.callback.files, this.callback.controller.fileConflictPolicy, this.callback.target);
    }
}
