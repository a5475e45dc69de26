/*
 * Keeps the upload queue. Tasks loaded from the task table at construction and tasks added later
 * sit in uploading, and at most maxConcurrentUploads of them (one) run as UploadTask objects held
 * in runningTaskMap. Each running UploadTask reports back through uploadTaskObserver. Its handling
 * of finished, failed and part-progress reports updates the task table, posts
 * TaskMessages.UploadCommand events on EventBus and calls continueExecTask to pull the next
 * state-0 task. The base-class hooks onCancel, onExecute, onPause, onStop and onPrepare start
 * queued work, stop every running upload, or move waiting tasks between states 0, 7 and 8.
 */
package com.lanmeto.transport.backup

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.lanmeto.libcommon.base.ActivityTracker
import com.lanmeto.libcommon.bean.ANObjectItem
import com.lanmeto.libcommon.global.AppConstants
import com.lanmeto.libcommon.global.ErrorCodeConstants
import com.lanmeto.libcommon.helper.WifiSetupDao
import com.lanmeto.libcommon.utils.NetworkUtils
import com.lanmeto.libcommon.utils.SharedPreference
import com.lanmeto.modulebase.bean.transport.MultipartUploadInfo
import com.lanmeto.modulebase.bean.transport.UploadTaskData
import com.lanmeto.modulebase.cache2.UploadFileDao
import com.lanmeto.modulebase.cache2.UploadTaskDao2
import com.lanmeto.modulebase.message.Messages
import com.lanmeto.modulebase.message.TaskMessages
import com.lanmeto.modulebase.dialog2.RevConflictDlg
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.io.FileNotFoundException

class UploadManager(context: Context) : NetworkTaskBase(context) {
    /**
     * Every queued task whatever its state, including running, paused and failed ones. execTask
     * moves a started task to index 0, and the observer's state-3 branch removes it.
     */
    var uploading = ArrayList<UploadTaskData>()  //上传任务队列
        private set
    /**
     * Finished items, newest first: filled from historyDBHelper in init, and the observer inserts
     * each newly finished item at index 0 unless the list already contains it.
     */
    private var completedTasks = ArrayList<ANObjectItem>()  //完成任务队列
    /**
     * Running uploads keyed by taskId, in start order. Its size against maxConcurrentUploads
     * decides whether continueExecTask, the start helpers and clickSwitchTaskStatus may start
     * another task.
     */
    private val runningTaskMap = LinkedHashMap<String, UploadTask>(maxConcurrentUploads)  //当前上传任务线程

    /**
     * Holds finished-upload records, read into completedTasks in init and written by the
     * observer's state-3 branch.
     */
    private var historyDBHelper = UploadFileDao()
    /**
     * Persists each queued task's state, title and part info; init rebuilds uploading from it.
     */
    private var taskDBHelper = UploadTaskDao2()

