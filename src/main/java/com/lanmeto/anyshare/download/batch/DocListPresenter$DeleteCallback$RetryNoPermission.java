/*
 * Dismiss listener that deleteDeniedTip gets after a no-permission failure. It removes the item
 * from the pending list, reports the remaining count to finishDeleteIfDone, then resumes
 * deleteItems.
 */
package com.lanmeto.anyshare.download.batch;

// 提示关闭后跳过该文件,继续删除剩余文件
class RetryNoPermission implements TipDialogHelper.TipDismissListener {

    private final DeleteCallback callback;

    RetryNoPermission(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDismiss() {
        callback.items.remove(callback.item);
        callback.presenter.finishDeleteIfDone(callback.items.size());
        callback.presenter.deleteItems(callback.items);
    }
}
