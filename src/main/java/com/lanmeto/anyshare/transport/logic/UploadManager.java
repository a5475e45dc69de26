/*
 * Keeps the queue of unfinished upload tasks and the list of finished uploads, mirroring both in
 * two database helpers, and drives UploadTaskRunner objects that do the transfers. The constructor
 * loads both lists and calls scheduleTasks, which picks the next task by status; each runner
 * reports back through taskCallback, whose status switch moves finished tasks into history,
 * classifies failures and schedules the next task. The start paths check that runningTasks is
 * empty, or stop the current runners first, before starting another runner. Public pause, resume,
 * remove and network methods change a task's status, persist it through taskDb and post an
 * EventBus event so listeners can refresh.
 */
package com.lanmeto.anyshare.transport.logic;

import android.content.Context;
import android.text.TextUtils;

import com.lanmeto.anyshare.global.AppEvent;
import com.lanmeto.anyshare.transport.bean.UploadExtraInfo;
import com.lanmeto.anyshare.transport.bean.UploadTaskData;
import com.lanmeto.anyshare.transport.db.UploadHistoryDBHelper;
import com.lanmeto.anyshare.transport.db.UploadTaskDBHelper;
import com.lanmeto.anyshare.util.CollectionUtils;
import com.lanmeto.anyshare.util.NetworkUtils;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.util.SystemUtil;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.utils.PrefsUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UploadManager extends TransportManagerBase {
    /**
     * Unfinished tasks in queue order; list position decides which task of a given status starts
     * first, and the index-based set calls below rely on that order.
     */
    private ArrayList<UploadTaskData> taskList = new ArrayList<>();
    /**
     * Finished uploads, newest first because new entries are inserted at index 0; reloaded from
     * historyDb whenever it is found empty.
     */
    private ArrayList<ANObjectItem> historyItems = new ArrayList<>();
    /**
     * Runners keyed by taskId; its size is the gate every start path checks (size < 1), so an
     * entry left here blocks further scheduling.
     */
    private LinkedHashMap<String, UploadTaskRunner> runningTasks = new LinkedHashMap<>();
    private UploadHistoryDBHelper historyDb;
    private UploadTaskDBHelper taskDb;
    /**
     * Read once in the constructor and passed to every startUpload and resumeUpload call.
     */
    int partMinSize;

    /**
     * Shared by every runner this class creates; it dispatches on the status the runner has just
     * set on the task.
     */
    private TaskCallback<UploadTaskData> taskCallback = new TaskCallback<UploadTaskData>() {
        @Override
        public void onTaskUpdated(UploadTaskData task) {
            if (task == null) {
                return;
            }
            switch (task.status) {
                // Status 2 only triggers scheduling; nothing is removed or persisted here.
                case 2:
                    scheduleWhenIdle();
                    break;
                // Success path: the task leaves runningTasks and taskList first, so the
                // scheduleWhenIdle call at the end of this case sees an empty map and can start
                // the next task.
                case 3:
                    if (runningTasks.containsKey(task.taskId)) {
                        runningTasks.remove(task.taskId);
                    }
                    if (taskList.contains(task)) {
                        taskList.remove(task);
                    }
                    ANObjectItem tempItem = new ANObjectItem();
                    // Older history entries with the same docid are dropped so the new copy
                    // replaces them instead of appearing twice.
                    if (!historyItems.contains(task.fileItem)) {
                        for (int i = 0; i < historyItems.size(); i++) {
                            if (historyItems.get(i).docid.equals(task.fileItem.docid)) {
                                historyItems.remove(i);
                            }
                        }
                        // originalPath is set before cloning so the history copy carries the local
                        // file path.
                        task.fileItem.originalPath = task.getLocalFile().path;
                        tempItem = task.fileItem.clone();
                        // An empty in-memory history is reloaded from the database before the
                        // insert, so the list is not left holding only this one item; the database
                        // does not yet contain the new row at this point.
                        if (historyItems.size()==0){
                            historyItems = historyDb.queryAllHistory();
                        }
                        historyItems.add(0, tempItem);
                    }
                    // The task row is deleted, then any history row for the docid is deleted
                    // before inserting the new one, keeping one row per document; any exception
                    // here is swallowed so the events below are still posted.
                    try {
                        taskDb.deleteTask(task.taskId);
                        historyDb.deleteHistory(tempItem.docid);
                        tempItem.mParentDocId = task.getParentItem().docid;
                        historyDb.insertHistory(tempItem, task.getLocalFile().path);
                    } catch (Exception e) {
                    }
                    EventBus.getDefault().post(new AppEvent.TaskEvent(1004, task, tempItem));
                    EventBus.getDefault().post(new AppEvent.ActionEvent(4, task.fileItem));
                    if (!CollectionUtils.isEmpty(taskList)) {
                        scheduleWhenIdle();
                    }
                    break;
                // For the codes listed below the early return also skips the runningTasks removal
                // and the database update, so the runner stays in the map and no other task is
                // started through this path.
                case 5:
                    // 这些错误码不改变任务状态
                    if (task!=null&&(task.errorCode == ErrorCodeConstants.DEVICE_IS_ERASED
                            || task.errorCode == ErrorCodeConstants.DEVICE_IS_DISABLED
                            || task.errorCode == ErrorCodeConstants.DISABLED_OR_PAST_USER
                            || task.errorCode == ErrorCodeConstants.ACCOUNT_BINDED_WITH_OTHER_DEVICE
                            || task.errorCode == ErrorCodeConstants.ADEVICE_ANDROID_IS_LIMITED
                            ||task.errorCode== ErrorCodeConstants.NET_CHANGE_PLEASE_RELOGIN
                            ||task.errorCode == ErrorCodeConstants.INSUFFICIENT_SYSTEM_RESOURCES_TO_ACCESS
                            ||task.errorCode == ErrorCodeConstants.ACCOUNT_IP_LIMITED
                            ||task.errorCode == ErrorCodeConstants.USER_IS_DISABLED

                    )) {
                        return;
                    }
                    // 重置后重新上传
                    if (task.errorCode == ErrorCodeConstants.EXIST_SAME_TYPE_AND_SAME_NAME_FILE) {
                        // restartTask stops every runner and uploads this task again from scratch
                        // with uploadMode 2.
                        restartTask(task);
                        return;
                    }
                    if (runningTasks.containsKey(task.taskId)) {
                        runningTasks.remove(task.taskId);
                    }
                    // Status 4 is the value kept when the network does not allow uploading; in
                    // that case only the database write below runs, with no event and no
                    // scheduling.
                    task.status = 4;
                    if (NetworkUtils.canUpload(mContext)) {
                        //FileNotFoundException 文件在外部存储中被删除
                        if (task.exception != null && (task.exception instanceof FileNotFoundException || task.exception instanceof IllegalArgumentException)) {
                            task.status = 5;
                        } else if (task.errorCode == ErrorCodeConstants.QUOTA_IS_NOT_ENOUGH || task.errorCode == ErrorCodeConstants.NO_PERMISSION_DO_OPERATION
                                || task.errorCode == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS || task.errorCode == ErrorCodeConstants.THE_USER_HAS_BEEN_FROZEN
                                || task.errorCode == ErrorCodeConstants.THE_FOLDER_CREATE_HAS_BEEN_FROZEN || task.errorCode == ErrorCodeConstants.CHECK_UPLOAD_FILE_SIZE_ERROR
                                || task.errorCode == ErrorCodeConstants.FILE_UPLOAD_TYPE_FORBIDDEN || task.errorCode == ErrorCodeConstants.LARGE_FILE_TRANSFER_LIMITED
                                || task.errorCode == ErrorCodeConstants.ASC_USER_NOT_REALNAME_AUTH || task.errorCode == ErrorCodeConstants.ASC_DOC_AUTHOR_NOT_REALNAME_AUTH) {
                            task.status = 5;
                        } else {
                            task.status = 4;
                        }
                        // The runner was removed above, so this can start the next waiting task.
                        scheduleWhenIdle();
                        EventBus.getDefault().post(new AppEvent.TaskEvent(1005, task));
                    }
                    taskDb.updateTask(task.taskId, task);
                    break;
                // The runner is not removed here; pauseTask removes it before calling pause, so
                // this scheduling pass can proceed.
                case 4:
                    EventBus.getDefault().post(new AppEvent.TaskEvent(1000));
                    scheduleWhenIdle();
                    break;
                default:
                    break;
                // Statuses 1 and 9 are persisted and announced without touching the queue or
                // runningTasks.
                case 1:
                case 9:
                    taskDb.updateTask(task.taskId, task);
                    EventBus.getDefault().post(new AppEvent.TaskEvent(1000));
                    break;
                case 6:
                    // The parent change is stored and announced only when a new parent id was set;
                    // the multipart state below is stored in every case, so startTaskRunner can
                    // later call resumeUpload with the saved uploadId, docId, rev and partInfo.
                    if (!TextUtils.isEmpty(task.newParentId)) {
                        taskDb.updateParentId(task.taskId, task.newParentId);
                        EventBus.getDefault().post(new AppEvent.TaskEvent(1006, task, task.newParentId));
                    }
                    taskDb.updateMultipartInfo(task.taskId, task.getExtraInfo().uploadId, task.getExtraInfo().docId, task.getExtraInfo().rev, task.getExtraInfo().partInfo);

                    break;
            }
        }
    };

    /**
     * Both helpers must exist before the queries, and partMinSize must be read before
     * scheduleTasks, because startTaskRunner passes it to the runner.
     */
    public UploadManager(Context context) {
        super(context);
        historyDb = new UploadHistoryDBHelper(mContext);
        taskDb = new UploadTaskDBHelper(mContext);
        taskList = taskDb.queryAllTasks();
        historyItems = historyDb.queryAllHistory();
        // Falls back to 4194304 when the preference has no value.
        partMinSize = PrefsUtil.getInt("part_min_size", 4194304, mContext);
        // A null or empty query result is replaced with a new list so later add and isEmpty calls
        // work; the restore events are posted only when tasks were found.
        if (CollectionUtils.isEmpty(taskList)) {
            taskList = new ArrayList<>();
        } else {
            EventBus.getDefault().post(new AppEvent.TaskEvent(999));
            EventBus.getDefault().post(new AppEvent.FileEvent(5));
        }
        //启动时候调度任务队列
        scheduleTasks();
    }

    /**
     * Schedules only when no runner is registered; otherwise the running task's own callback will
     * schedule later.
     */
    private void scheduleWhenIdle() {
        if (runningTasks.size() < 1) {
            scheduleTasks();
        }
    }

    /**
     * Starts at most one task, trying statuses in the order 8, 7, 9, 1, 0; once a runner is
     * registered the later calls do nothing. Example: with taskList [A status 0, B status 7] and
     * upload allowed, B starts because 7 is scanned before 0.
     */
    public void scheduleTasks() {
        // 先处理正在运行的任务
        pauseFirstRunningTask();
        if (taskList.isEmpty() || !NetworkUtils.canUpload(mContext)) {
            return;
        }
        startTasksWithStatus(8);
        startTasksWithStatus(7);
        startTasksWithStatus(9);
        startTasksWithStatus(1);
        startTasksWithStatus(0);
    }

    private void startTasksWithStatus(int status) {
        // Scans in list order and stops after the first start, so of several tasks with the same
        // status the earliest in the list wins.
        if (runningTasks.size() < 1) {
            for (int i = 0; i < taskList.size(); i++) {
                UploadTaskData task = taskList.get(i);
                if (!runningTasks.containsKey(task.taskId)
                        && task.status == status) {
                    replaceTaskAt(i, task,task.status);
                    EventBus.getDefault().post(new AppEvent.TaskEvent(1000));
                    if (runningTasks.size() == 1) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * 启动任务
     *
     * @param i
     * @param task
     * @param newStatus
     */
    private void replaceTaskAt(int i, UploadTaskData task,int newStatus) {
        // startTaskRunner rewrites the status to 9 or 1 before updateTask persists it, so the
        // database records the started state; newStatus is not read.
        startTaskRunner(task);
        taskList.set(i, task);
        taskDb.updateTask(task.taskId, task);
    }

    /**
     * Unreadable local files and tasks whose getUniqueKey matches a queued task are ignored
     * without any event.
     */
    public void addTask(UploadTaskData newTask) {
        if (!new File(newTask.getLocalFile().path).canRead()) {
            return;
        }
        for (UploadTaskData task : taskList)
            if (newTask.getUniqueKey().equals(task.getUniqueKey())){
                return;
            }
        // While disconnected the new task gets status 8 only if no other task has 8; otherwise it
        // gets 0. Example: queue [A status 8] then add B: B becomes 0.
        if (NetworkUtils.isDisconnected(mContext)) {
            boolean hasWaitingManualPausedTask = false;
            for (UploadTaskData task : taskList) {
                if (task.status == 8) {
                    hasWaitingManualPausedTask = true;
                    break;
                }
            }
            if (!hasWaitingManualPausedTask) {
                newTask.status=8;
            }else {
                newTask.status=0;
            }
        } else {
            // Connected: start at once when no runner exists, else queue with status 0; the task
            // is added to taskList and inserted in the database after its status is set.
            if (runningTasks.size() < 1) {
                startTaskRunner(newTask);
            }else {
                newTask.status=0;
            }
        }

        taskList.add(newTask);
        taskDb.insertTask(newTask);
        EventBus.getDefault().post(new AppEvent.TaskEvent(1000));
    }

    /**
     * Only statuses 1, 7 and 8 are handled; for other statuses nothing happens.
     */
    public void pauseTask(UploadTaskData task) {
        switch (task.status) {
            case 1:
                // The runner is removed from the map before pause() so the resulting status-4
                // callback sees no running task; promoteWaitingTask then relabels the first
                // status-0 task.
                if (runningTasks.containsKey(task.taskId)) {
                    if (taskList.contains(task)) {
                        int index = taskList.indexOf(task);
                        task.status = 4;
                        taskList.set(index, task);
                        UploadTaskRunner taskRunner = runningTasks.get(task.taskId);
                        runningTasks.remove(task.taskId);
                        taskRunner.pause();
                        taskDb.updateTask(task.taskId, task);
                        promoteWaitingTask();
                        EventBus.getDefault().post(new AppEvent.TaskEvent(1000));
                    }
                }
                break;
            case 7:
            case 8:
                // A status 7 or 8 task is paused only while uploading is not allowed; otherwise
                // the call does nothing.
                if (!NetworkUtils.canUpload(mContext)) {
                    int index = taskList.indexOf(task);
                    task.status = 4;
                    taskList.set(index, task);
                    taskDb.updateTask(task.taskId, task);
                    promoteWaitingTask();
                    EventBus.getDefault().post(new AppEvent.TaskEvent(1000));
                }
                break;
        }
    }

    public void pauseAll() {
        // Each runner is paused and dropped, then every task in taskList is written with status 4
        // through updateAllStatus.
        for (String id : runningTasks.keySet()) {
            UploadTaskRunner taskRunner = runningTasks.get(id);
            taskRunner.pause();
            runningTasks.remove(id);
        }
        taskDb.updateAllStatus(taskList, 4);
        EventBus.getDefault().post(new AppEvent.TaskEvent(1000));
    }

    public void resumeTask(UploadTaskData task) {
        // Upload not allowed: every status 7 or 8 task is reset to 0 so only the resumed task
        // carries a waiting status, which is 7 on a mobile network, 8 when disconnected, and left
        // unchanged otherwise.
        if (!NetworkUtils.canUpload(mContext)) {
            if (taskList.contains(task)) {
                for (int i = 0; i < taskList.size(); i++) {
                    UploadTaskData taskData = taskList.get(i);
                    if (taskData.status == 7
                            || taskData.status == 8) {
                        taskData.status = 0;
                        taskDb.updateTask(taskData.taskId, taskData);
                        taskList.set(i, taskData);
                    }
                }
                int index = taskList.indexOf(task);
                if (NetworkUtils.isMobileNetwork(mContext)) {
                    task.status = 7;
                } else if (NetworkUtils.isDisconnected(mContext)) {
                    task.status = 8;
                }
                taskList.set(index, task);
                taskDb.updateTask(task.taskId, task);
                EventBus.getDefault().post(new AppEvent.TaskEvent(1000));
            }
        } else {
            // Upload allowed: stopAll cancels the current runner and sets its task back to 0, so
            // it is picked up again later, then this task starts directly.
            stopAll();
            if (taskList.contains(task)) {
                int index = taskList.indexOf(task);
                startTaskRunner(task);
                taskList.set(index, task);
                taskDb.updateTask(task.taskId, task);
                EventBus.getDefault().post(new AppEvent.TaskEvent(1000));
            }
        }
    }

    /**
     * 手动全部继续
     */
    public void resumeAll() {
        // After updateAllStatus, the first task whose in-memory status is 0 is resumed; resumeTask
        // handles stopping other runners or marking the wait.
        taskDb.updateAllStatus(taskList, 0);
        for (UploadTaskData taskData : taskList) {
            if (taskData.status == 0) {
                resumeTask(taskData);
                break;
            }
        }
        EventBus.getDefault().post(new AppEvent.TaskEvent(1000));
    }

    /**
     * 开始上传任务
     *
     * @param t
     */
    private void startTaskRunner(UploadTaskData t) {
        // A task already at 9 keeps it; otherwise it becomes 9 when the extra info is resumable
        // and has parts, else 1.
        if (t.status != 9) {
            if (t.getExtraInfo() != null&&t.getExtraInfo().resumable&&t.getExtraInfo().parts!=null){
                t.status = 9;
            }else {
                t.status = 1;
            }
        }
        UploadTaskRunner taskRunner = new UploadTaskRunner(t, taskDb, mContext);
        // The runner is registered before the upload starts, so the size gate already counts it.
        runningTasks.put(t.taskId, taskRunner);
        taskRunner.setCallback(taskCallback);
        File file = new File(t.getLocalFile().path);
        UploadExtraInfo info = t.getExtraInfo();
        // Without a saved uploadId the upload starts fresh with the task's uploadMode; with one,
        // resumeUpload continues from the multipart state stored by callback case 6.
        if (info == null||TextUtils.isEmpty(info.uploadId)) {
            taskRunner.startUpload(t, file, t.uploadMode, partMinSize);
        } else {
            taskRunner.resumeUpload(info.docId, file, info.rev, t.getLocalFile().size, info.uploadId, partMinSize, info.partInfo);
        }
    }

    /**
     * Stops all runners, resets stored progress and always starts a fresh upload with uploadMode
     * 2, ignoring any saved uploadId; the status change is not written to the task row here.
     */
    private void restartTask(UploadTaskData t) {
        stopAll();
        t.status = 1;
        t.uploadMode = 2;
        taskDb.resetUploadProgress(t.taskId);

        UploadTaskRunner taskRunner = new UploadTaskRunner(t, taskDb, mContext);
        runningTasks.put(t.taskId, taskRunner);
        taskRunner.setCallback(taskCallback);
        taskRunner.startUpload(t, new File(t.getLocalFile().path), t.uploadMode, partMinSize);
    }

    public void removeTask(UploadTaskData task) {
        if (task != null) {
            try {
                // A failing delete is ignored so the in-memory removal and runner cancel still
                // happen.
                taskDb.deleteTask(task.taskId);
            } catch (Exception e) {
            }
            if (taskList.contains(task)) {
                taskList.remove(task);
            }
        }
        if (runningTasks.containsKey(task.taskId)) {
            UploadTaskRunner taskRunner = runningTasks.get(task.taskId);
            runningTasks.remove(task.taskId);
            taskRunner.cancel();
        }
        // Frees or relabels the queue head: the first status-0 task may become 7 or 8 depending on
        // the network.
        promoteWaitingTask();
        EventBus.getDefault().post(new AppEvent.TaskEvent(1000));
    }

    public void removeTasks(ArrayList<UploadTaskData> task) {
        // Database failures are only printed; the in-memory list and runners are still cleaned up.
        if (!CollectionUtils.isEmpty(task)) {
            try {
                taskDb.deleteTasks(task);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each given task still in the list is removed from it.
            taskList.removeAll(task);

            for (String id : runningTasks.keySet()) {
                UploadTaskRunner taskRunner = runningTasks.get(id);
                // Runners are matched by their task data, so a runner is cancelled only when its
                // task object equals one in the given list.
                if (task.contains(taskRunner.getTaskData())) {
                    runningTasks.remove(id);
                    taskRunner.cancel();
                }
            }
            promoteWaitingTask();
            EventBus.getDefault().post(new AppEvent.TaskEvent(1000));
        }
    }

    /**
     * 将第一个等待中的任务标记为等待网络
     */
    private void promoteWaitingTask() {
        //查询文件是否有正在等待的任务
        if (!CollectionUtils.isEmpty(taskList)) {
            // Only the first status-0 task in list order is considered, and no runner is started
            // here.
            UploadTaskData taskData = null;
            int index = -1;
            for (int i = 0; i < taskList.size(); i++) {
                UploadTaskData t = taskList.get(i);
                if (t.status == 0) {
                    taskData = t;
                    index = i;
                    break;
                }
            }
            if (index != -1 && taskData != null) {
                // Disconnected: the task becomes 8 unless some task already has 8. Example: [A
                // status 8, B status 0] leaves B at 0.
                if (NetworkUtils.isDisconnected(mContext)) {
                    boolean hasWaitingManualPausedTask = false;
                    for (UploadTaskData task : taskList) {
                        if (task.status == 8) {
                            hasWaitingManualPausedTask = true;
                            break;
                        }
                    }
                    if (!hasWaitingManualPausedTask) {
                        taskData.status=8;
                        taskDb.updateTask(taskData.taskId, taskData);
                    }
                } else if (!SystemUtil.isWifiConnected(mContext)) {
                    boolean hasWaitingMobile = false;
                    for (UploadTaskData task : taskList) {
                        if (task.status == 7) {
                            hasWaitingMobile = true;
                            break;
                        }
                    }

                    if (!hasWaitingMobile) {
                        taskData.status=7;
                        taskDb.updateTask(taskData.taskId, taskData);
                    }

                }

                // The same object is written back at its index; the status change already happened
                // on that object.
                if (index != -1 && index < taskList.size() && (taskData != null)) {
                    taskList.set(index, taskData);
                }
            }
        }
    }

    /**
     * 将第一个运行中的任务标记为等待网络
     */
    private void pauseFirstRunningTask() {
        // Same rules as promoteWaitingTask, applied to the first status-1 task; the runner for
        // that task keeps running.
        if (!CollectionUtils.isEmpty(taskList)) {
            UploadTaskData taskData = null;
            int index = -1;
            for (int i = 0; i < taskList.size(); i++) {
                UploadTaskData t = taskList.get(i);
                if (t.status == 1) {
                    taskData = t;
                    index = i;
                    break;
                }
            }
            if (index != -1 && taskData != null) {
                if (NetworkUtils.isDisconnected(mContext)) {
                    boolean hasWaitingManualPausedTask = false;
                    for (UploadTaskData task : taskList) {
                        if (task.status == 8) {
                            hasWaitingManualPausedTask = true;
                            break;
                        }
                    }
                    if (!hasWaitingManualPausedTask) {
                        taskData.status=8;
                        taskDb.updateTask(taskData.taskId, taskData);
                    }
                } else if (!SystemUtil.isWifiConnected(mContext)) {
                    boolean hasWaitingMobile = false;
                    for (UploadTaskData task : taskList) {
                        if (task.status == 7) {
                            hasWaitingMobile = true;
                            break;
                        }
                    }

                    if (!hasWaitingMobile) {
                        taskData.status=7;
                        taskDb.updateTask(taskData.taskId, taskData);
                    }

                }
                if (index != -1 && index < taskList.size() && (taskData != null)) {
                    taskList.set(index, taskData);
                }
            }
        }
    }

    /**
     * Returns the live list, so callers' changes alter the queue itself.
     */
    public ArrayList<UploadTaskData> getTaskList() {
        return taskList;
    }

    public ArrayList<ANObjectItem> getHistoryItems() {
        // An empty in-memory history triggers a reload from the database before returning.
        if (historyItems.size()==0){
            historyItems = historyDb.queryAllHistory();
        }
        return historyItems;
    }

    /**
     * Only the first entry with a matching non-empty docid is updated; the database update and
     * event happen even when no entry matched.
     */
    public void updateHistoryItem(ANObjectItem item) {
        if (!CollectionUtils.isEmpty(historyItems)) {
            for (int i = 0; i < historyItems.size(); i++) {
                if (!TextUtils.isEmpty(historyItems.get(i).docid) && historyItems.get(i).docid.equals(item.docid)) {
                    historyItems.get(i).docname = item.docname;
                    historyItems.get(i).display = item.display;
                    break;
                }
            }
        }
        historyDb.updateHistoryName(item.docid, item.display, item.docname);
        EventBus.getDefault().post(new AppEvent.TaskEvent(1000));
    }

    public void removeHistoryItem(String id) {
        if (!CollectionUtils.isEmpty(historyItems)) {
            for (ANObjectItem item : historyItems) {
                if (!TextUtils.isEmpty(item.docid) && item.docid.equals(id)) {
                    // The break right after remove keeps the for-each from continuing over the
                    // changed list.
                    historyItems.remove(item);
                    break;
                }
            }
        }
        // The database row is deleted even when no in-memory entry matched.
        historyDb.deleteHistory(id);
        EventBus.getDefault().post(new AppEvent.TaskEvent(1007));
    }

    public void removeHistoryItems(ArrayList<ANObjectItem> items) {
        if (!CollectionUtils.isEmpty(items)) {
            try {
                historyDb.deleteHistories(items);
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (ANObjectItem item : items) {
                // Each given item removes at most one entry; the break after remove keeps the
                // inner for-each valid.
                for (ANObjectItem tempItem : historyItems) {
                    if (!TextUtils.isEmpty(tempItem.docid) && tempItem.docid.equals(item.docid)) {
                        historyItems.remove(tempItem);
                        break;
                    }
                }
            }
            EventBus.getDefault().post(new AppEvent.TaskEvent(1007));
        }
    }

    public void clearHistory() {
        // When the in-memory list is already empty nothing is deleted and no event is posted, even
        // if the database still has rows.
        if (!CollectionUtils.isEmpty(historyItems)) {
            historyItems.clear();
            historyDb.deleteAllHistory();
            EventBus.getDefault().post(new AppEvent.TaskEvent(1007));
        }
    }

    public void clearAll() {
        // stopAll persists running tasks first; the task rows are then deleted anyway along with
        // the lists.
        stopAll();
        CollectionUtils.clear(runningTasks);
        CollectionUtils.clear(taskList);
        taskDb.deleteAllTasks();
        clearHistory();
        EventBus.getDefault().post(new AppEvent.RefreshEvent(1007));
    }

    @Override
    public void release() {
        // The runner map is only cleared here, without cancelling runners, before both database
        // helpers are closed.
        super.release();
        CollectionUtils.clear(runningTasks);
        CollectionUtils.clear(taskList);
        historyDb.close();
        taskDb.close();
    }

    @Override
    public void stopAll() {
        List<UploadTaskRunner> tempRunners = null;
        // The runners are copied under a lock on runningTasks, so the loop below can remove
        // entries from the map while iterating the copy.
        synchronized (runningTasks) {
            if (!runningTasks.isEmpty()) {
                tempRunners = new ArrayList<>(runningTasks.values());
            }
        }
        if (tempRunners != null) {
            for (UploadTaskRunner taskRunner : tempRunners) {
                taskRunner.cancel();
                taskRunner.shutdown();
                UploadTaskData task = taskRunner.getTaskData();
                // Status 0 is in the scheduleTasks order, so stopped tasks will be started again
                // on the next scheduling pass.
                task.status = 0;
                try {
                    taskDb.updateTask(task.taskId, task);
                } catch (Exception e) {
                }
                if (runningTasks.containsKey(task.taskId)) {
                    runningTasks.remove(task.taskId);
                }
            }
        }
    }

    @Override
    public void suspendAll() {
        List<UploadTaskRunner> tempRunners = null;
        synchronized (runningTasks) {
            if (!runningTasks.isEmpty()) {
                tempRunners = new ArrayList<>(runningTasks.values());
            }
        }
        if (tempRunners != null) {
            for (UploadTaskRunner taskRunner : tempRunners) {
                taskRunner.cancel();
                taskRunner.shutdown();
                UploadTaskData task = taskRunner.getTaskData();
                // Disconnected tasks get 8 and all others get 7; event -2 announces each change.
                if (NetworkUtils.isDisconnected(mContext)) {
                    task.status = 8;
                } else {
                    task.status = 7;
                }
                taskDb.updateTask(task.taskId, task);
                EventBus.getDefault().post(new AppEvent.TaskEvent(-2, task));
                if (runningTasks.containsKey(task.taskId)) {
                    runningTasks.remove(task.taskId);
                }
            }
        }
    }

    @Override
    public void reschedule() {
        scheduleTasks();
    }

    @Override
    public void pauseAllForWifi() {
        List<UploadTaskRunner> tempRunners = null;
        synchronized (runningTasks) {
            if (!runningTasks.isEmpty()) {
                tempRunners = new ArrayList<>(runningTasks.values());
            }
        }
        if (tempRunners != null) {
            for (UploadTaskRunner taskRunner : tempRunners) {
                taskRunner.cancel();
                taskRunner.shutdown();
                UploadTaskData task = taskRunner.getTaskData();
                // Every stopped task gets status 8 regardless of the current network.
                task.status = 8;
                taskDb.updateTask(task.taskId, task);
                EventBus.getDefault().post(new AppEvent.TaskEvent(-2, task));
                if (runningTasks.containsKey(task.taskId)) {
                    runningTasks.remove(task.taskId);
                }
            }
        }
    }

    @Override
    public void onWifiConnected() {
        // Acts only when NetworkUtils reports disconnected and no runner is registered,
        // relabelling the first status-7 task as 8.
        if (NetworkUtils.isDisconnected(mContext)) {
            synchronized (runningTasks) {
                if (!runningTasks.isEmpty()) {
                    return;
                }
            }
            if (CollectionUtils.isEmpty(taskList)) {
                // An empty queue is reloaded from the database; the local variable then reads the
                // field, so it sees the reloaded list.
                taskList = taskDb.queryAllTasks();
            }
            ArrayList<UploadTaskData> taskList = this.taskList;
            if (!CollectionUtils.isEmpty(taskList)) {
                for (UploadTaskData task : taskList) {
                    if (task.status == 7) {
                        task.status = 8;
                        taskDb.updateTask(task.taskId, task);
                        EventBus.getDefault().post(new AppEvent.TaskEvent(-2, task));
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onNetworkChanged() {
        // Only mobile networks are handled: running uploads are cancelled and marked, or, with
        // none running, the first status-8 task becomes 7.
        if (NetworkUtils.isMobileNetwork(mContext)) {
            synchronized (runningTasks) {
                if (!runningTasks.isEmpty()) {
                    List<UploadTaskRunner> tempRunners = null;
                    tempRunners = new ArrayList<>(runningTasks.values());
                    if (tempRunners != null) {
                        for (UploadTaskRunner taskRunner : tempRunners) {
                            taskRunner.cancel();
                            taskRunner.shutdown();
                            UploadTaskData task = taskRunner.getTaskData();
                            if (NetworkUtils.isDisconnected(mContext)) {
                                task.status = 8;
                            } else {
                                task.status = 7;
                            }
                            taskDb.updateTask(task.taskId, task);
                            EventBus.getDefault().post(new AppEvent.TaskEvent(-2, task));
                            if (runningTasks.containsKey(task.taskId)) {
                                runningTasks.remove(task.taskId);
                            }
                        }
                    }
                    // Returning here skips the relabelling below, so at most one of the two
                    // actions happens per call.
                    return;
                }
            }
            if (CollectionUtils.isEmpty(taskList)) {
                taskList = taskDb.queryAllTasks();
            }
            ArrayList<UploadTaskData> taskList = this.taskList;
            if (!CollectionUtils.isEmpty(taskList)) {
                for (UploadTaskData task : taskList) {
                    if (task.status == 8) {
                        task.status = 7;
                        taskDb.updateTask(task.taskId, task);
                        // Event -1 is used for this relabel, unlike the -2 posted when runners are
                        // stopped.
                        EventBus.getDefault().post(new AppEvent.TaskEvent(-1, task));
                        break;
                    }
                }
            }
        }
    }

}
