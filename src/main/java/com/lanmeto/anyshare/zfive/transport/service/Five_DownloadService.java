/*
 * Exposes a DownloadManager2 through a bound Android service. Clients bind, take this instance
 * from LocalBinder.getService, and call its public methods, each of which forwards to one manager
 * method. The manager is the only shared state. getService, findTask, checkTask, listPaths and
 * loadTasks create it when it is absent; containsItem, updateItem and setTaskPaused skip the call
 * when it is null; the rest use it directly, so getService must run before them. onDestroy
 * releases the manager and clears it.
 */
package com.lanmeto.anyshare.zfive.transport.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.lanmeto.anyshare.zfive.transport.bean.Five_DownloadTaskData;
import com.lanmeto.anyshare.zfive.transport.logic.DownloadManager2;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;

import java.util.ArrayList;

public class Five_DownloadService extends Service {

    /**
     * Created lazily, never in onCreate, and set back to null in onDestroy, so a method without
     * its own check only works between getService and onDestroy.
     */
    private DownloadManager2 logic;

    /**
     * One binder per service instance, so every bind hands out the same LocalBinder and therefore
     * the same service object.
     */
    private Binder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        /**
         * The first call builds the DownloadManager2; a repeat call keeps the one already held.
         */
        public Five_DownloadService getService() {
            if (null == logic) {
                logic = new DownloadManager2(Five_DownloadService.this);
            }
            return Five_DownloadService.this;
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
        // Release runs only on a manager that exists; nulling afterwards makes a later getService
        // build a fresh one instead of reusing a released one.
        if (null != logic) {
            logic.release();
        }
        logic = null;
        super.onDestroy();
    }

    /**
     * Forwards writeCache unchanged to the manager, which decides what caching means.
     */
    public void startTask(Five_DownloadTaskData task, boolean writeCache) {
        logic.startTask(task, writeCache);
    }

    public ArrayList<Five_DownloadTaskData> getTasks() {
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

    public void removeTask(Five_DownloadTaskData task) {
        logic.pauseTask(task);
    }

    public void removeAll() {
        logic.startDownloadsWithPermission();
    }

    //查询任务是否存在
    public boolean containsItem(Five_ANObjectItem item) {
        Five_ANObjectItem found = null;
        // A null item or a missing manager both give false without touching the manager; otherwise
        // the result mirrors hasOfflineFile, for example true when the manager reports the file.
        if(null != item && null != logic) {
            found = logic.hasOfflineFile(item) ? item : null;
        }
        return null != found ? true : false;
    }

    /**
     * Builds the manager on demand, so lookups work even if getService was never called; the
     * returned item comes straight from findOfflineItem.
     */
    public Five_ANObjectItem findTask(Five_ANObjectItem item) {
        if (null == logic) {
            logic = new DownloadManager2(Five_DownloadService.this);
        }
        return logic.findOfflineItem(item);
    }

    /**
     * Same lazy creation; the answer is whatever hasResumableTask reports for the extension-less
     * path.
     */
    public boolean checkTask(String pathNoExt) {
        if (null == logic) {
            logic = new DownloadManager2(Five_DownloadService.this);
        }
        return logic.hasResumableTask(pathNoExt);
    }

    public ArrayList<String> listPaths(String keyWord) {
        if (null == logic) {
            logic = new DownloadManager2(Five_DownloadService.this);
        }
        return logic.getTaskIdsFor(keyWord);
    }

    /**
     * One of the entry points that may create the manager, followed by its clearAll call.
     */
    public void loadTasks() {
        if (null == logic) {
            logic = new DownloadManager2(Five_DownloadService.this);
        }
        logic.clearAll();
    }

    public boolean isItemDone(Five_ANObjectItem item) {
        return logic.isCached(item);
    }

    public void cancelItem(Five_ANObjectItem item) {
        logic.renameRecentItem(item);
    }

    public void addItem(Five_ANObjectItem item) {
        logic.removeLocalFile(item);
    }

    public Five_ANObjectItem queryItem(Five_ANObjectItem item) {
        return logic.findCachedItem(item);
    }

    public void updateItem(Five_ANObjectItem item) {
        // Silently does nothing when the service has already been destroyed or never bound.
        if(null != logic) {
            logic.deleteRecentItem(item);
        }

    }

    public void retryItem(Five_ANObjectItem item) {
        logic.renameTask(item);
    }

    public void updateTask(Five_DownloadTaskData task) {
        logic.removeTask(task);
    }

    public void setTaskPaused(Five_DownloadTaskData task, boolean paused) {
        // Skips the call when no manager exists; the paused flag is passed through to restartTask.
        if(null != logic) {
            logic.restartTask(task, paused);
        }
    }

    public void addItems(ArrayList<Five_ANObjectItem> items) {
        logic.deleteRecentItems(items);
    }

    public void setSavePath(String nameNoExt, String savepath) {
        logic.updateTaskWatermark(nameNoExt, savepath);
    }

    public void replaceTasks(ArrayList<Five_DownloadTaskData> list) {
        logic.removeTasks(list);
    }

    public void enqueueByPath(String nameNoExt, String savepath) {
        logic.updateWatermark(nameNoExt, savepath);
    }

}
