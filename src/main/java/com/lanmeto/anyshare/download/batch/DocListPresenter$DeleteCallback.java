/*
 * Handles the server's answer for one item of a batch delete: items is the pending list shared
 * with the rest of the batch, and item is the entry just sent. On success the item leaves the
 * pending list, and unless keepInList is set it also leaves currentItems, the document cache and
 * the cached file copy. The remaining count then goes to finishDeleteIfDone and deleteItems
 * continues with the smaller list. On failure the branch is chosen by fileInfo.kind. A single task
 * shows a toast and stops. A batch shows a tip whose dismiss listener (one of the Retry classes)
 * skips the item and resumes. Not-exists is treated like success. A timeout or any other kind
 * clears the pending list.
 */
package com.lanmeto.anyshare.download.batch;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.util.NetworkUtils2;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.docapi.FileApiClient2;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;

import java.util.ArrayList;

/**
 * 删除文件回调
 */
class DeleteCallback implements FileApiClient2.DeleteCallback {
    final DocListPresenter presenter;
    /**
     * The list is changed in place. deleteItems and the Retry listeners work on this same object,
     * so each removal here shrinks the batch that is still to run.
     */
    final ArrayList<Five_ANObjectItem> items;
    final Five_ANObjectItem item;

    DeleteCallback(DocListPresenter presenter, ArrayList<Five_ANObjectItem> items, Five_ANObjectItem item) {
        this.presenter = presenter;
        this.items = items;
        this.item = item;
    }

    @Override
    public void onSuccess(boolean keepInList) {
        // The item is removed before the count is taken, so with 3 items pending, a success
        // reports 2.
        presenter.successCount++;
        items.remove(item);
        if(!keepInList){
            // 移除列表中的数据
            presenter.currentItems.remove(item);
            presenter.docCache.delete(item);
            if (presenter.fileCache.isDocumentCached(item)) {
                presenter.fileCache.deleteDocument(item);
            }
        }
        // finishDeleteIfDone gets the count first, and then deleteItems is called with the shrunk
        // list.
        presenter.finishDeleteIfDone(items.size());
        presenter.deleteItems(items);
    }

