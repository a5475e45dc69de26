/*
 * Holds one process-wide binding to the backup service and forwards backup settings, task queries
 * and commands to it. connect starts an asynchronous bind; the connection callback later sets
 * bound and stores the service, and disconnect undoes the bind. Until the callback arrives, or
 * after the service disconnects, each forwarding method skips the service and returns a fixed
 * default instead, so callers see no active backup, no tasks and Wi-Fi-only.
 */
package com.lanmeto.anyshare.zfive.imgbackup.logic;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lanmeto.anyshare.zfive.imgbackup.service.Five_BackupImgService;
import com.lanmeto.anyshare.zfive.transport.bean.Five_UploadTaskData;

import java.util.ArrayList;

/**
 * 图片备份
 */
public class BackupImgManager {
    private static BackupImgManager instance = new BackupImgManager();
    private BackupServiceConnection connection;
    private Five_BackupImgService service;
    private boolean bound = false;
    private Context context;

    /**
     * Runs when the bind completes. The cast to the service's LocalBinder works only for a bind
     * inside this process, and bound becomes true only here, not in connect.
     */
    public class BackupServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            bound = true;
            Five_BackupImgService.LocalBinder binder = (Five_BackupImgService.LocalBinder) iBinder;
            service = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bound = false;
            service = null;
        }

    }

    /**
     * Singleton pattern
     */
    private BackupImgManager() {
    }

    public static BackupImgManager getInstance() {
        return instance;
    }

    /**
     * 是否处于备份状态
     */
    public boolean isBackupActive() {
        if (!bound) {
            return false;
        }

        // Active means either the "image" or the "video" type is enabled in the service; for
        // example, image off and video on gives true.
        return service.isBackupEnabled("image")
                || service.isBackupEnabled("video");
    }

    /**
     * 返回备份任务
     */
    public ArrayList<Five_UploadTaskData> getUploadTasks() {
        if (!bound) {
            return new ArrayList<>();
        }

        return service.getUploadTasks();
    }

    /**
     * 是否仅在 Wi-Fi 下备份
     */
    public boolean isWifiOnly() {
        // With no service the answer is true, so an unbound caller is treated as Wi-Fi-only.
        if (!bound) {
            return true;
        }

        return service.isWifiOnly();
    }

    public void ensureSettings() {
        if (!bound) {
            return;
        }

        service.ensureSettings();
    }

    public void disconnect() {
        if (!bound) {
            return;
        }

        // Unbinding needs the same connection object that connect passed to bindService; clearing
        // it afterwards lets a later connect bind again.
        context.unbindService(connection);
        bound = false;
        connection = null;
    }

    public void reloadTaskList() {
        if (!bound) {
            return;
        }

        service.reloadTaskList();
    }

    public void connect(Context context) {
        // A non-null connection means a bind is already pending or done, so a second call before
        // the callback arrives does not bind twice.
        if (bound || connection != null) {
            return;
        }

        // The application context is kept so the binding is tied to the application rather than to
        // whatever component passed its own context in.
        this.context = context.getApplicationContext();
        connection = new BackupServiceConnection();
        Intent intent = new Intent(this.context, Five_BackupImgService.class);
        this.context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public void storeTypeEnabled(boolean enable, String type) {
        if (!bound) {
            return;
        }

        service.storeBackupEnabled(enable, type);
    }

    /**
     * 设置仅在 Wi-Fi 下备份
     */
    public void setWifiOnly(boolean wifiOnly) {
        if (!bound) {
            return;
        }

        service.setWifiOnly(wifiOnly);
    }

    public void setTypeEnabled(boolean enable, String type) {
        if (!bound) {
            return;
        }

        service.setBackupEnabled(enable, type);
    }

    public void startBackup(boolean withQuery) {
        if (!bound) {
            return;
        }

        service.startBackup(withQuery);
    }

    /**
     * 设置当前备份任务的状态
     */
    public void updateTaskState(int state) {
        if (!bound) {
            return;
        }

        service.updateTaskState(state);
    }


    public boolean isTypeBackingUp(String type) {
        if (!bound) {
            return false;
        }

        return service.isBackupEnabled(type);
    }

    public void clearTasks() {
        if (!bound) {
            return;
        }

        service.cancelAll();
    }

}
