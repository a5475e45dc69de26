/*
 * Registers itself for a custom broadcast action as soon as it is constructed. On each broadcast
 * it starts image and/or video backup, but only for backup types whose task exists.
 * SystemUtil.isZfiveServer decides which manager handles the work: BackupManager when it is true,
 * BackupTaskManager otherwise. Both managers get the same hasBackupTask check followed by
 * startBackup(false, type). Callers end the registration with unregister.
 */
package com.lanmeto.anyshare.imgbackup.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lanmeto.anyshare.zfive.imgbackup.logic.BackupManager;
import com.lanmeto.libcommon.utils.SystemUtil;

/**
 * 监听新增媒体广播，触发图片和视频备份
 *
 */

public class BackupCheckNewReceiver extends BroadcastReceiver {

    private Context context;
    private BackupListener listener;

    public BackupCheckNewReceiver(Context context, BackupListener listener) {
        this.context = context;
        this.listener = listener;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lanmeto.anyshare.BACKUPNEWLYADDED_ACTION");
        this.context.registerReceiver(this, intentFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The branch is decided by this.context, the one given at construction, not by the
        // broadcast's context.
        if (SystemUtil.isZfiveServer(this.context)) {
            // A missing extra defaults to true, so a broadcast carrying neither extra checks both
            // image and video.
            if(intent.getBooleanExtra("backupImageTag",true))//获取intent的标志，判断图片
            {
                if(BackupManager.getInstance().hasBackupTask("image"))//判断任务存在
                {
                    BackupManager.getInstance().startBackup(false,"image");
                }
            }

            if(intent.getBooleanExtra("backupVideoTag",true))//获取intent的标志，判断视频
            {
                if(BackupManager.getInstance().hasBackupTask("video"))//判断任务存在
                {
                    BackupManager.getInstance().startBackup(false,"video");
                }
            }
        }
        else
        {
            if(intent.getBooleanExtra("backupImageTag",true))//获取intent的标志，判断图片
            {
                if(BackupTaskManager.getInstance().hasBackupTask("image"))//判断任务存在
                {
                    BackupTaskManager.getInstance().startBackup(false,"image");
                }
            }

            if(intent.getBooleanExtra("backupVideoTag",true))//获取intent的标志，判断视频
            {
                if(BackupTaskManager.getInstance().hasBackupTask("video"))//判断任务存在
                {
                    BackupTaskManager.getInstance().startBackup(false,"video");
                }
            }

        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * call this once per instance.
     */
    public void unregister() {
        if (context != null) {
            context.unregisterReceiver(this);
        }
    }
}
