/*
 * Finishes a queued item after its download permission check. On success the item is removed from
 * presenter.pendingDownloads and started through DownloadManager. The transport-dot event is
 * posted at most once per batch, and then the queue moves on. A denial shows a toast for a
 * one-item batch, or a tip dialog whose RemoveAfterConfirmCallback advances the queue. Errors show
 * a toast and advance the queue, and all state is reached through the parent
 * DownloadCheckCallback.
 */
package com.lanmeto.anyshare.download.batch;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.global.TaskEvents;
import com.lanmeto.anyshare.zfive.transport.logic.DownloadManager;
import com.lanmeto.anyshare.zfive.util.ListUtils2;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.docapi.FileApiClient2;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Callback for the download permission check of a single item.
 */
class ItemDownloadCallback implements FileApiClient2.PermissionCallback {
    /**
     * Supplies the presenter, the item and isSingle.
     */
    final DownloadCheckCallback parent;

    ItemDownloadCallback(DownloadCheckCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onDenied() {
        // With a cancel pending, the queue is emptied instead of this item being reported.
        if (parent.presenter.cancelRequested) {
            if (!ListUtils2.isEmpty(parent.presenter.pendingDownloads)) {
                ListUtils2.clear(parent.presenter.pendingDownloads);
            }
        } else {
            parent.presenter.successCount++;
            parent.presenter.totalCount++;
            String positive = ResourceUtil.getString(R.string.dialog_title_prompt, parent.presenter.context);
            String info = String.format(ResourceUtil.getString(R.string.dialog_download_no_permission_do_operation, parent.presenter.context), parent.item.docname);
            // A one-item batch gets a toast, with no processDownloadQueue call.
            if (parent.presenter.isSingleDownload) {
                ToastUtils2.showToast(parent.presenter.context, info);
                parent.presenter.pendingDownloads.remove(parent.item);
                parent.presenter.onTaskFinished(parent.presenter.pendingDownloads.size(), parent.isSingle);
            } else {
                parent.presenter.downloadDeniedTip.showTip(positive, info);
                parent.presenter.downloadDeniedTip.setListener(new RemoveAfterConfirmCallback(this));
            }
        }
    }

    @Override
    public void onSuccess() {
        if (parent.presenter.cancelRequested) {
            if (!ListUtils2.isEmpty(parent.presenter.pendingDownloads)) {
                ListUtils2.clear(parent.presenter.pendingDownloads);
            }
        } else {
            // The item leaves the queue before its download starts, so the size passed to
            // onTaskFinished below already excludes it.
            parent.presenter.pendingDownloads.remove(parent.item);
            // successCount goes up here but totalCount does not, unlike the failure paths.
            parent.presenter.successCount++;
            Five_ANObjectItem objectItem2 = parent.item;
            DownloadManager.getInstance().downloadItem(objectItem2, parent.isSingle);
            // SHOW_TRANSPORT_DOT is posted once per batch. PermissionResultListener resets
            // isBatchDownloadStarted when a batch starts.
            if (!parent.presenter.isBatchDownloadStarted) {
                parent.presenter.isBatchDownloadStarted = true;
                EventBus.getDefault().post(new TaskEvents.TaskStateEvent(TaskEvents.TaskStateEvent.SHOW_TRANSPORT_DOT));
            }
            parent.presenter.onTaskFinished(parent.presenter.pendingDownloads.size(), parent.isSingle);
            parent.presenter.processDownloadQueue(parent.isSingle);
        }
    }

    @Override
    public void onError(FileInfo errorInfo) {
        // Kind -1001 maps to the network-failure message, -10000 to the server-timeout message,
        // and any other kind to the server's error name. The counters are left unchanged.
        if (errorInfo.kind == -1001) {
            ToastUtils2.showToastSafely(parent.presenter.context, R.string.network_connect_failure);
        } else if (errorInfo.kind == -10000) {
            ToastUtils2.showToastSafely(parent.presenter.context, R.string.login_config_server_timeout);
        } else {
            ToastUtils2.showToast(parent.presenter.context, errorInfo.name);
        }
        // The failed item is dropped and the queue moves on whatever cancelRequested holds.
        parent.presenter.pendingDownloads.remove(parent.item);
        parent.presenter.onTaskFinished(parent.presenter.pendingDownloads.size(), parent.isSingle);
        parent.presenter.processDownloadQueue(parent.isSingle);
    }
}
