/*
 * Resolves the storage permission check that PermissionResultListener defers. Granting starts the
 * queued batch; denial empties pendingDownloads so a later batch can be queued.
 */
package com.lanmeto.anyshare.download.batch;

import com.lanmeto.anyshare.zfive.util.NetworkUtils2;

/**
 * Permission callback for storage check.
 */
class StorageCheckCallback implements NetworkUtils2.PermissionCallback {
    final PermissionResultListener outer;

    StorageCheckCallback(PermissionResultListener outer) {
        this.outer = outer;
    }

    @Override
    public void onGranted() {
        outer.presenter.processDownloadQueue(outer.isSingle);
    }

    @Override
    public void onDenied() {
        outer.presenter.pendingDownloads.clear();
    }
}
