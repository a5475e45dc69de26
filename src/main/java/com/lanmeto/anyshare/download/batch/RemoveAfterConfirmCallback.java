/*
 * Advances the download queue once the permission-denied tip raised by ItemDownloadCallback is
 * dismissed. It removes the item, reports the remaining count, then processes the next item.
 */
package com.lanmeto.anyshare.download.batch;

/**
 * Dismiss listener for remove-after-confirm tip dialog.
 */
class RemoveAfterConfirmCallback implements TipDialogHelper.TipDismissListener {
    final ItemDownloadCallback outer;

    RemoveAfterConfirmCallback(ItemDownloadCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onDismiss() {
        outer.parent.presenter.pendingDownloads.remove(outer.parent.item);
        outer.parent.presenter.onTaskFinished(outer.parent.presenter.pendingDownloads.size(), outer.parent.isSingle);
        outer.parent.presenter.processDownloadQueue(outer.parent.isSingle);
    }
}