    /**
     * Receives the reports of every UploadTask this manager starts and branches on the reported
     * state: 1, 3, 5 and 6 are handled, and any other value is ignored.
     */
    private val uploadTaskObserver: TaskObserver<UploadTaskData> = object : TaskObserver<UploadTaskData> {
        override fun onUpdate(task: UploadTaskData) {
            when (task.state) {
                1 -> {
                    // Persisting state 1 means that after a restart init finds the task as 1 and
                    // re-evaluates it with checkTaskStatus.
                    taskDBHelper.updateState(task.taskId, task)
                    EventBus.getDefault().post(TaskMessages.UploadCommand(TaskMessages.UploadCommand.TASK_UPDATED, task))
                }
                3 -> {
                    // Order matters: the task leaves runningTaskMap and uploading before the empty
                    // check below, so when the last task finishes both are empty and
                    // ALL_TASKS_FINISHED is posted instead of scheduling another task.
                    runningTaskMap.remove(task.taskId)
                    uploading.remove(task)
                    taskDBHelper.deleteByTaskId(task.taskId)
                    EventBus.getDefault().post(
                        TaskMessages.UploadCommand(
                            TaskMessages.UploadCommand.TASK_REMOVED,
                            task
                        )
                    )
                    val uploadedFile = task.parentItem
                    // If history already has a record whose docid matches this taskId, the earlier
                    // uploaded entry is deleted through UploadDBUtils before the new record is
                    // inserted.
                    val lastRecord = historyDBHelper.getByDocId(task.taskId)
                    if (lastRecord?.docid != null)
                        UploadDBUtils.getInstance(context).deleteUploaded(uploadedFile)
                    // The history record gets its parent docid from task.objectItem and stores the
                    // local file path.
                    uploadedFile.mParentDocId = task.objectItem.docid
                    historyDBHelper.insert(uploadedFile, task.fileInfo.path)
                    // The contains check relies on ANObjectItem equality; originalPath is set only
                    // when the item is newly added to completedTasks.
                    if (!completedTasks.contains(uploadedFile)) {
                        task.parentItem.originalPath = task.fileInfo.path
                        completedTasks.add(0, uploadedFile)
                    }
                    // Action 4 carries the finished item on a separate message type, in addition
                    // to the TASK_FINISHED command below.
                    EventBus.getDefault()
                        .post(
                            Messages.ActionPayload(
                                4,
                                task.parentItem
                            )
                        )
                    EventBus.getDefault()
                        .post(TaskMessages.UploadCommand(TaskMessages.UploadCommand.TASK_FINISHED, task))
                    // With one slot, finishing the only queued task leaves both collections empty;
                    // with two queued, the second is still in uploading, so continueExecTask
                    // starts it.
                    if (uploading.isEmpty() && runningTaskMap.isEmpty()) {
                        EventBus.getDefault()
                            .post(TaskMessages.UploadCommand(TaskMessages.UploadCommand.ALL_TASKS_FINISHED, task))
                    } else {
                        continueExecTask()
                    }
                }
                5 -> {
                    // These account and device codes get no handling here: the task is not removed
                    // from runningTaskMap, persisted or announced.
                    when (task.errorCode) {
                        ErrorCodeConstants.DEVICE_IS_ERASED,
                        ErrorCodeConstants.DEVICE_IS_DISABLED,
                        ErrorCodeConstants.DISABLED_OR_PAST_USER,
                        ErrorCodeConstants.ACCOUNT_BINDED_WITH_OTHER_DEVICE,
                        ErrorCodeConstants.ADEVICE_ANDROID_IS_LIMITED,
                        ErrorCodeConstants.NET_CHANGE_PLEASE_RELOGIN,
                        ErrorCodeConstants.INSUFFICIENT_SYSTEM_RESOURCES_TO_ACCESS,
                        ErrorCodeConstants.ACCOUNT_IP_LIMITED,
                        ErrorCodeConstants.USER_IS_DISABLED -> {
                        }
                        // A same-name clash restarts this task with auto-rename through
                        // createTaskBySameNameException.
                        ErrorCodeConstants.EXIST_SAME_TYPE_AND_SAME_NAME_FILE -> createTaskBySameNameException(task)
                        ErrorCodeConstants.EVFS_ERR_UPLOAD_FILE_VERSION_CONFLICT -> {
                            // The version-conflict dialog is shown on the current foreground
                            // activity. The task changes only when the user picks a name, and
                            // createTaskByRevConflict then restarts it under that name.
                            val activity: Activity = ActivityTracker.getInstance().currentActivity
                            RevConflictDlg.showUploadRevConflictDlg(activity,
                                task.fileInfo.name,
                                SharedPreference.getString(SharedPreference.PRE_USERNAME, ""),
                                object : RevConflictDlg.RevConflictDlgClick {
                                    override fun onNameChosen(newFileName: String) {
                                        createTaskByRevConflict(task, newFileName)
                                    }
                                })
                        }
                        else -> {
                            // Every other error frees the slot and defaults the task to 4.
                            runningTaskMap.remove(task.taskId)
                            task.state = 4
                            // When isNetworkAllowed is true, the error is sorted into 5 or 4 and
                            // the next ready task is started. Otherwise the task is just stored as
                            // 4 and announced, and nothing else starts.
                            if (isNetworkAllowed) {
                                when (task.error) {
                                    is FileNotFoundException, is IllegalArgumentException -> {
                                        // These exception types are marked 5, which pauseAllTasks,
                                        // resumeAllTasks, onStop, onPause and onPrepare all leave
                                        // unchanged.
                                        task.state = 5
                                    }
                                    else -> {
                                        when (task.errorCode) {
                                            // Quota, permission, frozen, size, type, name-length
                                            // and missing-object codes are also marked 5. Any
                                            // other code keeps 4.
                                            ErrorCodeConstants.QUOTA_IS_NOT_ENOUGH, ErrorCodeConstants.NO_PERMISSION_DO_OPERATION, ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS,
                                            ErrorCodeConstants.THE_USER_HAS_BEEN_FROZEN, ErrorCodeConstants.THE_FOLDER_CREATE_HAS_BEEN_FROZEN,
                                            ErrorCodeConstants.CHECK_UPLOAD_FILE_SIZE_ERROR, ErrorCodeConstants.FILE_UPLOAD_TYPE_FORBIDDEN, ErrorCodeConstants.LARGE_FILE_TRANSFER_LIMITED,
                                            ErrorCodeConstants.ASC_USER_NOT_REALNAME_AUTH,
                                            ErrorCodeConstants.ASC_DOC_AUTHOR_NOT_REALNAME_AUTH, ErrorCodeConstants.FILE_NAME_TOO_LONG, ErrorCodeConstants.FILE_NOT_EXIST
                                            -> {
                                                task.state = 5
                                            }
                                            else -> {
                                                task.state = 4
                                            }
                                        }
                                    }
                                }
                                taskDBHelper.updateState(task.taskId, task)
                                EventBus.getDefault().post(TaskMessages.UploadCommand(TaskMessages.UploadCommand.TASK_FAILED, task))
                                continueExecTask()
                            } else {
                                taskDBHelper.updateState(task.taskId, task)
                                EventBus.getDefault().post(TaskMessages.UploadCommand(TaskMessages.UploadCommand.TASK_FAILED, task))
                            }
                        }
                    }
                }
                6 -> {
                    // On a part-progress report, a non-empty uploadDocId is stored as the task's
                    // title and sent along with TASK_RENAMED.
                    if (!TextUtils.isEmpty(task.uploadDocId)) {
                        taskDBHelper.updateTitle(task.taskId, task.uploadDocId)
                        EventBus.getDefault().post(TaskMessages.UploadCommand(TaskMessages.UploadCommand.TASK_RENAMED, task, task.uploadDocId))
                    }
                    // The saved uploadId, part docid, rev and current part number are what
                    // execTask reads from partInfo to resume a multipart upload instead of
                    // starting over.
                    val partInfo = task.partInfo
                    taskDBHelper.updatePartUpload(
                        task.taskId,
                        partInfo.uploadId,
                        partInfo.partDocId,
                        partInfo.rev,
                        partInfo.currentPartNo
                    )
                }
            }
        }
    }

