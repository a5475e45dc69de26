/*
 * Keeps the document download queue in three places: an in-memory task list mirrored in a task
 * table, a single-slot map of running DownloadTask objects, and a newest-first list of finished
 * downloads mirrored in the offline history table. Tasks enter through startTask or restartTask,
 * and a DownloadTask created in startTask, startTaskAt or restartTask reports back through
 * taskListener, which persists progress and, on pause, failure, completion or cancel, calls
 * scheduleNext to rerun onResume and start the next queued task by status priority. Network
 * callbacks cancel running downloads into waiting states or resume the queue. Each state change is
 * written to the database and posted on the default EventBus so screens can refresh. The status
 * numbers the code uses are 1 waiting, 2 downloading, 3 paused, 4 finished, 5 failed and 6
 * canceled; 8 is set when the Wi-Fi-only setting blocks transfer and 7 when there is no network.
 */
package com.lanmeto.anyshare.zfive.transport.logic;

import android.content.Context;
import android.text.TextUtils;

import com.lanmeto.anyshare.history.db.HistoryDbHelper;
import com.lanmeto.anyshare.database.DownloadHistoryDBHelper;
import com.lanmeto.anyshare.database.DownloadTaskDBHelper;
import com.lanmeto.anyshare.preview.history.FilePreviewHistoryDb;
import com.lanmeto.anyshare.zfive.global.TaskEvents;
import com.lanmeto.anyshare.zfive.transport.bean.Five_DownloadTaskData;
import com.lanmeto.anyshare.zfive.util.FileCacheManager;
import com.lanmeto.anyshare.zfive.util.ListUtils2;
import com.lanmeto.anyshare.zfive.util.NetworkUtils2;
import com.lanmeto.libcommon.base.ActivityTracker;
import com.lanmeto.anyshare.zfive.util.ImageUtils;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.util.DeviceUtils;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The task list is the queue order used for scheduling (scan from index 0), the recent list is
 * kept newest first by prepending, and both are replaced wholesale by database reloads in the
 * constructor, getRecentItems, onMobileRestored and onMobileLeft, so outside references to them
 * can go stale.
 */
public class DownloadManager2 extends TransportController {

    /**
     * 任务列表
     */
    private ArrayList<Five_DownloadTaskData> taskList = new ArrayList<>();
    private static final String TAG = "Five_DownloadManager";

    /**
     * 最近下载记录
     */
    private ArrayList<Five_ANObjectItem> recentItems = new ArrayList<>();
    /**
     * Cap on concurrent downloads; runningTasks is keyed by taskId, and every scheduling path
     * compares its size with this value, so with 1 at most one DownloadTask is active and
     * startQueuedWithStatus starts at most one task per call.
     */
    private static final int SINGLE_SLOT = 1;
    /**
     * 当前执行中的子任务（目前最多支持 SINGLE_SLOT 个）
     */
    private LinkedHashMap<String, DownloadTask> runningTasks = new LinkedHashMap<>();

