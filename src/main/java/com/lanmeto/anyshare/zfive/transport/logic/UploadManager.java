/*
 * Singleton that binds to Five_UploadService and forwards upload operations to it. bind makes a
 * single binding with the application context, and the service field and bound flag are set only
 * in UploadServiceConnection.onServiceConnected. getUploadTasks, getUploadItems and start check
 * bound, returning an empty list or doing nothing until then. The other forwarding methods call
 * the service directly and need the connection to have completed.
 */
package com.lanmeto.anyshare.zfive.transport.logic;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lanmeto.anyshare.zfive.transport.bean.Five_UploadTaskData;
import com.lanmeto.anyshare.zfive.transport.service.Five_UploadService;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;

import java.util.ArrayList;

public class UploadManager {
    private static UploadManager sInstance = new UploadManager();
    private Context context;
    private Five_UploadService service;
    /**
     * Set true only in onServiceConnected and false on disconnect or unbind; the service field is
     * not cleared with it.
     */
    private boolean bound = false;
    private UploadServiceConnection connection;

    /**
     * This public constructor creates an instance separate from sInstance; bind replaces the
     * context it stores.
     */
    public UploadManager(Context context) {
        this.context = context;
    }

    private UploadManager() {

    }

    public static UploadManager getInstance() {
        return sInstance;
    }

    public ArrayList<Five_UploadTaskData> getUploadTasks() {
        if (bound) {
            return service.getTasks();
        } else {
            return new ArrayList<>();
        }
    }

    public ArrayList<Five_ANObjectItem> getUploadItems() {
        if (bound) {
            return service.getItems();
        } else {
            return new ArrayList<>();
        }
    }

    public void addTask(Five_UploadTaskData item) {
        service.addTask(item);
    }

    //重新开始所有任务
    public void resumeAll() {
        service.resumeAll();
    }

    //停止所有任务
    public void stopAll() {
        service.removeAll();
    }

    /**
     * Uses the context from bind or the constructor. This needs a binding made by bind, whether or
     * not the connection callback has run yet.
     */
    public void unbind() {
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
            bound = false;
        }
    }

    public void pauseAll() {
        service.pauseAll();
    }

    public void bind(Context context) {
        // The connection guard means repeated bind calls create only one binding.
        if (connection == null) {
            this.context = context.getApplicationContext();
            connection = new UploadServiceConnection();
            Intent intent = new Intent(this.context, Five_UploadService.class);
            this.context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    public void retryTask(Five_UploadTaskData item) {
        service.pauseTask(item);
    }

    public void removeTask(Five_UploadTaskData item) {
        service.resumeTask(item);
    }

    public void uploadItems(ArrayList<Five_ANObjectItem> items) {
        service.removeRecentItems(items);
    }

    public boolean hasUpload(String fileName, String desName) {
        // The service answers whether a task already exists for this file name and destination
        // name.
        return service.isTaskExist(fileName, desName);
    }

    public void cancelTask(Five_UploadTaskData task) {
        service.removeTask(task);
    }

    public void removeTaskById(String id) {
        service.addPath(id);
    }

    public void addTasks(ArrayList<Five_UploadTaskData> taskList) {
        service.replaceTasks(taskList);
    }

    public void uploadItem(Five_ANObjectItem item) {
        service.addItem(item);
    }

    /**
     * Calling start before the connection callback has run is a silent no-op.
     */
    public void start() {
        if (bound) {
            service.loadTasks();
        }
    }

    public class UploadServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bound = true;
            // The cast requires the in-process LocalBinder returned by Five_UploadService.
            UploadManager.this.service = ((Five_UploadService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; the list getters then return empty lists even though
            // service still holds the old reference.
            bound = false;
        }
    }
}