    /**
     * Size threshold passed to every start and resume call. It is read once in init from the
     * part_min_size preference, default 4 * 1024 * 1024 = 4,194,304 bytes.
     */
    private val partMinSize: Int

    init {
        // wifiOnly is true when the current user's Wi-Fi setting is unset; checkTaskStatus uses it
        // to choose 8 over 7.
        wifiOnly = WifiSetupDao().isWifiUnset(SharedPreference.getUserId())
        uploading.clear()
        val list = taskDBHelper.getAll()

        // Nothing runs right after construction, so tasks saved as 1, 0, 7 or 8 are re-evaluated:
        // for example, a saved 1 with isNetworkAllowed false, wifiOnly true and no green channel
        // becomes 8. Saved 4 and 5 are kept.
        for (task in list) {
            if (task.state == 1
                || task.state == 0
                || task.state == 7
                || task.state == 8
            ) {
                checkTaskStatus(task)
                taskDBHelper.updateState(task.taskId, task)
            }
        }
        // All loaded tasks are queued in stored order, paused and failed ones included.
        uploading.addAll(list)

        completedTasks.clear()
        completedTasks.addAll(historyDBHelper.all)
        partMinSize = SharedPreference.getInt("part_min_size", 4 * 1024 * 1024)
        // ActionParams 100 is posted only when restored tasks exist.
        if (uploading.isNotEmpty())
            EventBus.getDefault()
                .post(Messages.ActionParams(100))
        // Starts the first eligible restored task at once; with an empty queue onCancel returns
        // immediately.
        continueExecTask()
    }

