/*
 * Process-wide singleton that binds to Five_DownloadService and forwards download operations to
 * it. bind starts an asynchronous binding with the application context. The service reference and
 * the bound flag are filled in only when DownloadServiceConnection receives onServiceConnected, so
 * calls made before that see a null service. A few methods check service or bound first and fall
 * back to false, an empty list or a no-op; the rest call the service directly. startTask wraps a
 * storage-permission request around the hand-off to the service, and downloadItem builds a fresh
 * task record for an item.
 */
package com.lanmeto.anyshare.zfive.transport.logic;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lanmeto.anyshare.zfive.transport.bean.Five_DownloadTaskData;
import com.lanmeto.anyshare.zfive.transport.service.Five_DownloadService;
import com.lanmeto.libcommon.base.ActivityTracker;
import com.lanmeto.anyshare.zfive.util.ImageUtils;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.util.FileCacheManager;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.List;

public class DownloadManager {
    /**
     * Created eagerly at class load; the private constructor keeps it the only instance.
     */
    private static DownloadManager sInstance = new DownloadManager();
    private Context context;
    private Five_DownloadService service;
    /**
     * Set true only in onServiceConnected and false on disconnect or unbind. The service field is
     * not cleared on disconnect, so the list getters and start use this flag, not service, to
     * decide whether to reach the service.
     */
    private boolean bound = false;
    private DownloadServiceConnection connection;

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        return sInstance;
    }

    //是否有此条目正在下载
    public boolean isDownloading(Five_ANObjectItem item) {
        // Checks service rather than bound, so after onServiceDisconnected this still queries the
        // last service object it received.
        if (service != null) {
            return service.containsItem(item);
        }
        return false;
    }

    //是否是已下载过的条目
    public boolean isDownloadedItem(Five_ANObjectItem item) {
        return service.isItemDone(item);
    }

    //暂停所有任务
    public void pauseAll() {
        service.pauseAll();
    }

    //重新开始所有任务
    public void resumeAll() {
        service.resumeAll();
    }

    //停止所有任务
    public void stopAll() {
        service.removeAll();
    }

    public void unbind() {
        // connection is non-null only after bind, so calling unbind before bind, or twice, does
        // nothing.
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
            bound = false;
        }
    }

    public void startDownload(Five_ANObjectItem item) {
        service.retryItem(item);
    }

    public ArrayList<Five_DownloadTaskData> getDownloadTasks() {
        // Returns a new empty list rather than null while unbound, so callers can iterate without
        // a null check.
        if (bound) {
            return service.getTasks();
        } else {
            return new ArrayList<>();
        }
    }

    public void removeItem(Five_ANObjectItem item) {
        service.addItem(item);
    }

    public Five_ANObjectItem findItem(Five_ANObjectItem item) {
        return service.findTask(item);
    }

    public Five_ANObjectItem getCachedItem(Five_ANObjectItem item) {
        return service.queryItem(item);
    }

    public void cancelDownload(Five_ANObjectItem item) {
        service.cancelItem(item);
    }

    public void resumeTask(Five_DownloadTaskData item) {
        service.removeTask(item);
    }

    public void bind(Context context) {
        // The connection guard makes repeated bind calls create a single binding. Storing the
        // application context means the singleton holds no Activity.
        if (connection == null) {
            this.context = context.getApplicationContext();
            connection = new DownloadServiceConnection();
            Intent intent = new Intent(this.context, Five_DownloadService.class);
            this.context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    public void updateTask(String docId, String rev) {
        service.setSavePath(docId, rev);
    }

    public void prepareItem(Five_ANObjectItem item) {
        if (service != null) {
            service.updateItem(item);
        }
    }

    public void addItems(ArrayList<Five_ANObjectItem> list) {
        service.addItems(list);
    }

    public ArrayList<Five_ANObjectItem> getItems() {
        if (bound) {
            return service.getItems();
        } else {
            return new ArrayList<>();
        }
    }

    public void downloadItem(Five_ANObjectItem item, boolean openfile) {
        // The task stores the result of item.clone(), not the caller's item itself.
        Five_ANObjectItem copyItem = item.clone();
        Five_DownloadTaskData taskData = new Five_DownloadTaskData();
        taskData.objectItem = copyItem;
        taskData.progress = 0;
        taskData.size = item.size;
        // The starting text is "0KB / " followed by the total size as formatted by
        // FileCacheManager.formatFileSizeDecimal.
        taskData.sizeprogress = String.format("%s / %s", "0KB", FileCacheManager.formatFileSizeDecimal(taskData.size));
        taskData.status = 0;
        // The doc id serves as the task id; hasTask also looks tasks up by docid.
        taskData.taskId = item.docid;
        taskData.speed = "0KB/s";
        taskData.isOpenFile = openfile;
        service.startTask(taskData, openfile);
    }

    public ArrayList<String> getPathsById(String filePath) {
        return service.listPaths(filePath);
    }

    public boolean hasTask(Five_ANObjectItem item) {
        return service.checkTask(item.docid);
    }

    // 取得存储权限后才交给服务处理
    public void startTask(final Five_DownloadTaskData taskData, final boolean retry) {
        // DownloadTask sets status 4 on success and 2 while progress arrives. Tasks in either
        // state skip the permission request and are not passed to the service.
        if (taskData.status != 4 && taskData.status != 2) {
            // The request runs against whatever Activity ActivityTracker reports as current. The
            // service is reached only from onGranted.
            XXPermissions.with(ActivityTracker.getInstance().getCurrentActivity()).permission(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}).request(new OnPermissionCallback() {
                @Override
                public void onDenied(List<String> permissions, boolean never) {
                    // On denial only a dialog is shown, and the task is not handed to the service.
                    ImageUtils.showPermissionDialog(ActivityTracker.getInstance().getCurrentActivity(), null, 4);
                }

                @Override
                public void onGranted(List<String> permissions, boolean never) {
                    service.setTaskPaused(taskData, retry);
                }
            });
        }
    }

    public void saveTask(String docId, String rev) {
        service.enqueueByPath(docId, rev);
    }

    public void insertTask(Five_DownloadTaskData task) {
        service.updateTask(task);
    }

    public void insertTasks(ArrayList<Five_DownloadTaskData> taskList) {
        service.replaceTasks(taskList);
    }

    /**
     * Does nothing until the connection callback has set bound.
     */
    public void start() {
        if (bound) {
            service.loadTasks();
        }
    }

    public class DownloadServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bound = true;
            // The cast to LocalBinder means this works only with the in-process binder that
            // Five_DownloadService returns.
            DownloadManager.this.service = ((Five_DownloadService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; the service field keeps its old reference.
            bound = false;
        }
    }
}