    /**
     * 任务事件监听，更新内存和数据库
     */
    private TaskListener<Five_DownloadTaskData> taskListener = new TaskListener<Five_DownloadTaskData>() {
        // Receives every status change from a DownloadTask that has this listener attached; tasks
        // moved away by the network callbacks have their listener cleared first, so their later
        // callbacks never arrive here.
        @Override
        public void onChanged(Five_DownloadTaskData newData) {
            if (null == newData) return;

            // Status 1, 7 and 8 have no case, so such callbacks change nothing here.
            switch (newData.status) {
                // Each progress callback rewrites the task row, so the stored progress lets a
                // restored task show how far it got.
                case 2: // 下载中
                    taskDao.updateTaskProgress(newData.taskId, newData);
                    EventBus.getDefault().post(new TaskEvents.DownloadEvent(TaskEvents.DownloadEvent.TASKS_CHANGED));
                    break;
                case 3: // 已暂停
                    // Only announces and reschedules; the pause itself is recorded by pauseTask,
                    // which already removed the task from runningTasks so scheduleNext finds the
                    // slot free.
                    EventBus.getDefault().post(new TaskEvents.DownloadEvent(TaskEvents.DownloadEvent.TASK_PAUSED));
                    scheduleNext();
                    break;
                case 5: // 下载失败
                    // Account, device and licence errors end the callback here: the task keeps its
                    // running slot, nothing is persisted and no next task is scheduled.
                    if (newData != null) {
                        switch (newData.errorCode) {
                            case ErrorCodeConstants.DEVICE_IS_ERASED:
                            case ErrorCodeConstants.DEVICE_IS_DISABLED:
                            case ErrorCodeConstants.DISABLED_OR_PAST_USER:
                            case ErrorCodeConstants.ACCOUNT_BINDED_WITH_OTHER_DEVICE:
                            case ErrorCodeConstants.ADEVICE_ANDROID_IS_LIMITED:
                            case ErrorCodeConstants.NET_CHANGE_PLEASE_RELOGIN:
                            case ErrorCodeConstants.INSUFFICIENT_SYSTEM_RESOURCES_TO_ACCESS:
                            case ErrorCodeConstants.ACCOUNT_IP_LIMITED:
                            case ErrorCodeConstants.ADMIN_IDCARD_UNENABLE:
                                return;
                        }
                    }
                    // Freeing the slot before any scheduleNext call below lets the next queued
                    // task start.
                    if (runningTasks.containsKey(newData.taskId)) {
                        runningTasks.remove(newData.taskId);
                    }
                    // Default outcome is paused, which stands when there is no network so the task
                    // can resume later.
                    newData.status = 3;
                    boolean rs = NetworkUtils2.isNetworkAvailable(context);
                    if (rs) {
                        // With a network the listed codes, including 0, are final and give status
                        // 5; any other code gives 3. For example OBJECT_REQUESTED_NOT_EXISTS ends
                        // as failed while an unlisted code ends as paused, and in both cases the
                        // next task is scheduled.
                        switch (newData.errorCode) {
                            case ErrorCodeConstants.NO_PERMISSION_DO_OPERATION:
                            case ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS:
                            case ErrorCodeConstants.DOWNLOAD_FAILED_EXCEEDED_LIMIT:
                            case ErrorCodeConstants.USER_CLASSIFIED_LEVEL_IS_LOWER_THAN_DOC_CLASSIFIED_EVEL:
                            case ErrorCodeConstants.FILE_ADD_WATERMARK_FAILURE:
                            case ErrorCodeConstants.WATERMARK_MAKE_SERVER_NOTVALID:
                            case 0:
                            case ErrorCodeConstants.LARGE_FILE_TRANSFER_LIMITED:
                                newData.status = 5;
                                break;
                            default:
                                newData.status = 3;
                        }
                        taskDao.updateTaskProgress(newData.taskId, newData);
                        EventBus.getDefault().post(new TaskEvents.DownloadEvent(TaskEvents.DownloadEvent.TASK_FAILED, newData));
                        scheduleNext();
                    } else {
                        // Without a network no next task is started here; the queue waits until
                        // onNetworkAllowed calls onResume.
                        taskDao.updateTaskProgress(newData.taskId, newData);
                        EventBus.getDefault().post(new TaskEvents.DownloadEvent(TaskEvents.DownloadEvent.TASK_FAILED, newData));
                    }
                    break;
                case 4: // 下载完成
                    // Completion removes the task from the slot, the queue and the task table,
                    // because a finished download lives on only as a history item.
                    if (runningTasks.containsKey(newData.taskId)) {
                        runningTasks.remove(newData.taskId);
                    }
                    if (taskList.contains(newData)) {
                        taskList.remove(newData);
                    }
                    taskDao.deleteTask(newData.taskId);
                    Five_ANObjectItem item = newData.objectItem;

                    // An existing history row with the same docid is removed through
                    // deleteRecentItem first, so the insert below leaves a single record per
                    // document.
                    if (item != null) {
                        Five_ANObjectItem itemByDocId = offlineItemDao.getItemByDocId(item.docid);
                        if (itemByDocId != null) {
                            deleteRecentItem(item);
                        }
                    }
                    offlineItemDao.insertItem(item);
                    // New items go to index 0 so the recent list stays newest first.
                    if (!recentItems.contains(item)) {
                        recentItems.add(0, item);
                    }
                    EventBus.getDefault().post(new TaskEvents.DownloadEvent(TaskEvents.DownloadEvent.TASK_FINISHED, newData));
                    EventBus.getDefault().post(new TaskEvents.TaskEvent(TaskEvents.TaskEvent.DOWNLOAD_STATE_CHANGED, newData.objectItem));

                    // ALL_FINISHED is posted only when both the queue and runningTasks are empty.
                    // Otherwise the next waiting task is started.
                    boolean isNull; // 列表监测空值
                    isNull = taskList != null && taskList.isEmpty() && runningTasks != null && runningTasks.isEmpty();
                    if (isNull) {
                        // 当前所有下载任务完成后发送该事件
                        EventBus.getDefault().post(new TaskEvents.DownloadEvent(TaskEvents.DownloadEvent.ALL_FINISHED));
                    } else {
                        scheduleNext();
                    }
                    break;
                // Status 6, canceled: announced and the slot refilled.
                case 6:
                    EventBus.getDefault().post(new TaskEvents.DownloadEvent(TaskEvents.DownloadEvent.TASK_CANCELED));
                    scheduleNext();
                    break;
            }
        }
    };
    /**
     * Database helpers for history, preview cache, file records and tasks, all created in the
     * constructor from the controller's context; release closes the history and task helpers.
     */
    private DownloadHistoryDBHelper offlineItemDao;
    private FilePreviewHistoryDb cacheItemDao;
    private HistoryDbHelper fileRecordDao;
    private DownloadTaskDBHelper taskDao;
    /**
     * 目前使用
     */
    private FileCacheManager objectFileHelper;

    /**
     * 获取任务列表和最近下载记录列表
     *
     * @param context
     */
    public DownloadManager2(Context context) {
        // The superclass call sets this.context, which every helper below needs, so it must come
        // first.
        super(context);
        offlineItemDao = new DownloadHistoryDBHelper(this.context);
        cacheItemDao = new FilePreviewHistoryDb(this.context);
        fileRecordDao = new HistoryDbHelper(this.context);
        taskDao = new DownloadTaskDBHelper(this.context);
        objectFileHelper = new FileCacheManager(this.context);
        // Unfinished tasks and history survive restarts because both lists are loaded from their
        // tables here rather than started empty.
        taskList = taskDao.getAllTasks();
        recentItems = offlineItemDao.getAllHistory();
        // When taskDao returns no tasks, a fresh list is used. Unfinished tasks trigger
        // TASKS_RESTORED and SHOW_TRANSPORT_DOT before onResume starts the queue.
        if (ListUtils2.isEmpty(taskList)) {
            taskList = new ArrayList<>();
        } else {//有未完成的任务，通知页面显示任务进度
            EventBus.getDefault().post(new TaskEvents.DownloadEvent(TaskEvents.DownloadEvent.TASKS_RESTORED));
            EventBus.getDefault().post(new TaskEvents.TaskStateEvent(TaskEvents.TaskStateEvent.SHOW_TRANSPORT_DOT));
        }
        // Starts the restored queue immediately; this may request the storage permission against
        // whatever activity ActivityTracker reports as current.
        onResume();
    }

