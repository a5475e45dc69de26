/*
 * Exposes a FiveUploadManager through a bound Android service, in the same shape as the download
 * service. A client binds, calls LocalBinder.getService to obtain this instance, and then calls
 * methods that each forward to one manager call. The manager field is the only state. It is built
 * lazily by getService or loadTasks and released in onDestroy.
 */
package com.lanmeto.anyshare.zfive.transport.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.lanmeto.anyshare.zfive.transport.bean.Five_UploadTaskData;
import com.lanmeto.anyshare.zfive.transport.logic.FiveUploadManager;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;

import java.util.ArrayList;

public class Five_UploadService extends Service {

    /**
     * Null until getService or loadTasks creates it; all forwarding methods except loadTasks
     * dereference it without a check.
     */
    private FiveUploadManager logic;

    /**
     * A single binder instance, so every bind returns the same service.
     */
    private LocalBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        /**
         * Creates a FiveUploadManager if none exists yet; later calls reuse the current manager.
         */
        public Five_UploadService getService() {
            // Keeps an existing manager, so rebinding does not discard tasks the manager already
            // holds.
            if (null == logic) {
                logic = new FiveUploadManager(Five_UploadService.this);
            }
            return Five_UploadService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // After release, logic stays null. Only getService or loadTasks creates it again; every
        // other method expects a manager.
        if (null != logic) {
            logic.release();
        }
        logic = null;
        super.onDestroy();
    }

    /**
     * No extra handling: the start mode returned is the one from the base Service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    public void addTask(Five_UploadTaskData task) {
        logic.addTask(task);
    }

    public void removeTask(Five_UploadTaskData task) {
        logic.removeTask(task);
    }

    public void pauseTask(Five_UploadTaskData task) {
        logic.pauseTask(task);
    }

    public void resumeTask(Five_UploadTaskData task) {
        logic.resumeTask(task);
    }

    public ArrayList<Five_UploadTaskData> getTasks() {
        return logic.getTasks();
    }

    public ArrayList<Five_ANObjectItem> getItems() {
        return logic.getRecentItems();
    }

    public void pauseAll() {
        logic.pauseAll();
    }

    public void resumeAll() {
        logic.clearRecentItems();
    }

    public void removeAll() {
        logic.startAll();
    }

    public void replaceTasks(ArrayList<Five_UploadTaskData> taskList) {
        logic.removeTasks(taskList);
    }

    /**
     * The boolean comes straight from the manager's updateTaskKey for the given cloud and parent
     * values.
     */
    public boolean isTaskExist(String cloud, String parent) {
        return logic.updateTaskKey(cloud, parent);
    }

    /**
     * Safe to call before getService, because it creates the manager itself before calling
     * clearAll.
     */
    public void loadTasks() {
        if (null == logic) {
            logic = new FiveUploadManager(Five_UploadService.this);
        }
        logic.clearAll();
    }

    public void removeRecentItems(ArrayList<Five_ANObjectItem> items) {
        logic.removeRecentItems(items);
    }

    public void addPath(String path) {
        logic.removeRecentItem(path);
    }

    public void addItem(Five_ANObjectItem item) {
        logic.updateRecentItem(item);
    }
}
