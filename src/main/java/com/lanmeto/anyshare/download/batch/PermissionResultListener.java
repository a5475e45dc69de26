/*
 * Turns a granted runtime permission into a download batch. The items are the single item passed
 * in or, when that is null, every chosen item in presenter.currentItems. The batch is refused with
 * a toast if their combined size exceeds the free storage. Accepted items are stamped with the
 * current folder's ids, queued in presenter.pendingDownloads and the batch flags reset.
 * processDownloadQueue then starts either right away or from StorageCheckCallback, and a denied
 * permission sends the user to system settings.
 */
package com.lanmeto.anyshare.download.batch;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.util.ListUtils2;
import com.lanmeto.anyshare.zfive.util.NetworkUtils2;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.utils.PublicStaticMethod;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.util.FileCacheManager;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;

import com.hjq.permissions.OnPermissionCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Permission result callback that queues the selected items for download.
 */
class PermissionResultListener implements OnPermissionCallback {
    /**
     * Queues the chosen items for download once permission is granted. Only one batch runs at a
     * time: pendingDownloads must be empty to start a new one.
     */
    final DocListPresenter presenter;
    /**
     * When null, the multi-select choice in currentItems is used instead.
     */
    final Five_ANObjectItem item;
    /**
     * Passed on to checkPermission and processDownloadQueue.
     */
    final boolean isSingle;

    PermissionResultListener(DocListPresenter presenter, Five_ANObjectItem item, boolean isSingle) {
        this.presenter = presenter;
        this.item = item;
        this.isSingle = isSingle;
    }

    @Override
    public void onDenied(List<String> list, boolean flag) {
        PublicStaticMethod.goSystemSetting(presenter.context, false, 4);
    }

    @Override
    public void onGranted(List<String> list, boolean flag) {
        ArrayList<Five_ANObjectItem> downloadItems = new ArrayList<>();
        if (item != null) {
            downloadItems.add(item);
        } else if (!ListUtils2.isEmpty(presenter.currentItems)) {
            for (int i = 0; i < presenter.currentItems.size(); i++) {
                Five_ANObjectItem curItem = presenter.currentItems.get(i);
                if (curItem.isChooseState)
                    downloadItems.add(curItem);
            }
        }
        if (!ListUtils2.isEmpty(downloadItems)) {
            long totalSize = 0;
            // Sizes are added in order, and the loop stops at the first item that pushes the total
            // past free space. With 100 bytes free and sizes 60 and 50, the total reaches 110 on
            // the second item and the batch is refused.
            long maxSpace = FileCacheManager.getAvailableSpaceBytes();
            boolean isExceed = false;
            for (Five_ANObjectItem mItem : downloadItems) {
                totalSize = totalSize + mItem.size;
                if (totalSize > maxSpace) {
                    isExceed = true;
                    break;
                }
            }
            if (isExceed) {
                ToastUtils2.showToast(presenter.context, ResourceUtil.getString(R.string.toast_download_sdcard_not_enough, presenter.context));
                // Leaving multi-select and updating the title happen on each exit below, so the
                // selection UI is closed.
                presenter.fileView.setMultiSelectMode(false);
                presenter.updateTitle();
                return;
            }

            if (presenter.pendingDownloads.size() == 0) {
                for (Five_ANObjectItem transportItem : downloadItems) {
                    // Needs a non-null current folder. DownloadCheckCallback later uses
                    // mParentDocId to find cached tasks for the parent.
                    transportItem.mParentDocId = presenter.getCurrentItem().docid;
                    transportItem.doctype = presenter.getCurrentItem().doctype;
                    transportItem.typeName = presenter.getCurrentItem().typeName;
                    presenter.pendingDownloads.add(transportItem);
                }
                if (presenter.pendingDownloads.isEmpty() && !isSingle) {
                    ToastUtils2.showToast(presenter.context, ResourceUtil.getString(R.string.transport_file_is_exist, presenter.context));
                    presenter.fileView.setMultiSelectMode(false);
                    presenter.updateTitle();
                    return;
                }
                presenter.fileView.setMultiSelectMode(false);
                presenter.updateTitle();

                // Flags reset before the queue starts. isSingleDownload marks a one-item batch,
                // which the failure callbacks answer with a toast instead of a tip dialog.
                presenter.isSingleDownload = false;
                presenter.isBatchDownloadStarted = false;
                presenter.cancelRequested = false;
                if (presenter.pendingDownloads.size() == 1) {
                    presenter.isSingleDownload = true;
                }
                // A true result from checkPermission starts the queue at once; otherwise
                // StorageCheckCallback starts it or discards it.
                if (NetworkUtils2.checkPermission(presenter.context, new StorageCheckCallback(this), isSingle)) {
                    presenter.processDownloadQueue(isSingle);
                }
            } else {
                // A batch is already running, so the new selection is dropped and only the UI is
                // reset.
                presenter.fileView.setMultiSelectMode(false);
                presenter.updateTitle();
            }
        }
    }
}