    /**
     * 设置暂停任务的状态
     */
    private void updatePausedState() {
        // Marks the first waiting task (status 1) with the network-wait status that matches
        // current conditions, unless some task already has it, so at most one task shows each wait
        // status. Example with Wi-Fi-only on: [A:3, B:1, C:1] gives B status 8; a second call
        // finds B and leaves C at 1.
        if (ListUtils2.isEmpty(taskList)) return;
        Five_DownloadTaskData tmp_task = null;
        int tmp_index = -1;
        for (int i = 0; i < taskList.size(); i++) {
            if (taskList.get(i).status == 1) {// 第一个等待中的任务
                tmp_index = i;
                tmp_task = taskList.get(i);
                break;
            }
        }
        if (tmp_index != -1 && tmp_task != null) {
            // The Wi-Fi-only check wins over the no-network check, so a task never receives both
            // marks in one call.
            if (NetworkUtils2.isWifiOnly(context)) {
                boolean hasPaused = false;
                for (Five_DownloadTaskData task : taskList) {
                    if (task.status == 8) {
                        hasPaused = true;
                        break;
                    }
                }
                if (!hasPaused) {
                    tmp_task.status = 8;
                    taskDao.updateTaskProgress(tmp_task.taskId, tmp_task);
                }
            } else if (!DeviceUtils.isNetworkAvailable(context)) {
                boolean hasPaused = false;
                for (Five_DownloadTaskData task : taskList) {
                    if (task.status == 7) {
                        hasPaused = true;
                        break;
                    }
                }
                if (!hasPaused) {
                    tmp_task.status = 7;
                    taskDao.updateTaskProgress(tmp_task.taskId, tmp_task);
                }
            }
            // The write back stores the same object at the same index, so the list keeps its
            // length and order.
            if (tmp_index != -1 && tmp_task != null) {
                if (tmp_index < taskList.size()) {
                    taskList.set(tmp_index, tmp_task);
                }
            }
        }
    }

    /**
     * 没有运行中的任务时继续调度
     */
    private void scheduleNext() {
        // Refills the slot only when it is free; onResume then reapplies the wait marks and picks
        // the next task by status priority.
        if (runningTasks.size() < SINGLE_SLOT) {
            onResume();
        }
    }


    /**
     * 按docid 删除下载记录，清理相关文件，并更新UI
     *
     * @param item
     */
    public void deleteRecentItem(Five_ANObjectItem item) {
        if (item == null) return;
        // The row is deleted first by the given item; the in-memory list is then matched by docid
        // only, so an item that differs in other fields still leaves the recent list.
        offlineItemDao.deleteItem(item);

        // Only the first docid match is handled; the break right after the removal also keeps the
        // for-each loop from continuing over a list it just changed.
        for (Five_ANObjectItem temp : this.recentItems) {
            if (item.docid != null && item.docid.equals(temp.docid)) {
                if (recentItems.contains(temp)) {
                    recentItems.remove(temp);
                }

                if (temp != null && !TextUtils.isEmpty(temp.docid)) {
                    // For watermark type "2" the name is switched to the watermarked name before
                    // the file step, so the file stored under that name is the one handled; the
                    // changed object is also what the event carries.
                    if (temp.waterMarkType.equals("2")) {
                        temp.docname = temp.getWaterMarkName();
                        temp.display = temp.docname;
                    }
                    // The file step runs only for items with a non-empty docid.
                    objectFileHelper.isDocumentCached(temp);
                }
                EventBus.getDefault().post(new TaskEvents.TaskEvent(TaskEvents.TaskEvent.DOWNLOAD_STATE_CHANGED, temp));
                EventBus.getDefault().post(new TaskEvents.DownloadEvent(TaskEvents.DownloadEvent.RECENT_LIST_CHANGED));
                break;
            }
        }
    }

    /**
     * 文件（夹）重命名后，更新本地下载记录中显示的名称
     *
     * @param item
     */
    public void renameRecentItem(Five_ANObjectItem item) {
        if (item == null) return;
        // The table update also takes otag, while the memory update below changes only name and
        // display of the first docid match.
        offlineItemDao.updateDisplayAndName(item.docid, item.display, item.docname, item.otag);
        for (int i = 0; i < recentItems.size(); i++) {
            if (!TextUtils.isEmpty(recentItems.get(i).docid) && recentItems.get(i).docid.equals(item.docid)) {
                recentItems.get(i).docname = item.docname;
                recentItems.get(i).display = item.display;
                break;
            }
        }
        EventBus.getDefault().post(new TaskEvents.TaskEvent(TaskEvents.TaskEvent.DOWNLOAD_STATE_CHANGED, item));
        EventBus.getDefault().post(new TaskEvents.DownloadEvent(TaskEvents.DownloadEvent.TASKS_CHANGED));
    }

    /**
     * 文件（夹）重命名后，更新任务列表中显示的名称
     *
     * @param item
     */
    public void renameTask(Five_ANObjectItem item) {
        if (item == null) return;
        // Tasks are matched by taskId against the item's docid, so this only finds tasks whose id
        // is the document id.
        taskDao.updateDisplayAndName(item.docid, item.display, item.docname);
        for (int i = 0; i < taskList.size(); i++) {
            // Tasks with an empty taskId are skipped, and only the first match is renamed.
            if (!TextUtils.isEmpty(taskList.get(i).taskId) && taskList.get(i).taskId.equals(item.docid)) {
                taskList.get(i).objectItem.docname = item.docname;
                taskList.get(i).objectItem.display = item.display;
                break;
            }
        }
        EventBus.getDefault().post(new TaskEvents.DownloadEvent(TaskEvents.DownloadEvent.TASKS_CHANGED));
    }

    /**
     * 最近下载记录
     *
     * @return
     */
    public ArrayList<Five_ANObjectItem> getRecentItems() {
        // An empty list triggers a reload from the table, so a caller may get a new list object
        // rather than the one it held before.
        if (recentItems.size() == 0) {
            recentItems = offlineItemDao.getAllHistory();
        }
        return recentItems;
    }

    /**
     * 获取当前任务列表
     *
     * @return
     */
    public ArrayList<Five_DownloadTaskData> getTasks() {
        // Returns the live queue itself; callers that change it change the scheduler's state.
        return taskList;
    }

    /**
     * 暂停所有下载
     */
    public void pauseAll() {
        // Each running download is paused and dropped from the slot.
        for (String taskId : runningTasks.keySet()) {
            runningTasks.get(taskId).pause();
            runningTasks.remove(taskId);
        }
        // Every task in the queue is set to paused in the table in one call, including tasks that
        // were only waiting.
        taskDao.updateTaskStatus(taskList, 3);
        EventBus.getDefault().post(new TaskEvents.DownloadEvent(TaskEvents.DownloadEvent.TASKS_CHANGED));
    }