    /**
     * onCancel is this class's scheduler. With maxConcurrentUploads = 1 it runs only when nothing
     * is running (size 0 < 1).
     */
    private fun continueExecTask() {
        if (runningTaskMap.size < maxConcurrentUploads) {
            onCancel()
        }
    }

    /**
     * Picks the first green-channel task in state 0, in queue order. onCancel tries this whenever
     * a connection exists, even when isNetworkAllowed is false.
     */
    private fun startWorksByGreenChannel() {
        if (runningTaskMap.size >= maxConcurrentUploads) {
            return
        }
        var queryTask: UploadTaskData? = null
        for (uploadTaskInfo in uploading) {
            if (uploadTaskInfo.greenChannel && uploadTaskInfo.state == 0) {
                queryTask = uploadTaskInfo
                break
            }
        }
        if (queryTask != null) {
            execTask(queryTask)
        }
    }

    /**
     * Picks the first state-0 task in queue order. Because execTask moves started tasks to index
     * 0, the front holds recently started tasks, not the oldest ones.
     */
    private fun startWorksByStatus() {
        if (runningTaskMap.size >= maxConcurrentUploads) {
            return
        }
        var queryTask: UploadTaskData? = null
        for (uploadTaskInfo in uploading) {
            if (uploadTaskInfo.state == 0) {
                queryTask = uploadTaskInfo
                break
            }
        }
        if (queryTask != null) {
            execTask(queryTask)
        }
    }

    /**
     * After the base start, only the in-memory map and lists are cleared; the task table and
     * history are left as they are.
     */
    override fun start() {
        super.start()
        runningTaskMap.clear()
        uploading.clear()
        completedTasks.clear()
    }

    /**
     * Synchronized like the other base-class hooks. Green-channel tasks need only a connection;
     * the general pass also needs isNetworkAllowed. Both passes check the slot count, so with one
     * slot at most one of them starts a task per call.
     */
    @Synchronized
    override fun onCancel() {
        if (uploading.isEmpty())
            return
        if (NetworkUtils.isConnected(context)) {
            startWorksByGreenChannel()
        }
        if (isNetworkAllowed) {
            startWorksByStatus()
        }
    }

    /**
     * Stops every running upload: each is cancelled, set to 0, 7 or 8 by checkTaskStatus, removed,
     * persisted and announced. Nothing new is started here, so resumeTask and the restart paths
     * follow it with their own start call.
     */
    @Synchronized
    override fun onExecute() {
        for ((key, value) in runningTaskMap) {
            value.cancelTask()
            val task = value.uploadTaskData
            checkTaskStatus(task)

            runningTaskMap.remove(key)
            taskDBHelper.updateState(key, task)
            EventBus.getDefault().post(
                TaskMessages.UploadCommand(
                    TaskMessages.UploadCommand.TASK_UPDATED,
                    task
                )
            )
        }
    }

    /**
     * Stops running uploads, empties the queue, announces TASKS_CLEARED and clears UploadDBUtils.
     * completedTasks is kept.
     */
    fun clearAll() {
        onExecute()
        runningTaskMap.clear()
        uploading.clear()
        runningTaskMap.clear()
        EventBus.getDefault().post(TaskMessages.UploadCommand(TaskMessages.UploadCommand.TASKS_CLEARED))
        UploadDBUtils.getInstance(context).clearAll()
    }

    /**
     * Cancels running uploads, then sets every task except state 5 to 4, ready and waiting ones
     * included. Because both start helpers pick only state 0, nothing runs until resumed; no
     * scheduling happens here.
     */
    fun pauseAllTasks() {
        for (key in runningTaskMap.keys) {
            val uploadTask = runningTaskMap[key]
            if (uploadTask != null) {
                uploadTask.cancelTask()
                runningTaskMap.remove(key)
            }
        }
        for (uploadTaskInfo in uploading) {
            if (uploadTaskInfo.state != 5) {
                uploadTaskInfo.state = 4
                taskDBHelper.updateState(uploadTaskInfo.taskId, uploadTaskInfo)
                EventBus.getDefault().post(
                    TaskMessages.UploadCommand(
                        TaskMessages.UploadCommand.TASK_UPDATED,
                        uploadTaskInfo
                    )
                )
            }
        }
    }

