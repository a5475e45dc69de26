/*
 * Turns the scan-done message sent after media loading into upload-task building. With auto-start
 * requested and an album folder id stored, it first fetches album timestamp keys through the API
 * client and forwards them via ScanResultCallback; otherwise it builds tasks straight away.
 */
package com.lanmeto.anyshare.zfive.imgbackup.logic;

import android.os.Handler;
import android.os.Message;

import com.lanmeto.libcommon.zfive.util.AppPreferences;

import java.util.ArrayList;

class BackupHandler extends Handler {
    final BackupManager manager;
    final boolean startWhenDone;
    final String mediaType;

    BackupHandler(BackupManager manager, boolean startWhenDone, String mediaType) {
        this.manager = manager;
        this.startWhenDone = startWhenDone;
        this.mediaType = mediaType;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // 1: the media scan has finished
        if (msg.what == 1) {
            // Without a stored album id there is nothing to compare against, so the empty key list
            // below skips no scanned file.
            if (startWhenDone && AppPreferences.getMyimgDocid(manager.context, AppPreferences.getUserId(manager.context)).length() > 0) {
                manager.mediaLoader.loadAlbumTimestamps(manager.apiClient, AppPreferences.getMyimgDocid(manager.context, AppPreferences.getUserId(manager.context)), new ScanResultCallback(this));
            } else {
                manager.buildUploadTasks(new ArrayList<String>(), startWhenDone, mediaType);
            }
        }
    }
}
