/*
 * After the type-conflict tip is dismissed, resumes moveFileItems with the controller's file
 * policy; the file whose name clashed with another type was already skipped.
 */
package com.lanmeto.anyshare.zfive.file.logic;

import com.lanmeto.anyshare.download.batch.TipDialogHelper;

class FileMoveTypeConflictTipListener implements TipDialogHelper.TipDismissListener {

    final FileMoveCallback callback;

    FileMoveTypeConflictTipListener(FileMoveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDismiss() {
        this.callback.controller.moveFileItems(this.callback.items, this.callback.files, this.callback.controller.fileConflictPolicy, this.callback.target);
    }
}
