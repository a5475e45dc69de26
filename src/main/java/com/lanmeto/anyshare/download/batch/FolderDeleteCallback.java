/*
 * Handles the lock check that comes before deleting a folder in a batch delete. An unlocked
 * folder, or a server that rejects the lock query as unsupported, goes straight to
 * deleteItemOnServer. A locked folder asks for confirmation through deleteConfirm, and
 * RecordConfirmCallback acts on the answer. Any other failure ends the remaining batch.
 */
package com.lanmeto.anyshare.download.batch;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.docapi.FileApiClient2;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;

/**
 * Callback for folder delete with record confirm.
 */
class FolderDeleteCallback implements FileApiClient2.LockedCallback {
    final DocListPresenter presenter;
    final Five_ANObjectItem item;
    /**
     * Remaining items of the delete batch, shared with RecordConfirmCallback, which removes
     * entries from it.
     */
    final java.util.ArrayList items;

    FolderDeleteCallback(DocListPresenter presenter, Five_ANObjectItem item, java.util.ArrayList items) {
        this.presenter = presenter;
        this.item = item;
        this.items = items;
    }

    @Override
    public void onSuccess(boolean locked) {
        if (locked) {
            String message = ResourceUtil.getString(R.string.message_delete_folder_locked_dialog, presenter.context);
            String content = String.format(message, item.docname);
            String title = ResourceUtil.getString(R.string.pop_title_delete_folder, presenter.context);
            presenter.deleteConfirm.showConfirm(content, title);
            presenter.deleteConfirm.setRecordListener(new RecordConfirmCallback(this));
            // The record option is hidden when the delete is a single task.
            presenter.deleteConfirm.setRecordHidden(presenter.isSingleTask);
        } else {
            presenter.deleteItemOnServer(items, item);
        }
    }

    @Override
    public void onFailure(FileInfo error) {
        if (error != null) {
            // An unsupported lock query is handled as if the folder were unlocked.
            if (error.kind == ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT) {
                presenter.deleteItemOnServer(items, item);
            } else {
                presenter.fileView.refreshList();
                // Clearing the list makes finishDeleteIfDone see zero remaining items, which ends
                // the whole batch and not only this folder.
                items.clear();
                presenter.finishDeleteIfDone(items.size());
                ToastUtils2.showToast(presenter.context, error.name);
            }
        } else {
            presenter.fileView.refreshList();
            items.clear();
            presenter.finishDeleteIfDone(items.size());
        }
    }
}