    /**
     * Every task that is neither 5 nor 1 goes to 0, 7 or 8 through checkTaskStatus, is persisted
     * and announced; then the scheduler starts the first eligible one.
     */
    fun resumeAllTasks() {
        for (uploadTaskInfo in uploading) {
            if (uploadTaskInfo.state != 5 && uploadTaskInfo.state != 1) {
                checkTaskStatus(uploadTaskInfo)
                taskDBHelper.updateState(uploadTaskInfo.taskId, uploadTaskInfo)
                EventBus.getDefault().post(
                    TaskMessages.UploadCommand(
                        TaskMessages.UploadCommand.TASK_UPDATED,
                        uploadTaskInfo
                    )
                )
            }
        }
        continueExecTask()
    }

    /**
     * batchCancelTask passes false, so it sends one TASKS_REMOVED event for the whole batch instead
     * of a TASK_REMOVED per task.
     */
    private fun cancelTaskByTaskId(taskId: String, notifyRemoveTask: Boolean = true) {
        // Unknown ids are ignored. A running upload is cancelled and removed from the map before
        // the task leaves the queue and the table.
        val taskInfo = findTaskInQueue(taskId)
        if (taskInfo != null) {
            val uploadTask = runningTaskMap[taskInfo.taskId]
            if (uploadTask != null) {
                uploadTask.cancelTask()
                runningTaskMap.remove(taskInfo.taskId)
            }
            uploading.remove(taskInfo)
            taskDBHelper.deleteByTaskId(taskInfo.taskId)
            if (notifyRemoveTask)
                EventBus.getDefault().post(
                    TaskMessages.UploadCommand(
                        TaskMessages.UploadCommand.TASK_REMOVED,
                        taskInfo
                    )
                )
        }
    }

    /**
     * stopWorks first frees the slot. This path bypasses execTask: the task is not moved to the
     * front, no TASK_STARTED event is sent, and any saved part info is ignored in favour of a full
     * upload.
     */
    private fun createTaskBySameNameException(taskInfo: UploadTaskData) {
        // onExecute cancels every running upload, this task's included, and resets their states
        // through checkTaskStatus; this task's state is then overwritten with 1 in memory only,
        // since this path does not call updateState.
        onExecute()
        taskInfo.state = 1
        taskInfo.onDup = AppConstants.CHECK_NAME_IF_SAME__AUTO_RENAME
        taskDBHelper.markOnDupSkipped(taskInfo.taskId)
        val uploadTask = UploadTask(taskInfo, taskDBHelper, context)
        runningTaskMap[taskInfo.taskId] = uploadTask
        uploadTask.setObserver(uploadTaskObserver)
        uploadTask.startTaskForLargeFile(
            taskInfo,
            File(taskInfo.fileInfo.path),
            taskInfo.onDup,
            partMinSize
        )
    }

    /**
     * Linear search by taskId using TextUtils.equals; returns null when no queued task matches.
     */
    private fun findTaskInQueue(taskId: String): UploadTaskData? {
        var taskInfo: UploadTaskData? = null
        for (uploadTaskInfo in uploading) {
            if (TextUtils.equals(uploadTaskInfo.taskId, taskId)) {
                taskInfo = uploadTaskInfo
                break
            }
        }
        return taskInfo
    }

    /**
     * Cancels running uploads and sets them to 0. It then moves every task not in 5, 4 or 8 to 8,
     * persisted and announced. Every green-channel task, whatever its earlier state, is then set
     * to 0 in memory when a connection exists, or to 7 and persisted otherwise. If any became 0,
     * onCancel starts one.
     */
    @Synchronized
    override fun onStop() {
        for (key in runningTaskMap.keys) {
            val uploadTask = runningTaskMap[key]
            if (uploadTask != null) {
                uploadTask.cancelTask()
                uploadTask.uploadTaskData.state = 0
                runningTaskMap.remove(key)
            }
        }

        if (uploading.isEmpty()) {
            return
        }
        var greenChannelTaskReady = false
        for (uploadTaskInfo in uploading) {
            if (uploadTaskInfo.state != 5 && uploadTaskInfo.state != 4
                && uploadTaskInfo.state != 8
            ) {
                uploadTaskInfo.state = 8
                taskDBHelper.updateState(uploadTaskInfo.taskId, uploadTaskInfo)
                EventBus.getDefault().post(
                    TaskMessages.UploadCommand(
                        TaskMessages.UploadCommand.TASK_UPDATED,
                        uploadTaskInfo
                    )
                )
            }
            if (uploadTaskInfo.greenChannel) {
                if (NetworkUtils.isConnected(context)) {
                    greenChannelTaskReady = true
                    uploadTaskInfo.state = 0
                } else {
                    uploadTaskInfo.state = 7
                    taskDBHelper.updateState(uploadTaskInfo.taskId, uploadTaskInfo)
                    EventBus.getDefault().post(
                        TaskMessages.UploadCommand(
                            TaskMessages.UploadCommand.TASK_UPDATED,
                            uploadTaskInfo
                        )
                    )
                }
            }
        }
        if (greenChannelTaskReady) {
            onCancel()
        }
    }

