/*
 * Advances the download queue once DownloadCheckCallback's no-permission tip is dismissed. The
 * item is removed, the remaining count reported, and the next item processed.
 */
package com.lanmeto.anyshare.download.batch;

/**
 * Dismiss listener for remove-item-deny tip dialog.
 */
class RemoveItemDenyCallback implements TipDialogHelper.TipDismissListener {
    final DownloadCheckCallback parent;

    RemoveItemDenyCallback(DownloadCheckCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onDismiss() {
        parent.presenter.pendingDownloads.remove(parent.item);
        parent.presenter.onTaskFinished(parent.presenter.pendingDownloads.size(), parent.isSingle);
        parent.presenter.processDownloadQueue(parent.isSingle);
    }
}