    @Override
    public void onFailure(FileInfo fileInfo) {
        // Both counters go up on every failure before any branch. The not-exists branch adds a
        // second successCount increment.
        presenter.successCount++;
        presenter.totalCount++;
        // 失败,如果是单文件,提示失败,继续后续操作
        String dialogtitle = ResourceUtil.getString(R.string.delete_file, presenter.context);
        if (fileInfo.kind == ErrorCodeConstants.NO_PERMISSION_DO_OPERATION) {// 无删除权限
            String string = ResourceUtil.getString(R.string.dialog_delete_file_no_permission_do_operation, presenter.context);
            // An item.size of -1 selects the folder wording of the message.
            if (item.size == -1) {
                string = ResourceUtil.getString(R.string.dialog_delete_folder_no_permission_do_operation, presenter.context);
            }
            String msg = String.format(string, item.docname);
            // 如果是单个文件,弹出toast,返回成功
            if (presenter.isSingleTask) {
                ToastUtils2.showToast(presenter.context, msg);
                items.remove(item);
                presenter.finishDeleteIfDone(items.size());
                return;
            }
            // 如果是多个文件,弹出dialog,点击确定后继续操作
            presenter.deleteDeniedTip.showTip(dialogtitle, msg);

            //设置确定监听事件
            presenter.deleteDeniedTip.setListener(new RetryNoPermission(this));
        } else if (fileInfo.kind == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {// 该文件已删除
            // 直接进行后续操作
            presenter.successCount++;
            items.remove(item);
            presenter.currentItems.remove(item);
            presenter.finishDeleteIfDone(items.size());
            presenter.deleteItems(items);
        } else if (fileInfo.kind == ErrorCodeConstants.USER_CLASSIFIED_LEVEL_IS_LOWER_THAN_DOC_CLASSIFIED_EVEL) {// 删除的文件/文件夹密级大于密文目录密级
            String string = ResourceUtil.getString(R.string.dialog_delete_file_level_is_lower_than_doc_classified_evel, presenter.context);
            // This branch picks the folder wording from ismIsDirectory, not from size.
            if (item.ismIsDirectory()) {
                string = ResourceUtil.getString(R.string.dialog_delete_folder_level_is_lower_than_doc_classified_evel, presenter.context);
            }
            String msg = String.format(string, item.docname);
            if (presenter.isSingleTask) {
                ToastUtils2.showToast(presenter.context, msg);
                items.remove(item);
                presenter.finishDeleteIfDone(items.size());
                return;
            }
            // On deleteLevelTip, the dismiss listener skips this item and resumes the
            // batch.
            presenter.deleteLevelTip.showTip(dialogtitle, msg);

            //设置确定监听事件
            presenter.deleteLevelTip.setListener(new RetryLevelLower(this));
        } else if (fileInfo.kind == ErrorCodeConstants.OPEN_IN_OUT_NETWORK_EXCHANGE) {// 内外网交换有关
            String msg = ResourceUtil.getString(R.string.open_in_out_network_exchange_delete, presenter.context);
            if (presenter.isSingleTask) {
                ToastUtils2.showToast(presenter.context, msg);
                items.remove(item);
                presenter.finishDeleteIfDone(items.size());
                return;
            }
            // On deleteBlockedTip, dismissing the tip skips this item and resumes the batch.
            presenter.deleteBlockedTip.showTip(dialogtitle, msg);

            //设置确定监听事件
            presenter.deleteBlockedTip.setListener(new RetryNetworkExchange(this));
        } else if (fileInfo.kind == ErrorCodeConstants.FILE_IS_LOCKED) { //文件被锁定
            //拼接原因
            String reason = "";
            if (null != fileInfo.path && fileInfo.path.length() > 0) {
                try {
                    // Takes the text between a fixed offset past "locked" and the character before
                    // the second marker. If a marker is missing or the indices fall out of range,
                    // substring throws and reason stays empty.
                    reason = fileInfo.path.substring(fileInfo.path.indexOf("locked") + 10, fileInfo.path.indexOf("错误提供者") - 1);
                } catch (Exception e) {
                    // 无法解析原因时留空
                    reason = "";
                }
            }
            String msg = String.format(ResourceUtil.getString(R.string.toast_file_locked, presenter.context), item.docname, reason);
            // The no_delete_operation text is put in front of the locked message.
            msg = ResourceUtil.getString(R.string.no_delete_operation, presenter.context) + msg;
            if (presenter.isSingleTask) {
                ToastUtils2.showToast(presenter.context, msg);
                items.remove(item);
                presenter.finishDeleteIfDone(items.size());
                return;
            }
            // The locked case reuses deleteBlockedTip, with its own dismiss listener.
            presenter.deleteBlockedTip.showTip(dialogtitle, msg);

            //设置确定监听事件
            presenter.deleteBlockedTip.setListener(new RetryLocked(this));

        } else if (fileInfo != null && fileInfo.kind == -10000) {// 超时,联网
            // In both network branches the pending list is cleared, so no further items are
            // deleted. Only when the network is available is the timeout toast shown.
            if (NetworkUtils2.isNetworkAvailable(presenter.context)) {
                dialogtitle = ResourceUtil.getString(R.string.dialog_delete_file_fail, presenter.context);
                ToastUtils2.showToastSafely(presenter.context, R.string.login_config_server_timeout);
                items.clear();
                presenter.finishDeleteIfDone(items.size());
            } else {
                items.clear();
                presenter.finishDeleteIfDone(items.size());
            }
        } else {
            // Any other failure kind drops all remaining items, and finishDeleteIfDone receives 0.
            items.clear();
            presenter.finishDeleteIfDone(items.size());
        }
    }
}