    /**
     * When the task may not run now (not green channel and isNetworkAllowed false), a paused or
     * ready task only moves to 7 or 8. Otherwise every running upload is stopped and this task
     * starts at once, whatever its state, without the slot check.
     */
    fun resumeTask(taskId: String) {
        val taskInfo = findTaskInQueue(taskId)
        if (taskInfo != null) {
            if (!taskInfo.greenChannel && !isNetworkAllowed) {
                if (taskInfo.state == 4 || taskInfo.state == 0) {
                    checkTaskStatus(taskInfo)
                    taskDBHelper.updateState(taskInfo.taskId, taskInfo)
                    EventBus.getDefault().post(
                        TaskMessages.UploadCommand(
                            TaskMessages.UploadCommand.TASK_UPDATED,
                            taskInfo
                        )
                    )
                    continueExecTask()
                }
            } else {
                onExecute()
                execTask(taskInfo)
            }

        }
    }

    // 0: ready, 7: waiting for network, 8: waiting for Wi-Fi
    private fun checkTaskStatus(task: UploadTaskData) {
        // Green channel or isNetworkAllowed gives 0. Otherwise wifiOnly decides: for example
        // greenChannel false, isNetworkAllowed false and wifiOnly true gives 8.
        val state =
            if (task.greenChannel || isNetworkAllowed) 0 else if (wifiOnly) 8 else 7
        task.state = state
    }

    /**
     * One toggle per click. A running task with a live UploadTask becomes 4 and frees the slot. A
     * task in 4 becomes 0 when the slot is busy, starts when it is free, or waits as 8 or 7 when
     * it may not run. A task in 0 takes the slot from the running upload. Other states do nothing.
     */
    fun clickSwitchTaskStatus(taskId: String) {
        val taskInfo = findTaskInQueue(taskId)
        if (taskInfo != null) {
            if (taskInfo.state == 1) {
                val uploadTask = runningTaskMap[taskInfo.taskId]
                if (uploadTask != null) {
                    uploadTask.cancelTask()
                    runningTaskMap.remove(taskInfo.taskId)
                    taskInfo.state = 4
                    taskDBHelper.updateState(taskInfo.taskId, taskInfo)
                    EventBus.getDefault().post(TaskMessages.UploadCommand(TaskMessages.UploadCommand.TASK_UPDATED, taskInfo))
                    continueExecTask()
                }
            } else if (taskInfo.state == 4) {
                if (taskInfo.greenChannel || isNetworkAllowed) {
                    if (runningTaskMap.size >= maxConcurrentUploads) {
                        taskInfo.state = 0
                        taskDBHelper.updateState(taskInfo.taskId, taskInfo)
                        EventBus.getDefault().post(TaskMessages.UploadCommand(TaskMessages.UploadCommand.TASK_UPDATED, taskInfo))
                    } else {
                        execTask(taskInfo)
                    }
                } else {
                    taskInfo.state =
                        if (wifiOnly) 8 else 7
                    taskDBHelper.updateState(taskInfo.taskId, taskInfo)
                    EventBus.getDefault().post(TaskMessages.UploadCommand(TaskMessages.UploadCommand.TASK_UPDATED, taskInfo))
                }
            } else if (taskInfo.state == 0) {
                if (runningTaskMap.size >= maxConcurrentUploads) {
                    // With one slot the loop cancels the single running upload, returns it to 0 so
                    // the scheduler can pick it again, and breaks after the first entry.
                    for (key in runningTaskMap.keys) {
                        val uploadTask = runningTaskMap[key] ?: continue
                        uploadTask.cancelTask()
                        runningTaskMap.remove(key)
                        uploadTask.uploadTaskData.state = 0
                        taskDBHelper.updateState(uploadTask.uploadTaskData.taskId, uploadTask.uploadTaskData)
                        EventBus.getDefault().post(
                            TaskMessages.UploadCommand(
                                TaskMessages.UploadCommand.TASK_UPDATED,
                                uploadTask.uploadTaskData
                            )
                        )
                        break
                    }
                    execTask(taskInfo)
                } else {
                    execTask(taskInfo)
                }
            }
        }
    }

