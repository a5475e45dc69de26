/*
 * Continues the first-backup setup once the user's root folder is ready. It stores that folder's
 * docid for the current user, then asks the scanner to make a fixed-name subfolder under the user
 * name and hands control to AlbumCreateCallback. A failure turns the backup type off, while a skip
 * takes no action, so the chain stops there.
 */
package com.lanmeto.anyshare.zfive.setting.ui;

import com.lanmeto.anyshare.zfive.imgbackup.logic.BackupMediaScanner;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.util.AppPreferences;

/**
 * 用户文件夹就绪后回调,保存父文件夹的docid并创建相册.
 */
class AlbumBackupCallback implements BackupMediaScanner.BackupCallback {

    final Five_BackupSetActivity activity;
    final String type;

    AlbumBackupCallback(Five_BackupSetActivity activity, String type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void onItemReady(Five_ANObjectItem parent) {
        AppPreferences.setUserdocDocid(activity.activityContext, parent.docid, AppPreferences.getUserId(activity.activityContext));

        activity.albumSyncer.ensureBackupFolder(activity.cloudSession, activity.userName + "/\u6211\u7684\u76f8\u518c", false, true, new AlbumCreateCallback(this));
    }

    @Override
    public void onSkip() {
    }

    @Override
    public void onFailed() {
        activity.disableBackup(type);
    }
}
