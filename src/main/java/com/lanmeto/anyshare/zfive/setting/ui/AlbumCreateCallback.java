/*
 * Finishes the first-backup chain started by AlbumBackupCallback, reaching the activity and the
 * backup type through that callback. When the subfolder step succeeds or is skipped, it closes the
 * loading dialog, records which folder docid to use for the user and enables backup of the type
 * through BackupImgManager. A failure disables the type instead.
 */
package com.lanmeto.anyshare.zfive.setting.ui;

import com.lanmeto.anyshare.zfive.imgbackup.logic.BackupImgManager;
import com.lanmeto.anyshare.zfive.imgbackup.logic.BackupMediaScanner;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.util.AppPreferences;

/**
 * 创建相册后回调.
 */
class AlbumCreateCallback implements BackupMediaScanner.BackupCallback {

    final AlbumBackupCallback backupCallback;

    AlbumCreateCallback(AlbumBackupCallback backupCallback) {
        this.backupCallback = backupCallback;
    }

    @Override
    public void onItemReady(Five_ANObjectItem item) {

        ((Five_BackupSetActivity) backupCallback.activity.activityContext).cancelLoadingDialog();
        BackupImgManager.getInstance().updateTaskState(0);

        // A size above -1 stores an empty docid, the same as a skip does; only a size of -1 or
        // less keeps item.docid. For example, size 0 stores "" and size -1 stores the item's
        // docid.
        if (item.size > -1L) {
            AppPreferences.setMyimgDocid(backupCallback.activity.activityContext, "", AppPreferences.getUserId(backupCallback.activity.activityContext));
            BackupImgManager.getInstance().connect(backupCallback.activity.activityContext);
            BackupImgManager.getInstance().setTypeEnabled(true, backupCallback.type);
        } else {
            AppPreferences.setMyimgDocid(backupCallback.activity.activityContext, item.docid, AppPreferences.getUserId(backupCallback.activity.activityContext));
            //备份
            BackupImgManager.getInstance().connect(backupCallback.activity.activityContext);
            BackupImgManager.getInstance().setTypeEnabled(true, backupCallback.type);
        }

    }

    @Override
    public void onSkip() {
        ((Five_BackupSetActivity) backupCallback.activity.activityContext).cancelLoadingDialog();
        AppPreferences.setMyimgDocid(backupCallback.activity.activityContext, "", AppPreferences.getUserId(backupCallback.activity.activityContext));
        BackupImgManager.getInstance().connect(backupCallback.activity.activityContext);
        BackupImgManager.getInstance().setTypeEnabled(true, backupCallback.type);
    }

    @Override
    public void onFailed() {
        backupCallback.activity.disableBackup(backupCallback.type);
    }

}
