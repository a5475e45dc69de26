/*
 * Exposes image and video backup to components that bind to it in the same process: onBind hands
 * out a LocalBinder whose getService returns this service, and each public method then forwards to
 * the BackupManager created in onCreate. The manager lives from onCreate to onDestroy, so bound
 * callers must not call in after onDestroy, when the field is null. The service also listens on
 * the default EventBus and, on a TripleFlag event, switches off image or video backup through the
 * BackupImgManager singleton rather than through its own manager.
 */
package com.lanmeto.anyshare.zfive.imgbackup.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.lanmeto.anyshare.zfive.imgbackup.logic.BackupImgManager;
import com.lanmeto.anyshare.zfive.imgbackup.logic.BackupManager;
import com.lanmeto.anyshare.zfive.transport.bean.Five_UploadTaskData;
import com.lanmeto.libcommon.result.Results.TripleFlag;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Five_BackupImgService extends Service
{
    /**
     * Created in onCreate and set to null in onDestroy; every forwarding method below dereferences
     * it without a check.
     */
    private BackupManager imgBackupLogic;
    private LocalBinder binder = new LocalBinder();

    /**
     * Turning a type on loads its media groups; turning it off only rebuilds the task list.
     */
    public void setBackupEnabled(boolean isEnable, String mediaType){
        // The type's switch is kept first: the task store lists only the tasks of switched-on types.
        imgBackupLogic.setBackupEnabled(isEnable, mediaType);
        if (isEnable) {
            imgBackupLogic.loadMediaGroups(isEnable, mediaType);
        } else {
            imgBackupLogic.reloadTaskList();
        }
    }

    public ArrayList<Five_UploadTaskData> getUploadTasks()
    {
        return imgBackupLogic.getTaskList();
    }

    public boolean isWifiOnly()
    {
        return imgBackupLogic.isWifiOnly();
    }

    public void ensureSettings()
    {
        imgBackupLogic.ensureSettings();
    }

    public void reloadTaskList()
    {
        imgBackupLogic.reloadTaskList();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    /**
     * logic服务代理接口
     */
    public class LocalBinder extends Binder
    {
        /**
         * Returns the enclosing service instance itself, which a client can only use when it is
         * bound from the same process.
         */
        public Five_BackupImgService getService()
        {
            return Five_BackupImgService.this;
        }
    }

    @Override
    public void onCreate() {
        // The check keeps a repeated onCreate from registering twice, which EventBus rejects with
        // an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        imgBackupLogic = new BackupManager(this);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        imgBackupLogic.destroy();
        imgBackupLogic = null;
        super.onDestroy();
    }

    /**
     * Runs on the main thread. The first flag gates the whole event; the second and third each
     * switch off image or video backup, but only when that type is currently backing up, so an
     * idle type keeps its setting.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TripleFlag bus) {
        if(!bus.first){
            return;
        }
        if(bus.second && BackupImgManager.getInstance().isTypeBackingUp("image")){
            BackupImgManager.getInstance().setTypeEnabled(false, "image");
        }
        if(bus.third && BackupImgManager.getInstance().isTypeBackingUp("video")){
            BackupImgManager.getInstance().setTypeEnabled(false, "video");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Keeps the platform's default restart behaviour for a started service.
        return super.onStartCommand(intent, flags, startId);
    }

    public void startBackup(boolean withQuery){
        imgBackupLogic.startBackup(withQuery);
    }

    /**
     * Unlike setBackupEnabled, only records the switch and neither loads media groups nor reloads
     * the task list.
     */
    public void storeBackupEnabled(boolean enabled, String type){
        imgBackupLogic.setBackupEnabled(enabled, type);
    }

    public void updateTaskState(int state){
        imgBackupLogic.updateTaskState(state);
    }

    public void setWifiOnly(boolean isWifi){
        imgBackupLogic.setWifiOnly(isWifi);
    }

    public boolean isBackupEnabled(String type){
        return imgBackupLogic.isBackupEnabled(type);
    }

    public void cancelAll(){
        imgBackupLogic.clearTasks();
    }
}