    /**
     * Applies to any queued task not already 4 or 5. A running one is cancelled and its slot
     * offered to the next ready task before this task is marked 4; as its state is still 1 during
     * that call, it is not picked.
     */
    fun pauseTask(taskId: String) {
        val taskInfo = findTaskInQueue(taskId)
        if (taskInfo != null && taskInfo.state != 5
            && taskInfo.state != 4
        ) {
            val uploadTask = runningTaskMap[taskInfo.taskId]
            if (uploadTask != null) {
                uploadTask.cancelTask()
                runningTaskMap.remove(taskInfo.taskId)
                continueExecTask()
            }
            taskInfo.state = 4
            taskDBHelper.updateState(taskInfo.taskId, taskInfo)
            EventBus.getDefault().post(TaskMessages.UploadCommand(TaskMessages.UploadCommand.TASK_UPDATED, taskInfo))
        }
    }

    /**
     * Removes the task from the running map, queue and table, then fills the freed slot.
     */
    fun cancelTask(taskId: String) {
        cancelTaskByTaskId(taskId)
        continueExecTask()
    }

    /**
     * Called from the conflict dialog callback. It stops every running upload, renames the task,
     * stores the new name as its title and restarts it as a full upload with auto-rename,
     * bypassing execTask.
     */
    fun createTaskByRevConflict(taskInfo: UploadTaskData, newFileName: String) {
        onExecute()
        taskInfo.state = 1
        taskInfo.fileInfo.name = newFileName
        taskInfo.onDup = AppConstants.CHECK_NAME_IF_SAME__AUTO_RENAME
        taskDBHelper.updateTitle(taskInfo.taskId, newFileName)
        val uploadTask = UploadTask(taskInfo, taskDBHelper, context)
        runningTaskMap[taskInfo.taskId] = uploadTask
        uploadTask.setObserver(uploadTaskObserver)
        uploadTask.startTaskForLargeFile(taskInfo, File(taskInfo.fileInfo.path), taskInfo.onDup, partMinSize)

    }

    /**
     * A null list does nothing. Ids not found in the queue are skipped, but the TASKS_REMOVED
     * payload is a copy of the whole given list; no scheduling follows.
     */
    fun batchCancelTask(tasks: List<UploadTaskData>?) {
        if (tasks == null) {
            return
        }
        for (uploadTaskInfo in tasks) {
            cancelTaskByTaskId(
                uploadTaskInfo.taskId,
                false
            )
        }
        EventBus.getDefault().post(
            TaskMessages.UploadCommand(
                TaskMessages.UploadCommand.TASKS_REMOVED,
                ArrayList(tasks)
            )
        )
    }

    /**
     * Starts an upload without a slot check: callers either check runningTaskMap.size first or
     * call onExecute.
     */
    private fun execTask(task: UploadTaskData) {
        task.state = 1
        val uploadTask = UploadTask(task, taskDBHelper, context)
        runningTaskMap[task.taskId] = uploadTask
        uploadTask.setObserver(uploadTaskObserver)
        // Moves the started task to the front; indexOf of -1 (not queued) or 0 leaves the list
        // unchanged.
        if (uploading.indexOf(task) > 0) {
            uploading.remove(task)
            uploading.add(0, task)
        }
        taskDBHelper.updateState(task.taskId, task)
        EventBus.getDefault().post(
            TaskMessages.UploadCommand(
                TaskMessages.UploadCommand.TASK_STARTED,
                task
            )
        )
        val uploadFile = File(task.fileInfo.path)
        val partInfo: MultipartUploadInfo? = task.partInfo
        // A saved uploadId resumes the multipart upload from currentPartNo with the saved part
        // docid and rev; a null partInfo or empty uploadId starts from the beginning and passes
        // onDup.
        if (partInfo == null || TextUtils.isEmpty(partInfo.uploadId)) {
            uploadTask.startTaskForLargeFile(task, uploadFile, task.onDup, partMinSize)
        } else {
            uploadTask.resumeTaskForLargeFile(
                partInfo.partDocId,
                uploadFile,
                partInfo.rev,
                task.fileInfo.name,
                partInfo.uploadId,
                partMinSize,
                partInfo.currentPartNo
            )
        }

    }