    /**
     * 清空最近下载。清理对应的文件信息
     */
    public void clearRecentItems() {
        if (ListUtils2.isEmpty(recentItems)) return;
        // The name refers to the same list, not a copy, so the clear below empties it too.
        ArrayList<Five_ANObjectItem> tempRecent = recentItems;
        for (Five_ANObjectItem recentItem : tempRecent) {
            if (recentItem != null && !TextUtils.isEmpty(recentItem.docid)) {
                objectFileHelper.isDocumentCached(recentItem);
            }
        }
        // Memory is cleared before the table, and the state event is posted without an item, so
        // listeners must treat it as a change to all items.
        recentItems.clear();
        EventBus.getDefault().post(new TaskEvents.TaskEvent(TaskEvents.TaskEvent.DOWNLOAD_STATE_CHANGED));
        offlineItemDao.clearHistory();
        EventBus.getDefault().post(new TaskEvents.DownloadEvent(TaskEvents.DownloadEvent.RECENT_LIST_CHANGED));
    }

    /**
     * 检查存储权限后，将所有任务置为等待并开始第一个任务
     */
    public void startDownloadsWithPermission() {
        // Requests write storage through XXPermissions against the current activity; on denial a
        // dialog is shown and no task state changes.
        XXPermissions
                .with(ActivityTracker.getInstance().getCurrentActivity())
                .permission(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})
                .request(new OnPermissionCallback() {
                    @Override
                    public void onDenied(List<String> permissions, boolean doNoAskAgain) {
                        ImageUtils.showPermissionDialog(ActivityTracker.getInstance().getCurrentActivity(), null, 4);
                    }

                    @Override
                    public void onGranted(List<String> permissions, boolean doNoAskAgain) {
                        // All tasks are set to waiting in the table; the loop then hands only the
                        // first in-memory task with status 1 to restartTask, which uses the single
                        // slot.
                        taskDao.updateTaskStatus(taskList, 1);
                        for (Five_DownloadTaskData aTaskList : taskList) {
                            if (1 == aTaskList.status) {
                                restartTask(aTaskList, false);
                                break;
                            }
                        }
                        EventBus.getDefault().post(new TaskEvents.DownloadEvent(TaskEvents.DownloadEvent.TASKS_CHANGED));
                    }
                });
    }

    /**
     * Removes the preview-cache row by docid and passes the item to the file helper; history and
     * task rows are left alone.
     */
    public void deleteLocalFile(Five_ANObjectItem item) {
        cacheItemDao.delete(item.docid);
        objectFileHelper.isPreviewCached(item);
    }

    /**
     * 如果存在，返回对应的下载记录项
     *
     * @param item
     * @return
     */
    public Five_ANObjectItem findOfflineItem(Five_ANObjectItem item) {
        // The lookup needs docid, otag and docname to match, so a renamed or updated document
        // finds no record; a row with an empty docid also counts as missing.
        Five_ANObjectItem result = offlineItemDao.getItem(item.docid, item.otag, item.docname);
        if (result != null && !TextUtils.isEmpty(result.docid)) return result;
        return null;
    }

    /**
     * 如果存在且文件在本地，返回对应的缓存项
     *
     * @param item
     * @return
     */
    public Five_ANObjectItem findCachedItem(Five_ANObjectItem item) {
        // A row is returned only when its preview file is also present on disk.
        Five_ANObjectItem result = cacheItemDao.queryItem(item.docid, item.otag, item.docname);
        if (result != null && !TextUtils.isEmpty(result.docid)) {
            if (objectFileHelper.hasPreviewFile(result)) {
                return result;
            }
        }
        return null;
    }

    /**
     * 文件是否缓存，返回是否真的缓存在本地
     *
     * @param item
     * @return
     */
    public boolean hasOfflineFile(Five_ANObjectItem item) {
        // Queries the history row and, when no file is found, removes the record as a side effect,
        // so callers may see the recent list shrink.
        boolean result = false;
        Five_ANObjectItem dbItem = offlineItemDao.getItem(item.docid, item.otag, item.docname);
        if (dbItem != null && !TextUtils.isEmpty(dbItem.docid)) {

            // The plain file name is tried first, then the watermarked name, on a clone so the
            // stored record keeps its plain name.
            if (objectFileHelper.hasDocumentCacheFile(dbItem)) {//文档是否缓存
                result = true;
            } else {
                Five_ANObjectItem itemDb = dbItem.clone();
                itemDb.docname = itemDb.getWaterMarkName();
                itemDb.display = itemDb.docname;
                result = objectFileHelper.hasDocumentCacheFile(itemDb);
            }
            // A history record whose file is gone under both names is deleted and a
            // RECENT_LIST_CHANGED event is posted by deleteRecentItem.
            if (!result) deleteRecentItem(dbItem);
        }
        return result;
    }

    /**
     * 判断文件是否存在
     *
     * @param item
     * @return
     */
    public boolean isCached(Five_ANObjectItem item) {
        // Same lookup as findCachedItem but without the docid check, reporting only whether the
        // preview file exists.
        Five_ANObjectItem path = cacheItemDao.queryItem(item.docid, item.otag, item.docname);
        if (path != null) {
            return objectFileHelper.hasPreviewFile(path);// 文件存不存在
        }
        return false;
    }

    /**
     * 添加下载任务，条件允许时立即开始下载
     *
     * @param task
     * @param isOpenFile
     */
    public void startTask(Five_DownloadTaskData task, boolean isOpenFile) {
        // Opening a file bypasses the Wi-Fi-only setting; otherwise the setting blocks an
        // immediate start.
        if (isOpenFile || !NetworkUtils2.isWifiOnly(context)) {
            // With the slot free the download starts now with status 2; with it taken the task
            // waits as status 1 for scheduleNext.
            if (runningTasks.size() < SINGLE_SLOT) {
                DownloadTask downloadTask = new DownloadTask(task, context);
                runningTasks.put(task.taskId, downloadTask);

                String localPath = objectFileHelper.getAbsoluteDocumentPath(task.objectItem);
                task.status = 2;
                downloadTask.setListener(taskListener);
                String otag = downloadTask.getTask().objectItem.otag;
                String waterMarkType = downloadTask.getTask().objectItem.waterMarkType;
                downloadTask.startDownload(task.taskId, otag, localPath, waterMarkType);
            } else {
                task.status = 1;
            }
        } else {
            // Only one task may show status 8: the first blocked task gets it, later ones wait as
            // 1. Example with Wi-Fi-only on: adding A gives A status 8, adding B then gives B
            // status 1.
            boolean hasPaused = false;
            for (Five_DownloadTaskData _task : taskList) {
                if (_task.status == 8) {
                    hasPaused = true;
                    break;
                }
            }
            if (!hasPaused) {
                task.status = 8;
            } else {
                task.status = 1;
            }
        }

        // A queued entry with the same taskId is dropped only when the table marks it completed;
        // after that the task is inserted and appended at the end of the queue.
        for (int i = 0; i < taskList.size(); i++) {
            if (taskList.get(i).taskId.equals(task.taskId) && taskDao.isTaskCompleted(task.taskId)) {
                taskDao.deleteTask(task.taskId);
                taskList.remove(i);
                break;
            }
        }
        taskDao.insertTask(task);
        taskList.add(task);

        EventBus.getDefault().post(new TaskEvents.DownloadEvent(TaskEvents.DownloadEvent.TASKS_CHANGED));
        // Opening a file also runs restartTask, which releases whatever is running and starts this
        // task with isOpenFile set.
        if (isOpenFile) {
            restartTask(task, true);
        }
    }

    /**
     * 是否存在未失败的下载任务
     *
     * @param taskId
     * @return
     */
    public boolean hasResumableTask(String taskId) {
        // True for any stored task whose status is not 5, including paused and waiting ones; false
        // when no row exists.
        Five_DownloadTaskData task = taskDao.getTask(taskId);
        boolean isFailed = task != null && task.status == 5;
        return task != null && !isFailed;
    }

    /**
     * 连接Wi-Fi时，暂停运行中的任务，或将等待Wi-Fi的任务改为等待网络
     */
    @Override
    public void onMobileRestored() {
        // Returns unless Wi-Fi is connected.
        if (!NetworkUtils2.isWifiConnected(context))
            return;

        // The lock only guards the snapshot; the copy lets the loop remove entries from
        // runningTasks while walking it.
        synchronized (runningTasks) {
            if (!runningTasks.isEmpty()) {
                List<DownloadTask> running = new ArrayList<DownloadTask>(runningTasks.values());
                for (DownloadTask _task : running) {
                    _task.cancel();
                    _task.clearListener();
                    Five_DownloadTaskData task = _task.getTask();
                    // Each running download is cancelled and detached, then parked as 8 under
                    // Wi-Fi-only or 7 otherwise, persisted and announced with event code -2; with
                    // anything running the method stops after this.
                    if (NetworkUtils2.isWifiOnly(context)) {
                        task.status = 8;
                    } else {
                        task.status = 7;
                    }
                    taskDao.updateTaskProgress(task.taskId, task);
                    EventBus.getDefault().post(new TaskEvents.DownloadEvent(-2, task));
                    if (runningTasks.containsKey(task.taskId)) {
                        runningTasks.remove(task.taskId);
                    }
                }
                return;
            }
        }
        // With nothing running the queue is reloaded from the table, replacing the in-memory list,
        // and the first task with status 8 moves to 7.
        taskList = taskDao.getAllTasks();
        if (ListUtils2.isEmpty(taskList)) {
            taskList = taskDao.getAllTasks();
        }
        ArrayList<Five_DownloadTaskData> tasks = taskList;
        if (ListUtils2.isEmpty(tasks))
            return;
        for (Five_DownloadTaskData task : tasks) {
            if (task.status == 8) {
                task.status = 7;
                taskDao.updateTaskProgress(task.taskId, task);
                EventBus.getDefault().post(new TaskEvents.DownloadEvent(-2, task));
                break;
            }
        }
    }

    @Override
    public void onNetworkAllowed() {
        // Network permission regained simply reruns the normal queue start.
        onResume();
    }

    @Override
    public void onRelease() {
        // Running downloads are cancelled, detached from the listener and put back to status 1, so
        // the next onResume or restartTask can start them again.
        List<DownloadTask> running = null;
        synchronized (runningTasks) {
            if (!runningTasks.isEmpty()) {
                running = new ArrayList<DownloadTask>(runningTasks.values());
            }
        }
        if (running != null) {
            for (DownloadTask _task : running) {
                _task.cancel();
                _task.clearListener();
                Five_DownloadTaskData task = _task.getTask();
                task.status = 1;
                // A table failure is ignored so the remaining downloads are still released.
                try {
                    taskDao.updateTaskProgress(task.taskId, task);
                } catch (Exception e) {
                }
                if (runningTasks.containsKey(task.taskId)) {
                    runningTasks.remove(task.taskId);
                }
            }
        }
    }

    /**
     * 暂停任务：下载中的任务停止下载，等待网络的任务在无网络时改为暂停
     *
     * @param task
     */
    public void pauseTask(Five_DownloadTaskData task) {
        // Only downloading (2) and network-waiting (7, 8) tasks can be paused; other statuses are
        // ignored.
        switch (task.status) {
            case 2:
                // The caller's object is swapped for the queued object with the same taskId (the
                // last match wins), so status changes land on the instance the scheduler uses.
                for (int i = 0; i < taskList.size(); i++) {
                    if (task.taskId != null && taskList.get(i).taskId.equals(task.taskId)) {
                        task = taskList.get(i);
                    }
                }
                // Nothing happens unless the task holds the slot and is in the queue.
                if (runningTasks.containsKey(task.taskId) && taskList.contains(task)) {
                    int index = taskList.indexOf(task);
                    task.status = 3;
                    taskList.set(index, task);
                    taskDao.updateTaskProgress(task.taskId, task);
                    DownloadTask downloadTask = runningTasks.get(task.taskId);
                    // The slot is freed before pause(), so a pause callback reaching scheduleNext
                    // finds it empty.
                    runningTasks.remove(task.taskId);
                    downloadTask.pause();
                    // After the pause the next waiting task may receive the wait mark for current
                    // network conditions.
                    updatePausedState();
                    EventBus.getDefault().post(new TaskEvents.DownloadEvent(TaskEvents.DownloadEvent.TASKS_CHANGED));
                }
                break;
            case 7:
            case 8:
                for (Five_DownloadTaskData _task : taskList) {
                    if (task.taskId != null && _task.taskId.equals(task.taskId)) {
                        task = _task;
                    }
                }
                // A task waiting for network becomes paused only when there is no network at all;
                // with a network the call does nothing.
                if (!NetworkUtils2.isNetworkAvailable(context)) {
                    int index = taskList.indexOf(task);
                    task.status = 3;
                    taskList.set(index, task);
                    taskDao.updateTaskProgress(task.taskId, task);
                    updatePausedState();
                    EventBus.getDefault().post(new TaskEvents.DownloadEvent(TaskEvents.DownloadEvent.TASKS_CHANGED));
                }
                break;
        }
    }

    /**
     * 清除所有下载中任务，包括未下载中任务
     * 彻底删除包括数据库的信息和文件，在用户退出登录的情况下执行
     */
    public void clearAll() {
        // Running downloads are released first, so they stop before their rows and lists are
        // wiped.
        onRelease();
        ListUtils2.clear(taskList);
        ListUtils2.clear(recentItems);
        ListUtils2.clear(runningTasks);
        // Task, history and preview-cache tables are all emptied; only the recent list event is
        // posted.
        taskDao.clearTasks();
        offlineItemDao.clearHistory();
        cacheItemDao.clear();
        EventBus.getDefault().post(new TaskEvents.DownloadEvent(TaskEvents.DownloadEvent.RECENT_LIST_CHANGED));
    }

    @Override
    public void release() {
        // The superclass release runs first, then the lists are cleared and only the history and
        // task helpers are closed, so no method that reads those two tables should run afterwards.
        super.release();
        ListUtils2.clear(runningTasks);
        ListUtils2.clear(taskList);
        offlineItemDao.close();
        taskDao.close();
    }

    @Override
    public void onResume() {
        // Wait marks are refreshed even when the queue turns out empty.
        updatePausedState();
        if (taskList.isEmpty()) {
            return;
        }
        // Storage permission is requested on every resume; tasks start only in the granted
        // callback.
        XXPermissions
                .with(ActivityTracker.getInstance().getCurrentActivity())
                .permission(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})
                .request(new OnPermissionCallback() {
                    @Override
                    public void onDenied(List<String> permissions, boolean doNoAskAgain) {
                        ImageUtils.showPermissionDialog(ActivityTracker.getInstance().getCurrentActivity(), null, 4);
                    }

                    @Override
                    public void onGranted(List<String> permissions, boolean doNoAskAgain) {
                        boolean rs = NetworkUtils2.isNetworkAvailable(context);
                        // Nothing starts without a network or under Wi-Fi-only; waiting tasks keep
                        // their marks until a later callback.
                        if (rs && !NetworkUtils2.isWifiOnly(context)) {
                            // Priority order: a task waiting for Wi-Fi, then one waiting for
                            // network, then one already marked downloading, then a plain waiting
                            // task. Each call returns once the slot is full, so for [A:1, B:7] B
                            // starts and A stays queued.
                            startQueuedWithStatus(8);
                            startQueuedWithStatus(7);
                            startQueuedWithStatus(2);
                            startQueuedWithStatus(1);
                        }
                    }
                });
    }

    /**
     * 暂停所有运行中的任务，改为等待Wi-Fi
     */
    @Override
    public void onWifiOnlyChanged() {
        // Every running download is moved to status 8 without checking the new setting value, so
        // it waits until onResume starts it again.
        List<DownloadTask> running = null;
        synchronized (runningTasks) {
            if (!runningTasks.isEmpty()) {
                running = new ArrayList<DownloadTask>(runningTasks.values());
            }
        }
        if (running != null) {
            for (DownloadTask _task : running) {
                _task.cancel();
                _task.clearListener();
                Five_DownloadTaskData task = _task.getTask();
                task.status = 8;
                taskDao.updateTaskProgress(task.taskId, task);
                EventBus.getDefault().post(new TaskEvents.DownloadEvent(-2, task));
                if (runningTasks.containsKey(task.taskId)) {
                    runningTasks.remove(task.taskId);
                }
            }
        }
    }


    /**
     * Identical steps to deleteLocalFile: preview row deleted by docid, then the item passed to
     * the file helper.
     */
    public void removeLocalFile(Five_ANObjectItem item) {
        cacheItemDao.delete(item.docid);
        objectFileHelper.isPreviewCached(item);
    }

    /**
     * 删除指定任务对应的本地文件
     */
    public void updateWatermark(String taskId, String waterMarkType) {
        // Every queued task with this id is handled, with no break; the caller's watermark type
        // decides the name, not the task's own.
        for (Five_DownloadTaskData task : taskList) {
            if (taskId != null && task.taskId.equals(taskId)) {
                Five_ANObjectItem item = task.objectItem.clone();
                // Type "2" uses the watermarked name on a clone, so the queued task's names stay
                // unchanged.
                if (waterMarkType.equals("2")) {
                    item.docname = item.getWaterMarkName();
                    item.display = item.docname;
                }
                objectFileHelper.isDocumentCached(item);
            }
        }
    }

    /**
     * 删除下载任务及其本地文件
     *
     * @param task
     */
    public void removeTask(Five_DownloadTaskData task) {
        // A null task skips the table, file and queue steps and only refreshes wait marks and
        // posts the event.
        if (task != null) {
            taskDao.deleteTask(task.taskId);
            // The clone takes the watermarked name when the task's own type is "2", so the file
            // handled matches the one this task downloads.
            Five_ANObjectItem item = task.objectItem.clone();
            if (item.waterMarkType.equals("2")) {
                item.docname = item.getWaterMarkName();
                item.display = item.docname;
            }
            objectFileHelper.isDocumentCached(item);
            // The caller's object is swapped for the queued instance with the same id, so the
            // removal and the running check below use the scheduler's copy.
            for (Five_DownloadTaskData _task : taskList) {
                if (task.taskId != null && _task.taskId.equals(task.taskId)) {
                    task = _task;
                }
            }
            if (taskList.contains(task)) {
                taskList.remove(task);
            }
        }
        // Only a task in the slot with status 2 or 4 has its download cancelled.
        if (task != null && runningTasks.containsKey(task.taskId) && (task.status == 2 || task.status == 4)) {
            DownloadTask downloadTask = runningTasks.get(task.taskId);
            runningTasks.remove(task.taskId);
            downloadTask.cancel();
        }
        // With the task gone the next waiting task may take the wait mark; no new download is
        // started here.
        updatePausedState();
        EventBus.getDefault().post(new TaskEvents.DownloadEvent(TaskEvents.DownloadEvent.TASKS_CHANGED));
    }

    // 更新任务水印类型，并删除原水印类型对应的本地文件
    public void updateTaskWatermark(String taskId, String waterMarkType) {
        // The watermark type is written to the table first, then a clone of the task item is used
        // for the file step.
        for (Five_DownloadTaskData task : taskList) {

            if (taskId != null && task.taskId.equals(taskId)) {
                taskDao.updateWatermark(taskId, waterMarkType);

                Five_ANObjectItem item = task.objectItem.clone();
                // The condition is the reverse of updateWatermark: when the new type is not "2"
                // the watermarked name is used, so the file under the other naming is handled.
                if (!waterMarkType.equals("2")) {
                    item.docname = item.getWaterMarkName();
                    item.display = item.docname;
                }
                objectFileHelper.isDocumentCached(item);
                // Only the task's stored watermark type changes in memory; its names stay as they
                // were.
                task.objectItem.waterMarkType = waterMarkType; // 任务中水印更新
            }
        }
    }

    /**
     * Deletes the rows in one call, drops the matching in-memory items (by equals), then passes
     * each item with a docid to the file helper.
     */
    public void deleteRecentItems(ArrayList<Five_ANObjectItem> items) {
        if (ListUtils2.isEmpty(items)) return;
        offlineItemDao.deleteItems(items);
        // Each item still in memory is removed.
        recentItems.removeAll(items);
        for (Five_ANObjectItem recentItem : items) {
            if (recentItem != null && !TextUtils.isEmpty(recentItem.docid)) {
                objectFileHelper.isDocumentCached(recentItem);
            }
        }
        EventBus.getDefault().post(new TaskEvents.DownloadEvent(TaskEvents.DownloadEvent.RECENT_LIST_CHANGED));
    }

    /**
     * 批量删除任务和任务文件
     *
     * @param tasks
     */
    public void removeTasks(ArrayList<Five_DownloadTaskData> tasks) {
        if (ListUtils2.isEmpty(tasks)) return;
        // Batch delete from the table and queue; files are handled with the item's plain names,
        // without the watermark switch used in removeTask.
        taskDao.deleteTasks(tasks);
        // Each task still in memory is removed.
        taskList.removeAll(tasks);
        for (Five_DownloadTaskData task : tasks) {
            objectFileHelper.isDocumentCached(task.objectItem);
            // The running check uses the status on the caller's objects, so a cancelled download
            // frees the slot only when that status is 2 or 4.
            if (runningTasks.containsKey(task.taskId) && (task.status == 2 || task.status == 4)) {
                DownloadTask downloadTask = runningTasks.get(task.taskId);
                runningTasks.remove(task.taskId);
                downloadTask.cancel();
            }
        }
        // Wait marks are refreshed and the freed slot refilled before listeners are told the list
        // changed.
        updatePausedState();
        scheduleNext();
        EventBus.getDefault().post(new TaskEvents.DownloadEvent(TaskEvents.DownloadEvent.TASKS_CHANGED));
    }


    /**
     * 仅Wi-Fi下载且没有运行中的任务时，将等待网络的任务改为等待Wi-Fi
     */
    @Override
    public void onMobileLeft() {
        // Applies only under Wi-Fi-only and when nothing is running.
        if (!NetworkUtils2.isWifiOnly(context)) {
            return;
        }
        synchronized (runningTasks) {
            if (!runningTasks.isEmpty()) {
                return;
            }
        }

        // An empty queue is reloaded from the table; if still empty, nothing changes.
        if (ListUtils2.isEmpty(taskList)) {
            taskList = taskDao.getAllTasks();
        }
        ArrayList<Five_DownloadTaskData> tasks = taskList;
        if (ListUtils2.isEmpty(tasks))
            return;
        // Only the first task waiting for network becomes a Wi-Fi wait, keeping the single-mark
        // rule of updatePausedState.
        for (Five_DownloadTaskData task : tasks) {
            if (task.status == 7) {
                task.status = 8;
                taskDao.updateTaskProgress(task.taskId, task);
                EventBus.getDefault().post(new TaskEvents.DownloadEvent(-2, task));
                break;
            }
        }
    }

    /**
     * 无网络时暂停所有运行中的任务
     */
    @Override
    public void onWifiLeft() {
        // Leaving Wi-Fi matters only when no network remains; a mobile connection keeps downloads
        // running.
        if (NetworkUtils2.isNetworkAvailable(context))
            return;
        List<DownloadTask> running = null;
        synchronized (runningTasks) {
            if (!runningTasks.isEmpty()) {
                running = new ArrayList<>(runningTasks.values());
            }
        }
        if (running != null) {
            for (DownloadTask _task : running) {
                _task.cancel();
                _task.clearListener();
                Five_DownloadTaskData task = _task.getTask();
                // Each stopped download waits as 8 under Wi-Fi-only or 7 otherwise, persisted and
                // announced with code -2.
                if (NetworkUtils2.isWifiOnly(context)) {
                    task.status = 8;
                } else {
                    task.status = 7;
                }
                taskDao.updateTaskProgress(task.taskId, task);
                EventBus.getDefault().post(new TaskEvents.DownloadEvent(-2, task));
                if (runningTasks.containsKey(task.taskId)) {
                    runningTasks.remove(task.taskId);
                }
            }
        }
    }

    /**
     * 重新开始任务：可以传输时停止当前运行的任务并启动该任务，否则更新为等待网络状态
     */
    public void restartTask(Five_DownloadTaskData task, boolean isOpenFile) {// 下载任务重启
        // The flag is set on the caller's object and on every queued task with the same id; the
        // last queued match becomes the task that is started.
        task.isOpenFile = isOpenFile;
        for (int i = 0; i < taskList.size(); i++) {
            if (task.taskId != null && taskList.get(i).taskId.equals(task.taskId)) {
                taskList.get(i).isOpenFile = isOpenFile;
                task = taskList.get(i);
            }
        }

        // 非打开文件且无可用网络时无法传输，只更新状态
        boolean rs = false;
        // Opening a file forces an attempt even when the network check fails.
        if (isOpenFile || NetworkUtils2.isNetworkAvailable(context)) {
            rs = true;
        }

        if (rs) {
            // Releasing first frees the single slot: any running download is cancelled and set
            // back to status 1 before this task takes over.
            onRelease();
            // A task missing from the queue is not started, although the release above has already
            // run.
            if (taskList.contains(task)) {
                int index = taskList.indexOf(task);
                task.status = 2;
                taskList.set(index, task);
                taskDao.updateTaskProgress(task.taskId, task);

                String key = objectFileHelper.getAbsoluteDocumentPath(task.objectItem);
                DownloadTask downloadTask = new DownloadTask(task, context);
                runningTasks.put(task.taskId, downloadTask);
                downloadTask.setListener(taskListener);
                String otag = downloadTask.getTask().objectItem.otag;
                String waterMarkType = downloadTask.getTask().objectItem.waterMarkType;
                downloadTask.startDownload(task.taskId, otag, key, waterMarkType);
                EventBus.getDefault().post(new TaskEvents.DownloadEvent(TaskEvents.DownloadEvent.TASKS_CHANGED));
            }
        } else {
            if (taskList.contains(task)) {
                // Every task waiting for network or Wi-Fi goes back to plain waiting first, so
                // only the chosen task keeps a wait mark.
                for (int i = 0; i < taskList.size(); i++) {
                    Five_DownloadTaskData _task = taskList.get(i);
                    // 修改当前任务为等待状态
                    if (_task.status == 7 || _task.status == 8) {
                        _task.status = 1;
                        taskDao.updateTaskProgress(_task.taskId, _task);
                        taskList.set(i, _task);
                    }
                }

                // 修改点击的任务
                int index = taskList.indexOf(task);
                // Connected Wi-Fi gives 7, otherwise Wi-Fi-only gives 8; with neither true the
                // task keeps its current status and is still persisted.
                if (NetworkUtils2.isWifiConnected(context)) {
                    task.status = 7;
                } else if (NetworkUtils2.isWifiOnly(context)) {
                    task.status = 8;
                }
                taskList.set(index, task);
                taskDao.updateTaskProgress(task.taskId, task);
                EventBus.getDefault().post(new TaskEvents.DownloadEvent(TaskEvents.DownloadEvent.TASKS_CHANGED));
            }
        }
    }

    /**
     * 父路径获取当前下载任务ID
     *
     * @param parentPath
     * @return
     */
    public ArrayList<String> getTaskIdsFor(String parentPath) {
        // Ids come from the task table, not the in-memory queue; an empty list is returned when
        // nothing matches.
        ArrayList<Five_DownloadTaskData> tasks = taskDao.getTasksByParentPath(parentPath);
        ArrayList<String> list = new ArrayList<>();
        if (!ListUtils2.isEmpty(tasks)) {
            for (Five_DownloadTaskData task : tasks) {
                list.add(task.taskId);
            }
        }
        return list;
    }

    /**
     * 启动指定状态的任务，直到运行中的任务数达到上限
     *
     * @param status
     */
    private void startQueuedWithStatus(int status) {
        // A full slot makes this a no-op, so later priority calls in onResume do nothing once a
        // task has started.
        if (runningTasks.size() < SINGLE_SLOT) {
            for (int i = 0; i < taskList.size(); i++) {
                Five_DownloadTaskData task = taskList.get(i);
                // Tasks already running are skipped, so a task marked 2 is not started twice.
                if (runningTasks.containsKey(task.taskId)) {
                    continue;
                }
                if (task.status == status) {
                    startTaskAt(i, task);
                    EventBus.getDefault().post(new TaskEvents.DownloadEvent(TaskEvents.DownloadEvent.TASKS_CHANGED));
                    // The loop ends as soon as the slot is full, so later tasks with the same
                    // status stay queued in order.
                    if (runningTasks.size() == SINGLE_SLOT) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * 启动对应任务，添加到当前运行的任务中（不是数据库中的任务）
     *
     * @param index
     * @param task  尝试执行的任务
     */
    private void startTaskAt(int index, Five_DownloadTaskData task) {
        String key = objectFileHelper.getAbsoluteDocumentPath(task.objectItem);
        // Status 2 is set before the DownloadTask is built, so the task it carries already reads
        // as downloading.
        task.status = 2;
        DownloadTask toStart = new DownloadTask(task, context);
        // The task is registered and the listener set before startDownload, so an early completion
        // or failure callback finds it in runningTasks and reaches taskListener.
        runningTasks.put(task.taskId, toStart);
        toStart.setListener(taskListener);
        String otag = toStart.getTask().objectItem.otag;
        String waterMarkType = toStart.getTask().objectItem.waterMarkType;
        toStart.startDownload(task.taskId, otag, key, waterMarkType);
        taskList.set(index, task);
        // The index comes from the caller's scan of taskList, so the list must not change between
        // that scan and this write.
        taskDao.updateTaskProgress(task.taskId, task);
    }
}
