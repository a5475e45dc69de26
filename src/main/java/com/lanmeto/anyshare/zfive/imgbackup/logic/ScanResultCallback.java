/*
 * Forwards the album keys fetched for a BackupHandler to buildUploadTasks, with that handler's
 * auto-start flag and media type.
 */
package com.lanmeto.anyshare.zfive.imgbackup.logic;

import java.util.ArrayList;

class ScanResultCallback implements BackupMediaScanner.AlbumTimestampCallback {
    final BackupHandler handler;

    ScanResultCallback(BackupHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onTimestamps(ArrayList<String> keys) {
        handler.manager.buildUploadTasks(keys, handler.startWhenDone, handler.mediaType);
    }
}