    /**
     * Returns false for an unreadable file or a taskId already queued. An accepted task gets 0, 7
     * or 8 from checkTaskStatus, is appended to the end of the queue, inserted in the table and
     * announced with TASK_ADDED.
     */
    private fun addTaskInQueueAndDB(taskData: UploadTaskData): Boolean {
        val uploadFile = File(taskData.fileInfo.path)
        if (!uploadFile.canRead()) {
            return false
        }
        val taskId = taskData.taskId
        val uploadTaskInfo = findTaskInQueue(taskId)
        if (uploadTaskInfo != null)
            return false
        checkTaskStatus(taskData)
        uploading.add(taskData)
        taskDBHelper.insert(taskData)
        EventBus.getDefault().post(TaskMessages.UploadCommand(TaskMessages.UploadCommand.TASK_ADDED, taskData))
        return true
    }

    fun addTaskInQueue(taskInfo: UploadTaskData) {
        if (addTaskInQueueAndDB(taskInfo)) {
            continueExecTask()
        }
    }

    /**
     * The scheduler runs once after the batch, and only if at least one task was accepted; an
     * empty list does nothing.
     */
    fun addTaskInQueue(taskInfos: List<UploadTaskData>) {
        var addSuccess = false
        for (uploadTaskData in taskInfos) {
            if (addTaskInQueueAndDB(uploadTaskData)) {
                addSuccess = true
            }
        }
        if (addSuccess) {
            continueExecTask()
        }
    }

    /**
     * Cancels running uploads, then moves every task other than 5, 4 and 7 to 7, persisted and
     * announced. Unlike onStop, it makes no exception for green-channel tasks and starts nothing.
     */
    @Synchronized
    override fun onPause() {
        for (key in runningTaskMap.keys) {
            val uploadTask = runningTaskMap[key]
            if (uploadTask != null) {
                uploadTask.cancelTask()
                uploadTask.uploadTaskData.state = 0
                runningTaskMap.remove(key)
            }
        }
        if (uploading.isEmpty()) {
            return
        }
        for (uploadTaskInfo in uploading) {
            if (uploadTaskInfo.state != 5 && uploadTaskInfo.state != 4
                && uploadTaskInfo.state != 7
            ) {
                uploadTaskInfo.state = 7
                taskDBHelper.updateState(uploadTaskInfo.taskId, uploadTaskInfo)
                EventBus.getDefault().post(
                    TaskMessages.UploadCommand(
                        TaskMessages.UploadCommand.TASK_UPDATED,
                        uploadTaskInfo
                    )
                )
            }
        }
    }

    /**
     * Returns every task other than 5, 4 and 0 (so 1, 7 and 8) to 0, persisted and announced, then
     * schedules; paused and failed tasks stay as they are.
     */
    @Synchronized
    override fun onPrepare() {
        if (uploading.isEmpty()) {
            return
        }
        for (uploadTaskInfo in uploading) {
            if (uploadTaskInfo.state != 5 && uploadTaskInfo.state != 4
                && uploadTaskInfo.state != 0
            ) {
                uploadTaskInfo.state = 0
                taskDBHelper.updateState(uploadTaskInfo.taskId, uploadTaskInfo)
                EventBus.getDefault().post(
                    TaskMessages.UploadCommand(
                        TaskMessages.UploadCommand.TASK_UPDATED,
                        uploadTaskInfo
                    )
                )
            }
        }
        onCancel()
    }

    companion object {
        /**
         * Every slot check in this class compares runningTaskMap.size with this value of one.
         */
        private const val maxConcurrentUploads = 1
    }
}
