/*
 * Keeps a queue of upload tasks in memory and in the task table, runs at most DEFAULT_LIMIT of
 * them at once through UploadTaskController workers, and keeps a newest-first list of finished
 * uploads in the item table. Public calls and the network callbacks inherited from
 * TransportController change task status codes, save them through taskDao.updateProgress and post
 * TaskEvents on the EventBus so listeners can refresh. Every worker reports back through the
 * shared listener, whose status switch saves progress, moves finished tasks into recentItems,
 * routes failures and calls restartIfIdle to start the next task. The tasks, workers and
 * recentItems fields are shared by all of these paths; workers is locked only while some callbacks
 * copy or check it.
 */
package com.lanmeto.anyshare.zfive.transport.logic;

import android.content.Context;
import android.text.TextUtils;

import com.lanmeto.anyshare.database.UploadTaskDao;
import com.lanmeto.anyshare.database.UploadedFileDao;
import com.lanmeto.anyshare.zfive.global.TaskEvents;
import com.lanmeto.anyshare.zfive.transport.bean.Five_UploadTaskData;
import com.lanmeto.anyshare.zfive.transport.bean.UploadExtraInfo;
import com.lanmeto.anyshare.zfive.util.ListUtils2;
import com.lanmeto.anyshare.zfive.util.NetworkUtils2;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.DeviceUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class FiveUploadManager extends TransportController {
    private static final String TAG = "Five_UploadManager";
    /**
     * Every start path compares workers.size() with this cap, so with a value of 1 only one upload
     * runs at a time and any other runnable task waits.
     */
    private static final int DEFAULT_LIMIT = 1;
    /**
     * Read once in the constructor and passed to every uploadBlock and uploadDoc call.
     */
    int partMinSize;

    /**
     * Mirrors the task table. The scheduling loops pick the first matching task in list order, and
     * addTask appends to the end, so list order decides which task waits least.
     */
    private ArrayList<Five_UploadTaskData> tasks = new ArrayList<>();
    /**
     * Newest first. It is reloaded from itemDao whenever it is found empty, in getRecentItems and
     * when a task finishes.
     */
    private ArrayList<Five_ANObjectItem> recentItems = new ArrayList<>();

    /**
     * Keyed by taskId; a task has a running upload only while its id is a key here, which is how
     * startTasksWithState skips tasks already running.
     */
    private LinkedHashMap<String, UploadTaskController> workers = new LinkedHashMap<>();
    /**
     * context is inherited from TransportController; field initializers run only after
     * super(context) has returned.
     */
    private UploadedFileDao itemDao = new UploadedFileDao(context);
    private UploadTaskDao taskDao = new UploadTaskDao(context);
    /**
     * Shared by every worker through setListener. It dispatches on the task's new status, and each
     * branch decides whether to save the row, post an event or start the next task.
     */
    private TaskListener<Five_UploadTaskData> listener = new TaskListener<Five_UploadTaskData>() {
        @Override
        public void onChanged(Five_UploadTaskData task) {
            if (task == null) {
                return;
            }

            switch (task.status) {
                case 1:
                case 9:
                    taskDao.updateProgress(task.taskId, task);
                    EventBus.getDefault().post(new TaskEvents.UploadErrorEvent(TaskEvents.UploadErrorEvent.TASKS_CHANGED));
                    break;
                case 2:
                    // Status 2 saves nothing and only starts another task if a slot is free.
                    restartIfIdle();
                    break;
                case 3:
                    // Status 3 is the finishing path: the task leaves workers and tasks, and a
                    // copy of its parent item goes to the top of the recent list and into the item
                    // table.
                    if (workers.containsKey(task.taskId)) {
                        workers.remove(task.taskId);
                    }
                    if (tasks.contains(task)) {
                        tasks.remove(task);
                    }
                    // Stays a new, empty item when task.parentItem is already in recentItems;
                    // otherwise it is replaced by the clone built below, and that object is what
                    // gets stored and posted.
                    Five_ANObjectItem item = new Five_ANObjectItem();
                    if (!recentItems.contains(task.parentItem)) {
                        // Drops older entries that share the parent item's docid, so the document
                        // appears only once after the new copy is added at index 0.
                        for (int i = 0; i < recentItems.size(); i++) {            //remove the duplicated item
                            if (recentItems.get(i).docid.equals(task.parentItem.docid)) {
                                recentItems.remove(i);
                            }
                        }
                        // Set before cloning so the clone carries the local file name.
                        task.parentItem.originalPath = task.getFileInfo().fileName;
                        item = task.parentItem.clone();
                        // An empty in-memory list is filled from itemDao first, so the new item is
                        // put on top of the stored rows rather than becoming the only entry.
                        if (recentItems.size() == 0) {
                            recentItems = itemDao.queryAll();
                        }
                        recentItems.add(0, item);
                    }
                    // Any exception from the three database calls is swallowed, so the events
                    // below are posted even if storage fails.
                    try {
                        taskDao.deleteByTaskId(task.taskId);
                        itemDao.deleteByDocId(item.docid);

                        item.mParentDocId = task.getObjectItem().docid;
                        itemDao.insertItem(item, task.getFileInfo().fileName);
                    } catch (Exception e) {
                    }
                    EventBus.getDefault().post(new TaskEvents.UploadErrorEvent(TaskEvents.UploadErrorEvent.TASK_FINISHED, task, item));
                    EventBus.getDefault().post(new TaskEvents.TaskEvent(TaskEvents.TaskEvent.ITEM_ADDED, task.parentItem));
                    // Another task is started only while unfinished tasks remain.
                    if (!ListUtils2.isEmpty(tasks)) {
                        restartIfIdle();
                    }
                    break;
                case 4:
                    EventBus.getDefault().post(new TaskEvents.UploadErrorEvent(TaskEvents.UploadErrorEvent.TASKS_CHANGED));
                    restartIfIdle();
                    break;
                case 5:
                    // server error codes that leave the task untouched
                    if (task != null && (task.errorCode == ErrorCodeConstants.DEVICE_IS_ERASED || task.errorCode == ErrorCodeConstants.DEVICE_IS_DISABLED || task.errorCode == ErrorCodeConstants.DISABLED_OR_PAST_USER || task.errorCode == ErrorCodeConstants.ACCOUNT_BINDED_WITH_OTHER_DEVICE || task.errorCode == ErrorCodeConstants.ADEVICE_ANDROID_IS_LIMITED || task.errorCode == ErrorCodeConstants.NET_CHANGE_PLEASE_RELOGIN||task.errorCode == ErrorCodeConstants.INSUFFICIENT_SYSTEM_RESOURCES_TO_ACCESS||task.errorCode == ErrorCodeConstants.ACCOUNT_IP_LIMITED||task.errorCode == ErrorCodeConstants.ADMIN_IDCARD_UNENABLE)) {
                        return;
                    }
                    // A same-type, same-name conflict is retried at once through runTask, which
                    // gives the retry the only slot and forces onDup 2.
                    if (task.errorCode == ErrorCodeConstants.EXIST_SAME_TYPE_AND_SAME_NAME_FILE) {
                        runTask(task);
                    } else {
                        if (workers.containsKey(task.taskId)) {
                            workers.remove(task.taskId);
                        }
                        // With no network the task keeps status 4 and is only saved. With a
                        // network, the error picks the status: a FileNotFoundException or
                        // IllegalArgumentException gives 5; for example errorCode
                        // QUOTA_IS_NOT_ENOUGH also gives 5, while a code outside the listed set
                        // gives 4.
                        task.status = 4;
                        if (NetworkUtils2.isNetworkAvailable(context)) {
                            if (task.error != null && (task.error instanceof FileNotFoundException || task.error instanceof IllegalArgumentException)) {
                                task.status = 5;
                            } else if (task.errorCode != ErrorCodeConstants.QUOTA_IS_NOT_ENOUGH && task.errorCode != ErrorCodeConstants.NO_PERMISSION_DO_OPERATION && task.errorCode != ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS && task.errorCode != ErrorCodeConstants.THE_USER_HAS_BEEN_FROZEN && task.errorCode != ErrorCodeConstants.THE_FOLDER_CREATE_HAS_BEEN_FROZEN && task.errorCode != ErrorCodeConstants.CHECK_UPLOAD_FILE_SIZE_ERROR && task.errorCode != ErrorCodeConstants.FILE_UPLOAD_TYPE_FORBIDDEN && task.errorCode != ErrorCodeConstants.LARGE_FILE_TRANSFER_LIMITED && task.errorCode != ErrorCodeConstants.ASC_USER_NOT_REALNAME_AUTH && task.errorCode != ErrorCodeConstants.ASC_DOC_AUTHOR_NOT_REALNAME_AUTH) {
                                task.status = 4;
                            } else {
                                // server error codes that mark the task as failed
                                task.status = 5;
                            }
                            // Both the next start and TASK_FAILED happen only when a network is
                            // available.
                            restartIfIdle();
                            EventBus.getDefault().post(new TaskEvents.UploadErrorEvent(TaskEvents.UploadErrorEvent.TASK_FAILED, task));
                        }
                        taskDao.updateProgress(task.taskId, task);
                    }
                    break;
                case 6:
                    // Status 6 saves the new title when parentDir is set, then always saves the
                    // part-upload checkpoint, which prepareTask later reads back to continue
                    // through uploadDoc.
                    if (!TextUtils.isEmpty(task.parentDir)) {
                        taskDao.updateTitle(task.taskId, task.parentDir);
                        EventBus.getDefault().post(new TaskEvents.UploadErrorEvent(TaskEvents.UploadErrorEvent.TASK_RENAMED, task, task.parentDir));
                    }
                    taskDao.updatePartUpload(task.taskId, task.getExtraInfo().uploadId, task.getExtraInfo().partDocId, task.getExtraInfo().rev, task.getExtraInfo().currentPartNo);
                    break;
            }
        }
    };


    /**
     * Restores persisted tasks and recent items. The part size defaults to 4 * 1024 * 1024 =
     * 4194304 bytes. When tasks were restored, TASKS_RESTORED and SHOW_TRANSPORT_DOT are posted,
     * then onResume schedules them.
     */
    public FiveUploadManager(Context context) {
        super(context);

        // The in-memory lists are replaced by what the DAOs return, so tasks saved in an earlier
        // run come back with their stored statuses.
        tasks = taskDao.queryAll();
        recentItems = itemDao.queryAll();
        partMinSize = AppPreferences.getIntValue("part_min_size", 4 * 1024 * 1024, context);

        // When nothing was restored a new ArrayList is used and no restore events are posted.
        if (ListUtils2.isEmpty(tasks)) {
            tasks = new ArrayList<>();
        } else {
            EventBus.getDefault().post(new TaskEvents.UploadErrorEvent(TaskEvents.UploadErrorEvent.TASKS_RESTORED));
            EventBus.getDefault().post(new TaskEvents.TaskStateEvent(TaskEvents.TaskStateEvent.SHOW_TRANSPORT_DOT));
        }

        onResume();
    }

    /**
     * Starts nothing. It finds the first task with status 0; in wifi-only mode it marks that task
     * 8 unless some task already has 8, and when not wifi-only and offline it marks it 7 unless
     * some task already has 7. For example, tasks with statuses [4, 0, 0] in wifi-only mode with
     * no 8 present become [4, 8, 0]. With a network and wifi-only off, nothing changes.
     */
    private void scheduleWaitingTask() {
        if (ListUtils2.isEmpty(tasks)) {
            return;
        }
        boolean existed = false;
        int oldPosition = -1;
        Five_UploadTaskData oldTask = null;
        for (int i = 0; i < tasks.size(); i++) {
            Five_UploadTaskData t = tasks.get(i);
            if (t.status == 0) {
                oldTask = t;
                oldPosition = i;
                break;
            }
        }
        if (oldPosition == -1 || oldTask == null) {
            return;
        }
        if (NetworkUtils2.isWifiOnly(context)) {
            for (Five_UploadTaskData task : tasks) {
                if (task.status == 8) {
                    existed = true;
                    break;
                }
            }
            if (!existed) {
                oldTask.status = 8;
                taskDao.updateProgress(oldTask.taskId, oldTask);
            }
        } else {
            if (!DeviceUtils.isNetworkAvailable(context)) {
                for (Five_UploadTaskData task : tasks) {
                    if (task.status == 7) {
                        existed = true;
                        break;
                    }
                }
                if (!existed) {
                    oldTask.status = 7;
                    taskDao.updateProgress(oldTask.taskId, oldTask);
                }
            }
        }

        if (oldPosition != -1 && oldPosition < tasks.size() && oldTask != null) {
            tasks.set(oldPosition, oldTask);
        }
    }

    /**
     * Same marking rules as scheduleWaitingTask, applied to the first task with status 1; onResume
     * calls it before starting anything.
     */
    private void schedulePausedTask() {
        if (ListUtils2.isEmpty(tasks)) {
            return;
        }
        boolean existed = false;
        int oldPosition = -1;
        Five_UploadTaskData oldTask = null;
        for (int i = 0; i < tasks.size(); i++) {
            Five_UploadTaskData t = tasks.get(i);
            if (t.status == 1) {
                oldTask = t;
                oldPosition = i;
                break;
            }
        }
        if (oldPosition == -1 || oldTask == null) {
            return;
        }
        if (NetworkUtils2.isWifiOnly(context)) {
            for (Five_UploadTaskData task : tasks) {
                if (task.status == 8) {
                    existed = true;
                    break;
                }
            }
            if (!existed) {
                oldTask.status = 8;

                taskDao.updateProgress(oldTask.taskId, oldTask);
            }
        } else {
            if (!DeviceUtils.isNetworkAvailable(context)) {
                for (Five_UploadTaskData task : tasks) {
                    if (task.status == 7) {
                        existed = true;
                        break;
                    }
                }
                if (!existed) {
                    oldTask.status = 7;

                    taskDao.updateProgress(oldTask.taskId, oldTask);
                }
            }
        }

        if (oldPosition != -1 && oldPosition < tasks.size() && oldTask != null) {
            tasks.set(oldPosition, oldTask);
        }
    }

    /**
     * Starts more tasks only when fewer workers than DEFAULT_LIMIT exist, so a callback never
     * starts a second upload next to a running one.
     */
    private void restartIfIdle() {
        if (workers.size() < DEFAULT_LIMIT) {
            onResume();
        }
    }

    @Override
    public void onWifiOnlyChanged() {
        List<UploadTaskController> list = null;
        // Only the copy is taken under the lock; the loop then removes entries from workers while
        // walking the copy.
        synchronized (workers) {
            if (!workers.isEmpty()) {
                list = new ArrayList<>(workers.values());
            }
        }
        if (list != null) {
            for (UploadTaskController worker : list) {
                worker.cancel();
                worker.detachListener();
                Five_UploadTaskData task = worker.getTask();
                task.status = 8;
                taskDao.updateProgress(task.taskId, task);
                EventBus.getDefault().post(new TaskEvents.UploadErrorEvent(-2, task));
                if (workers.containsKey(task.taskId)) {
                    workers.remove(task.taskId);
                }
            }
        }
    }

    @Override
    public void release() {
        super.release();
        ListUtils2.clear(workers);
        ListUtils2.clear(tasks);
        itemDao.close();
        taskDao.close();
    }

    /**
     * onRelease runs first, so running uploads are cancelled and their rows set to 0 before
     * deleteAll removes every task row; the recent list and its table are then emptied.
     */
    public void clearAll() {
        onRelease();
        ListUtils2.clear(workers);
        ListUtils2.clear(tasks);
        taskDao.deleteAll();

        clearRecentItems();
        EventBus.getDefault().post(new TaskEvents.DownloadEvent(1007));
    }

    /**
     * Returns the live list, so changes made by a caller change the manager's queue.
     */
    public ArrayList<Five_UploadTaskData> getTasks() {
        return tasks;
    }

    /**
     * Reloads from itemDao each time the list is empty.
     */
    public ArrayList<Five_ANObjectItem> getRecentItems() {
        if (recentItems.size() == 0) {
            recentItems = itemDao.queryAll();
        }
        return recentItems;
    }

    /**
     * Each worker is paused and dropped, then every task in the list is passed to
     * taskDao.updateState with 4.
     */
    public void pauseAll() {
        for (String key : workers.keySet()) {
            UploadTaskController worker = workers.get(key);
            worker.pause();
            workers.remove(key);
        }

        taskDao.updateState(tasks, 4);

        EventBus.getDefault().post(new TaskEvents.UploadErrorEvent(TaskEvents.UploadErrorEvent.TASKS_CHANGED));
    }

    /**
     * An empty list returns early, so no table delete or RECENT_LIST_CHANGED event happens.
     */
    public void clearRecentItems() {
        if (ListUtils2.isEmpty(recentItems)) {
            return;
        }
        recentItems.clear();
        itemDao.deleteAll();
        EventBus.getDefault().post(new TaskEvents.UploadErrorEvent(TaskEvents.UploadErrorEvent.RECENT_LIST_CHANGED));
    }

    public void startAll() {
        // Only the rows are updated here; the loop then resumes the first task whose in-memory
        // status is 0.
        taskDao.updateState(tasks, 0);

        for (Five_UploadTaskData task : tasks) {
            if (task.status == 0) {
                resumeTask(task);
                break;
            }
        }

        EventBus.getDefault().post(new TaskEvents.UploadErrorEvent(TaskEvents.UploadErrorEvent.TASKS_CHANGED));
    }

    /**
     * Cancels all running workers, forces onDup 2 and marks the stored row through markOndup
     * before starting a block upload.
     */
    private void runTask(Five_UploadTaskData task) {
        // Cancelling every worker first frees the single slot for the retry; the cancelled tasks
        // get status 0 and wait their turn.
        onRelease();
        task.status = 1;
        task.onDup = 2;

        taskDao.markOndup(task.taskId);
        UploadTaskController worker = new UploadTaskController(task, taskDao, context);
        workers.put(task.taskId, worker);
        worker.setListener(listener);

        final File file = new File(task.getFileInfo().fileName);
        worker.uploadBlock(task, file, task.onDup, partMinSize);
    }

    /**
     * Deletes the row, drops the task from the list, cancels its worker if one runs, then re-marks
     * the next waiting task through scheduleWaitingTask.
     */
    public void removeTask(Five_UploadTaskData task) {
        if (task != null) {
            try {
                taskDao.deleteByTaskId(task.taskId);
            } catch (Exception e) {
            }
            if (tasks.contains(task)) {
                tasks.remove(task);
            }
        }
        if (workers.containsKey(task.taskId)) {
            UploadTaskController worker = workers.get(task.taskId);
            workers.remove(task.taskId);
            worker.cancel();
        }

        scheduleWaitingTask();
        EventBus.getDefault().post(new TaskEvents.UploadErrorEvent(TaskEvents.UploadErrorEvent.TASKS_CHANGED));
    }

    public void pauseTask(Five_UploadTaskData task) {
        // Only statuses 1, 7 and 8 are handled; any other status leaves the task unchanged.
        switch (task.status) {
            case 1:
                // A status-1 task is paused only when it has a worker and is in the list; it
                // becomes 4, its worker is paused and dropped, and the next waiting task is
                // re-marked.
                if (workers.containsKey(task.taskId) && tasks.contains(task)) {
                    int positon = tasks.indexOf(task);
                    task.status = 4;
                    tasks.set(positon, task);
                    UploadTaskController worker = workers.get(task.taskId);
                    workers.remove(task.taskId);
                    worker.pause();
                    taskDao.updateProgress(task.taskId, task);
                    scheduleWaitingTask();
                    EventBus.getDefault().post(new TaskEvents.UploadErrorEvent(TaskEvents.UploadErrorEvent.TASKS_CHANGED));
                }
                break;
            case 7:
            case 8:
                // A 7 or 8 task is set to 4 only while offline; with a network it is left as it
                // is.
                if (!NetworkUtils2.isNetworkAvailable(context)) {
                    int p = tasks.indexOf(task);
                    task.status = 4;
                    tasks.set(p, task);
                    taskDao.updateProgress(task.taskId, task);
                    scheduleWaitingTask();
                    EventBus.getDefault().post(new TaskEvents.UploadErrorEvent(TaskEvents.UploadErrorEvent.TASKS_CHANGED));
                }
                break;
        }
    }

    public void resumeTask(Five_UploadTaskData task) {
        // Offline, every task with 7 or 8 is reset to 0, then the chosen task gets 7 when mobile
        // data is connected or 8 in wifi-only mode, so at most one task carries the marker. For
        // example, statuses [7, 4] resuming the second task while mobile is connected become [0,
        // 7]; when neither check holds, the task keeps its status.
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            if (tasks.contains(task)) {
                for (int index = 0; index < tasks.size(); index++) {
                    Five_UploadTaskData task2 = tasks.get(index);
                    if (task2.status == 7) {
                        task2.status = 0;
                        taskDao.updateProgress(task2.taskId, task2);
                        tasks.set(index, task2);
                    } else if (task2.status == 8) {
                        task2.status = 0;
                        taskDao.updateProgress(task2.taskId, task2);
                        tasks.set(index, task2);
                    }
                }
                int p = tasks.indexOf(task);
                if (NetworkUtils2.isMobileConnected(context)) {
                    task.status = 7;
                } else if (NetworkUtils2.isWifiOnly(context)) {
                    task.status = 8;
                }
                tasks.set(p, task);
                taskDao.updateProgress(task.taskId, task);
                EventBus.getDefault().post(new TaskEvents.UploadErrorEvent(TaskEvents.UploadErrorEvent.TASKS_CHANGED));
            }
        } else {
            // Online, any running upload is cancelled and reset to 0 so the chosen task takes the
            // slot through prepareTask.
            onRelease();
            if (tasks.contains(task)) {
                int p = tasks.indexOf(task);
                prepareTask(task);
                tasks.set(p, task);
                taskDao.updateProgress(task.taskId, task);
                EventBus.getDefault().post(new TaskEvents.UploadErrorEvent(TaskEvents.UploadErrorEvent.TASKS_CHANGED));
            }
        }
    }

    @Override
    public void onResume() {
        // Runs even in wifi-only mode, so a status-1 task can be re-marked 8 there, although
        // nothing is started in that mode.
        schedulePausedTask();
        if (tasks.isEmpty()) {
            return;
        }
        if (!NetworkUtils2.isWifiOnly(context)) {
            // States are tried in this order, not in list order: with tasks [0, 7] the 7 task
            // starts first. Each call returns at once when the slot is taken, so with a limit of 1
            // at most one task starts across all five calls.
            startTasksWithState(8);
            startTasksWithState(7);
            startTasksWithState(9);
            startTasksWithState(1);
            startTasksWithState(0);
        }
    }

    /**
     * Tasks that already have a worker are skipped. TASKS_CHANGED is posted for each task started.
     */
    private void startTasksWithState(int state) {
        if (workers.size() < DEFAULT_LIMIT) {
            for (int i = 0; i < tasks.size(); i++) {
                Five_UploadTaskData task = tasks.get(i);
                if (workers.containsKey(task.taskId)){
                    continue;
                }
                if (task.status == state) {
                    startTaskAt(i, task, state);
                    EventBus.getDefault().post(new TaskEvents.UploadErrorEvent(TaskEvents.UploadErrorEvent.TASKS_CHANGED));
                    // Stops as soon as the cap is reached, so later matching tasks stay in their
                    // state.
                    if (workers.size() == DEFAULT_LIMIT) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * A task already at 9 keeps it; otherwise it gets 9 when its extra info says the parts ended
     * and part info exists, else 1. The worker goes into workers and gets the listener before the
     * upload starts, so its callbacks find it there.
     */
    private void prepareTask(Five_UploadTaskData task) {
        if (task.status != 9) {
            if (task.getExtraInfo() != null && task.getExtraInfo().isEnded && task.getExtraInfo().partInfo != null) {
                task.status = 9;
            } else {
                task.status = 1;
            }
        }

        UploadTaskController worker = new UploadTaskController(task, taskDao, context);
        workers.put(task.taskId, worker);
        worker.setListener(listener);

        final File file = new File(task.getFileInfo().fileName);
        UploadExtraInfo info = task.getExtraInfo();
        // an upload id left from an earlier run continues that upload
        if (info != null && !TextUtils.isEmpty(info.uploadId)) {
            worker.uploadDoc(info.partDocId, file, info.rev, task.getFileInfo().filePath, info.uploadId, partMinSize, info.currentPartNo);
        } else {
            worker.uploadBlock(task, file, task.onDup, partMinSize);
        }
    }

    /**
     * Prepares and starts the task, writes it back at pos and saves its new status.
     */
    private void startTaskAt(int pos, Five_UploadTaskData task, int state) {
        prepareTask(task);
        tasks.set(pos, task);
        taskDao.updateProgress(task.taskId, task);
    }

    /**
     * A failed table delete is only printed, and the in-memory entries are still removed. Each
     * given item removes at most the first entry with the same non-empty docid; the break also
     * ends the inner iteration right after remove.
     */
    public void removeRecentItems(ArrayList<Five_ANObjectItem> items) {
        if (ListUtils2.isEmpty(items)) {
            return;
        }
        try {
            itemDao.deleteItems(items);
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (Five_ANObjectItem item : items) {
            for (Five_ANObjectItem i : recentItems) {
                if (!TextUtils.isEmpty(i.docid) && i.docid.equals(item.docid)) {
                    recentItems.remove(i);
                    break;
                }
            }
        }
        EventBus.getDefault().post(new TaskEvents.UploadErrorEvent(TaskEvents.UploadErrorEvent.RECENT_LIST_CHANGED));
    }

    @Override
    public void onRelease() {
        List<UploadTaskController> list = null;
        synchronized (workers) {
            if (!workers.isEmpty()) {
                list = new ArrayList<>(workers.values());
            }
        }
        if (list != null) {
            for (UploadTaskController worker : list) {
                worker.cancel();
                worker.detachListener();
                Five_UploadTaskData task = worker.getTask();
                task.status = 0;
                try {
                    taskDao.updateProgress(task.taskId, task);
                } catch (Exception e) {
                }
                if (workers.containsKey(task.taskId)) {
                    workers.remove(task.taskId);
                }
            }
        }
    }


    /**
     * A file that cannot be read, or a taskId already in the list, makes the call return with no
     * change and no event. In wifi-only mode the new task gets 8 unless another task already has
     * 8, in which case it gets 0. Otherwise it starts at once if a slot is free, or waits with 0.
     * prepareTask runs before taskDao.insert, so the upload starts before the row is written.
     */
    public void addTask(Five_UploadTaskData task) {
        final File file = new File(task.getFileInfo().fileName);

        if(!file.canRead()){
            return;
        }

        boolean isAddTask=true;

        for (Five_UploadTaskData upDataTask:tasks) {
            if(task.getTaskId().equals(upDataTask.getTaskId())){
                isAddTask=false;
                break;
            }
        }

        if(!isAddTask){
            return;
        }

        if (NetworkUtils2.isWifiOnly(context)) {
            boolean existed = false;
            for (Five_UploadTaskData task2 : tasks) {
                if (task2.status == 8) {
                    existed = true;
                    break;
                }
            }
            if (existed) {
                task.status = 0;
            } else {
                task.status = 8;
            }
        } else if (workers.size() < DEFAULT_LIMIT) {
            prepareTask(task);
        } else {
            task.status = 0;
        }

        tasks.add(task);
        taskDao.insert(task);
        EventBus.getDefault().post(new TaskEvents.UploadErrorEvent(TaskEvents.UploadErrorEvent.TASKS_CHANGED));
    }

    @Override
    public void onMobileLeft() {
        if (!NetworkUtils2.isWifiOnly(context)) {
            return;
        }
        synchronized (workers) {
            if (!workers.isEmpty()) {
                return;
            }
        }
        if (ListUtils2.isEmpty(tasks)) {
            tasks = taskDao.queryAll();
        }
        final ArrayList<Five_UploadTaskData> tsks = tasks;
        if (ListUtils2.isEmpty(tsks)) {
            return;
        }

        for (Five_UploadTaskData task : tsks) {
            if (task.status == 7) {
                task.status = 8;
                taskDao.updateProgress(task.taskId, task);
                EventBus.getDefault().post(new TaskEvents.UploadErrorEvent(-2, task));
                break;
            }
        }
    }

    @Override
    public void onMobileRestored() {
        if (!NetworkUtils2.isMobileConnected(context)) {
            return;
        }
        synchronized (workers) {
            if (!workers.isEmpty()) {
                List<UploadTaskController> list = new ArrayList<>(workers.values());
                for (UploadTaskController worker : list) {
                    worker.cancel();
                    worker.detachListener();
                    Five_UploadTaskData task = worker.getTask();
                    if (NetworkUtils2.isWifiOnly(context)) {
                        task.status = 8;
                    } else {
                        task.status = 7;
                    }
                    taskDao.updateProgress(task.taskId, task);
                    EventBus.getDefault().post(new TaskEvents.UploadErrorEvent(-2, task));
                    if (workers.containsKey(task.taskId)) {
                        workers.remove(task.taskId);
                    }
                }
                return;
            }
        }

        if (ListUtils2.isEmpty(tasks)) {
            tasks = taskDao.queryAll();
        }
        final ArrayList<Five_UploadTaskData> tsks = tasks;
        if (ListUtils2.isEmpty(tsks)) {
            return;
        }

        for (Five_UploadTaskData task : tsks) {
            if (task.status == 8) {
                task.status = 7;
                taskDao.updateProgress(task.taskId, task);
                EventBus.getDefault().post(new TaskEvents.UploadErrorEvent(-1, task));
                break;
            }
        }
    }

    @Override
    public void onNetworkAllowed() {
        onResume();
    }

    /**
     * A failed table delete is only printed; memory removal and worker cancellation still go
     * ahead, and the next waiting task is re-marked afterwards.
     */
    public void removeTasks(ArrayList<Five_UploadTaskData> delItems) {
        if (ListUtils2.isEmpty(delItems)) {
            return;
        }
        try {
            taskDao.deleteTasks(delItems);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each item of delItems still in memory is removed.
        tasks.removeAll(delItems);

        for (String key : workers.keySet()) {
            // Matches a worker by its task through List.contains, that is by the task's equals.
            if (delItems.contains(workers.get(key).getTask())) {
                UploadTaskController worker = workers.get(key);
                workers.remove(key);
                worker.cancel();
            }
        }

        scheduleWaitingTask();
        EventBus.getDefault().post(new TaskEvents.UploadErrorEvent(TaskEvents.UploadErrorEvent.TASKS_CHANGED));
    }

    /**
     * Renames only the first in-memory entry with the same non-empty docid, then always writes the
     * new names for that docid to the table.
     */
    public void updateRecentItem(Five_ANObjectItem item) {
        if (!ListUtils2.isEmpty(recentItems)) {
            for (int i = 0; i < recentItems.size(); i++) {
                if (!TextUtils.isEmpty(recentItems.get(i).docid) && recentItems.get(i).docid.equals(item.docid)) {
                    recentItems.get(i).docname = item.docname;
                    recentItems.get(i).display = item.display;
                    break;
                }
            }
        }

        itemDao.updateNames(item.docid, item.display, item.docname);
        EventBus.getDefault().post(new TaskEvents.UploadErrorEvent(TaskEvents.UploadErrorEvent.TASKS_CHANGED));
    }

    /**
     * The table row is deleted even when no in-memory entry matched.
     */
    public void removeRecentItem(String docid) {
        if (!ListUtils2.isEmpty(recentItems)) {
            for (Five_ANObjectItem i : recentItems) {
                if (!TextUtils.isEmpty(i.docid) && i.docid.equals(docid)) {
                    recentItems.remove(i);
                    break;
                }
            }
        }
        itemDao.deleteByDocId(docid);
        EventBus.getDefault().post(new TaskEvents.UploadErrorEvent(TaskEvents.UploadErrorEvent.RECENT_LIST_CHANGED));
    }

    /**
     * Only queries: it returns taskDao.existsByTitle for the two values and changes no state.
     */
    public boolean updateTaskKey(String onduPName, String partId) {
        return taskDao.existsByTitle(onduPName, partId);
    }

    @Override
    public void onWifiLeft() {
        List<UploadTaskController> list = null;
        synchronized (workers) {
            if (!workers.isEmpty()) {
                list = new ArrayList<>(workers.values());
            }
        }
        if (list != null) {
            for (UploadTaskController worker : list) {
                worker.cancel();
                worker.detachListener();
                Five_UploadTaskData task = worker.getTask();
                if (NetworkUtils2.isWifiOnly(context)) {
                    task.status = 8;
                } else {
                    task.status = 7;
                }
                taskDao.updateProgress(task.taskId, task);
                EventBus.getDefault().post(new TaskEvents.UploadErrorEvent(-2, task));
                if (workers.containsKey(task.taskId)) {
                    workers.remove(task.taskId);
                }
            }
        }
    }
}
