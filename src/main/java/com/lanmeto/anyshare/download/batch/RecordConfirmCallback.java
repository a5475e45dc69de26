/*
 * Acts on the user's answer to the locked-folder delete confirmation. Confirming deletes the
 * folder on the server; declining skips it and goes on with the remaining items.
 */
package com.lanmeto.anyshare.download.batch;

import com.lanmeto.anyshare.zfive.customview.popup.RecordConfirmController;

/**
 * Record confirm listener for folder delete.
 */
class RecordConfirmCallback implements RecordConfirmController.RecordClickListener {
    final FolderDeleteCallback outer;

    RecordConfirmCallback(FolderDeleteCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onClickByRecord(boolean confirmed) {
        if (confirmed) {
            outer.presenter.deleteItemOnServer(outer.items, outer.item);
        } else {
            // A declined folder counts as done in both counters and leaves the shared list. The
            // remaining count is then reported and deletion resumes with the other items.
            outer.presenter.successCount++;
            outer.presenter.totalCount++;
            outer.items.remove(outer.item);
            outer.presenter.finishDeleteIfDone(outer.items.size());
            outer.presenter.deleteItems(outer.items);
        }
    }
}
