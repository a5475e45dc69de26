/*
 * Bound Android service that exposes one DownloadManager to its clients. onBind returns a binder
 * whose getService builds the manager the first time it is asked, and the service's public methods
 * then pass task, URL and item calls on to that manager. Some methods quietly do nothing while the
 * manager is null, a few build it themselves, and the rest call it directly, so those last ones
 * rely on getService (or one of the building methods) having run first. onDestroy releases the
 * manager and clears the field.
 */
package com.lanmeto.anyshare.transport.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.lanmeto.anyshare.transport.bean.DownloadTaskData;
import com.lanmeto.anyshare.transport.logic.DownloadManager;
import com.example.asacpubliclibrary.bean.ANObjectItem;

import java.io.File;
import java.util.ArrayList;

public class DownloadService extends Service {
	private DownloadManager downloadManager;
	/**
	 * Created once per service instance and returned from every onBind, so all clients share the
	 * same DownloadManager through it.
	 */
	private Binder binder = new DownloadBinder();

	public class DownloadBinder extends Binder {
		public DownloadService getService() {
			// The first getService call builds the DownloadManager; a repeat bind keeps the one
			// already held.
			if (downloadManager == null) {
				downloadManager = new DownloadManager(DownloadService.this);
			}
			return DownloadService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// Releases the manager before nulling the field, so guarded calls that arrive later see
		// null and do nothing.
		downloadManager.release();
		downloadManager = null;
		super.onDestroy();
	}

	/**
	 * Null-guarded: before getService has built the manager this call does nothing and reports
	 * nothing.
	 */
	public void startTask(DownloadTaskData task, boolean needFrontTask) {
		if (downloadManager != null) {
			downloadManager.startTask(task, needFrontTask);
		}
	}

	public void addTask(DownloadTaskData task) {
		downloadManager.addTask(task);
	}

	public void resumeAll() {
		downloadManager.resumeAll();
	}

	public void stopTask(DownloadTaskData task, boolean notifyUI) {
		if (downloadManager != null) {
			downloadManager.stopTask(task, notifyUI);
		}
	}

	public void pauseAll() {
		downloadManager.pauseAll();
	}

	public void addUrlTask(String url, String fileId) {
		downloadManager.addUrlTask(url, fileId);
	}

	public void removeUrlTask(String url, String fileId) {
		downloadManager.removeUrlTask(url, fileId);
	}

	public void removeTask(DownloadTaskData task) {
		downloadManager.removeTask(task);
	}

	public void addTasks(ArrayList<DownloadTaskData> tasks) {
		downloadManager.addTasks(tasks);
	}

	public void startDownload(ANObjectItem item) {
		if (downloadManager != null) {
			downloadManager.startDownload(item);
		}
	}

	public void removeItems(ArrayList<ANObjectItem> items) {
		downloadManager.removeItems(items);
	}

	public void deleteItem(ANObjectItem item) {
		downloadManager.deleteItem(item);
	}

	public void pauseItem(ANObjectItem item) {
		downloadManager.pauseItem(item);
	}

	/**
	 * A null item, or no manager yet, means no download can be running, so it answers false
	 * without building a manager.
	 */
	public boolean isDownloading(ANObjectItem item) {
		if (item == null || downloadManager == null) {
			return false;
		}
		return downloadManager.isDownloading(item);
	}

	/**
	 * Builds the manager on demand, so this lookup also works when it is reached before getService
	 * has run.
	 */
	public ArrayList<String> getUrls(String fileId) {
		if (downloadManager == null) {
			downloadManager = new DownloadManager(DownloadService.this);
		}
		return downloadManager.getUrls(fileId);
	}

	public boolean isDownloaded(String url) {
		if (downloadManager == null) {
			downloadManager = new DownloadManager(DownloadService.this);
		}
		return downloadManager.isDownloaded(url);
	}

	public ArrayList<DownloadTaskData> getTasks() {
		return downloadManager.getTasks();
	}

	public ArrayList<ANObjectItem> getItems() {
		return downloadManager.getItems();
	}

	public void startAll() {
		if (downloadManager == null) {
			downloadManager = new DownloadManager(DownloadService.this);
		}

		downloadManager.startAll();
	}

	public ANObjectItem getDownloadedItem(ANObjectItem item) {
		if (downloadManager == null) {
			downloadManager = new DownloadManager(DownloadService.this);
		}
		return downloadManager.getDownloadedItem(item);
	}

	public ANObjectItem getItemInfo(ANObjectItem item) {
		return downloadManager.getItemInfo(item);
	}

    /**
     * Only fromItem is passed on to the manager's exportItem.
     */
    public void exportItem(ANObjectItem fromItem, File toDir, String fileName) {
		downloadManager.exportItem(fromItem);
    }

}
