/*
 * Once the missing-source tip closes, resumes moveFileItems with the stored file policy; the
 * missing file already left both the queue and the display list.
 */
package com.lanmeto.anyshare.zfive.file.logic;

import com.lanmeto.anyshare.download.batch.TipDialogHelper;

class FileMoveNotFoundTipListener implements TipDialogHelper.TipDismissListener {

    final FileMoveCallback callback;

    FileMoveNotFoundTipListener(FileMoveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDismiss() {
        this.callback.controller.moveFileItems(this.callback.items, this.callback.files, this.callback.controller.fileConflictPolicy, this.callback.target);
    }
}
