/*
 * Keeps a queue of download tasks in memory and in a task table, runs at most MAX_RUNNING_TASKS of
 * them as DownloadTask objects, and moves finished items into a completed list and a history
 * table. Each public call (add, pause, resume, cancel, switch, batch cancel) changes a task's
 * status, writes it with taskDbHelper and posts a TaskMessages.DownloadCommand on EventBus so
 * listeners can refresh. Running tasks report back through one shared observer, which updates the
 * queue and calls refillWorkers. The overridden onPrepare, onPause and onStop hooks change waiting
 * statuses, and onCancel requests storage permission before it starts the next status-1 task,
 * taking green-channel tasks first.
 */
package com.lanmeto.transport.backup

import android.content.Context
import android.media.MediaScannerConnection
import android.text.TextUtils
import com.lanmeto.libcommon.base.ActivityTracker
import com.lanmeto.libcommon.bean.ANObjectItem
import com.lanmeto.libcommon.global.ErrorCodeConstants
import com.lanmeto.libcommon.helper.WifiSetupDao
import com.lanmeto.libcommon.thread.WorkThread
import com.lanmeto.libcommon.utils.LogUtils
import com.lanmeto.libcommon.utils.NetworkUtils
import com.lanmeto.libcommon.utils.PublicStaticMethod
import com.lanmeto.libcommon.utils.SharedPreference
import com.lanmeto.modulebase.bean.transport.DownloadTaskData
import com.lanmeto.modulebase.cache.ObjectCache
import com.lanmeto.modulebase.cache2.DownloadHistoryDbHelper
import com.lanmeto.modulebase.cache2.DownloadTaskDbHelper
import com.lanmeto.modulebase.message.Messages
import com.lanmeto.modulebase.message.TaskMessages
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import org.greenrobot.eventbus.EventBus
import java.io.File

/**
 * 下载任务管理
 * 任务状态：1 准备，2 下载中，3 暂停，4 完成，5 出错，7 等待网络，8 等待WLAN
 */
class DownloadManager(context: Context) : NetworkTaskBase(context) {
    companion object {
        const val TAG = "DownloadManager"
        /**
         * Caps the size of runningTaskMap, and every start path checks against it. With a value of
         * 1, a new task can start only after the running one is paused or removed, as
         * clickSwitchTaskStatus (status 1), resumeTask and addTaskInQueue with isOpenFile do.
         */
        private const val MAX_RUNNING_TASKS = 1
    }

    //等待区 + 执行区的下载任务
    var downloadTasks = ArrayList<DownloadTaskData>()
        /**
         * Outside code can read the queue but cannot replace it. execTask moves the task it starts
         * to index 0, so the running task sits first whenever it is in the queue.
         */
        private set

    /**
     * Newest first: a completion inserts at index 0 and skips an item the list already contains
     * (by equals), so downloading the same item twice leaves one entry.
     */
    private val completedItems = ArrayList<ANObjectItem>()// 下载列表全部已完成的任务
    /**
     * Keyed by taskId. An entry is added only in execTask and is removed when the task finishes,
     * fails, is paused, is preempted or is cancelled, which frees the slot that refillWorkers
     * checks.
     */
    private val runningTaskMap = LinkedHashMap<String, DownloadTask>(MAX_RUNNING_TASKS)// 正在下载的任务 task Map
    /**
     * Holds finished items, read into completedItems at construction and written on each
     * completion.
     */
    private val historyDbHelper = DownloadHistoryDbHelper()
    /**
     * Holds the queued tasks with their statuses, so init can rebuild downloadTasks from it.
     */
    private val taskDbHelper = DownloadTaskDbHelper()

    /**
     * execTask attaches this one observer to every DownloadTask and branches on the event's
     * status. 4 completes the task, 2 stores progress and 5 handles errors. Any other status
     * reported by a DownloadTask is ignored here.
     */
    private val downloadTaskObserver: TaskObserver<DownloadTaskData> =
        object : TaskObserver<DownloadTaskData> {
            override fun onUpdate(event: DownloadTaskData) {
                when (event.status) {
                    4 -> {// 下载完成
                        // Removing the entry first frees the slot, so the refillWorkers call
                        // further down can start another task.
                        runningTaskMap.remove(event.taskId)
                        downloadTasks.remove(event)
                        taskDbHelper.deleteTask(event.taskId)
                        EventBus.getDefault()
                            .post(TaskMessages.DownloadCommand(TaskMessages.DownloadCommand.TASK_REMOVED,
                                event))
                        val objectItem = event.objectItem
                        val downloadedFile = historyDbHelper.getItem(objectItem.docid)
                        // A history row with a non-null docid means the item was downloaded
                        // before. DownloadDataManager updates that record, and insertItem then
                        // writes the item.
                        if (downloadedFile?.docid != null) {// 已有下载记录，更新该记录
                            DownloadDataManager.getInstance(context).updateDownloaded(objectItem)
                        }
                        historyDbHelper.insertItem(objectItem)
                        if (!completedItems.contains(objectItem)) {
                            completedItems.add(0, objectItem)
                        }
                        EventBus.getDefault()
                            .post(Messages.ActionPayload(5,
                                event.objectItem))
                        // TASK_FINISHED is posted before the file copy and the media scan below,
                        // so listeners get it before either has run.
                        EventBus.getDefault()
                            .post(TaskMessages.DownloadCommand(TaskMessages.DownloadCommand.TASK_FINISHED,
                                event))
                        // ALL_TASKS_FINISHED is posted only when both the queue and the running map are
                        // empty; otherwise the next ready task is started.
                        if (downloadTasks.isEmpty() && runningTaskMap.isEmpty()) {// 任务队列是空的，流程结束
                            EventBus.getDefault()
                                .post(TaskMessages.DownloadCommand(TaskMessages.DownloadCommand.ALL_TASKS_FINISHED,
                                    event))
                        } else {// 还有任务在下载，遍历状态，选择合适任务执行
                            refillWorkers()
                        }
                        // The copy is queued on WorkThread, so this observer does not wait for it
                        // and the statements after it run straight away.
                        WorkThread.getInstance().post(object :Runnable{
                            override fun run() {
                                DownloadDataManager.getInstance(context).copyFile(event.objectItem)
                            }
                        })
                        // 保存成功刷新系统相册
                        val filePath: String = SharedPreference.getDefaultDownloadPlace() + File.separator + event.objectItem.docname
                        MediaScannerConnection.scanFile(context, arrayOf(filePath), null, null)

                    }
                    2 -> {// 下载进行中
                        // Only the status row is written and TASK_UPDATED is posted. The task
                        // keeps its slot in runningTaskMap.
                        taskDbHelper.updateStatus(event.taskId, event)
                        EventBus.getDefault()
                            .post(TaskMessages.DownloadCommand(TaskMessages.DownloadCommand.TASK_UPDATED,
                                event))
                    }
                    5 -> {// 出错
                        // The failed task gives up its slot whichever branch follows. Only the
                        // first and last branches refill it, though.
                        runningTaskMap.remove(event.taskId)
                        val reasonCode = event.errorCode
                        // These two codes are marked as error (5) straight away and the slot is
                        // refilled at once.
                        if (ErrorCodeConstants.FILE_NAME_TOO_LONG == reasonCode || ErrorCodeConstants.FILE_PATH_TOO_LONG == reasonCode) {
                            // 这两个错误码直接标记为出错状态
                            event.status = 5
                            taskDbHelper.updateStatus(event.taskId, event)
                            EventBus.getDefault()
                                .post(TaskMessages.DownloadCommand(TaskMessages.DownloadCommand.TASK_FAILED,
                                    event))
                            refillWorkers()
                        } else if (reasonCode == -1001 || !isNetworkAllowed) {
                            // 错误码为 -1001 或当前网络不允许下载，切换为等待状态
                            if (event.greenChannel) {
                                // Network-wait branch: a green-channel task always becomes 7, and
                                // any other task becomes 8 when wifiOnly is set and 7 otherwise.
                                // No refill happens here, so the task waits until onPrepare or
                                // onStop sets it back to 1.
                                event.status = 7
                            } else {
                                event.status = if (wifiOnly) 8 else 7
                            }
                            taskDbHelper.updateStatus(event.taskId, event)
                            EventBus.getDefault()
                                .post(TaskMessages.DownloadCommand(TaskMessages.DownloadCommand.TASK_UPDATED,
                                    event))
                            // Two events are posted: TASK_UPDATED for the status change, then
                            // TASK_WAITING_FOR_NETWORK.
                            EventBus.getDefault()
                                .post(TaskMessages.DownloadCommand(TaskMessages.DownloadCommand.TASK_WAITING_FOR_NETWORK, event))
                        } else {
                            // 以下错误码标记为出错，其余设为暂停
                            event.status = when (reasonCode) {
                                // The codes listed here, including the literal 0, end as error 5,
                                // and every other code ends as paused 3. A paused task can be
                                // restarted by resumeTask or clickSwitchTaskStatus. An error-5
                                // task is skipped by pauseAllTasks and resumeAllTasks, and is
                                // replaced when addTaskIfAbsent sees the same id again.
                                ErrorCodeConstants.NO_PERMISSION_DO_OPERATION,
                                ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS,
                                ErrorCodeConstants.DOWNLOAD_FAILED_EXCEEDED_LIMIT,
                                ErrorCodeConstants.USER_CLASSIFIED_LEVEL_IS_LOWER_THAN_DOC_CLASSIFIED_EVEL,
                                ErrorCodeConstants.FILE_ADD_WATERMARK_FAILURE,
                                ErrorCodeConstants.WATERMARK_MAKE_SERVER_NOTVALID,
                                ErrorCodeConstants.FILE_ADDING_WATERMARK,
                                ErrorCodeConstants.START_ADDING_WATERMARK,
                                0,
                                ErrorCodeConstants.LARGE_FILE_TRANSFER_LIMITED,
                                ErrorCodeConstants.ANTIVIRUS_CODE -> 5
                                else -> 3
                            }
                            taskDbHelper.updateStatus(event.taskId, event)
                            EventBus.getDefault()
                                .post(TaskMessages.DownloadCommand(TaskMessages.DownloadCommand.TASK_FAILED,
                                    event))
                            refillWorkers()
                        }
                    }
                }
            }
        }

    init {
        // wifiOnly is set from WifiSetupDao for the current user id before any status is assigned,
        // because assignStatus reads it.
        wifiOnly = WifiSetupDao().isWifiUnset(SharedPreference.getUserId())
        downloadTasks.clear()

        // 从数据库获取任务
        val dbTasks = taskDbHelper.queryAll()
        // No DownloadTask exists yet at construction, so a stored 2 (or 1, 7, 8) gets a fresh
        // status through assignStatus and is saved again; 3 and 5 are kept. Example: a stored 2
        // with isNetworkAllowed false, greenChannel false and wifiOnly true becomes 8.
        for(task in dbTasks) {
            // 重置运行中的任务及等待状态，其他状态都是属于暂停或错误，不用设置
            if (2 == task.status || 1 == task.status
                || 7 == task.status || 8 == task.status) {
                assignStatus(task)
                taskDbHelper.updateStatus(task.taskId, task)
            }
        }
        downloadTasks.addAll(dbTasks)

        // 从数据库获取已完成任务列表
        completedItems.clear()
        completedItems.addAll(historyDbHelper.queryAll())

        if (!downloadTasks.isEmpty()) {
            // The ActionParams event is posted only when at least one stored task was loaded.
            EventBus.getDefault().post(Messages.ActionParams(100))
        }

        // Runs after the queue and the history are loaded, so any task that init left at status 1
        // can start through onCancel.
        refillWorkers()
    }

    /**
     * 填满可执行任务
     **/
    private fun refillWorkers() {
        // Does nothing while the slots are full. Otherwise onCancel checks permission and may
        // start a task later, from the permission callback.
        if (runningTaskMap.size < MAX_RUNNING_TASKS) {
            onCancel()
        }
    }

    /**
     * Picks the first status-1 green-channel task in queue order. This path is gated only on a
     * connection in onGranted, not on isNetworkAllowed.
     */
    private fun startGreenChannelTask() {
        if (runningTaskMap.size >= MAX_RUNNING_TASKS) return

        var pendingTask: DownloadTaskData? = null
        for (task in downloadTasks) {
            if (task.greenChannel && 1 == task.status) {
                pendingTask = task
                break
            }
        }
        if (pendingTask != null) {
            execTask(pendingTask)
        }
    }

    /**
     * 开始下一个任务
     */
    private fun startNextTask() {
        // Picks the first status-1 task in queue order, green-channel or not. Because onGranted
        // calls startGreenChannelTask first, with one slot this returns at once if a green-channel
        // task was just started.
        if (runningTaskMap.size >= MAX_RUNNING_TASKS) return

        var pendingTask: DownloadTaskData? = null
        for (task in downloadTasks) {
            if (1 == task.status) {
                pendingTask = task
                break
            }
        }
        if (pendingTask != null) {
            execTask(pendingTask)
        }
    }

    /**
     * Stops every running DownloadTask, gives its data a fresh status from assignStatus (1 when
     * green-channel or when the network is allowed), drops it from the map, saves it and posts
     * TASK_UPDATED. It does not refill, so callers use it to free the slot just before execTask.
     */
    @Synchronized
    override fun onExecute() {
        for ((taskId, task) in runningTaskMap.entries) {
            task.pauseTask()
            val execData = task.downloadData
            assignStatus(execData)
            runningTaskMap.remove(taskId)
            taskDbHelper.updateStatus(taskId, execData)
            EventBus.getDefault().post(TaskMessages.DownloadCommand(TaskMessages.DownloadCommand.TASK_UPDATED,
                execData))
        }
    }

    fun clearAll() {
        LogUtils.d(TAG, ">>> Clear all")
        // Running tasks are paused and saved before the queue is emptied, so no DownloadTask keeps
        // running after the clear.
        onExecute()// 改变正在执行的任务的状态
        runningTaskMap.clear()
        downloadTasks.clear()
        runningTaskMap.clear()

        // TASKS_CLEARED carries no task. The DownloadDataManager clear runs after the event.
        EventBus.getDefault().post(TaskMessages.DownloadCommand(TaskMessages.DownloadCommand.TASKS_CLEARED))

        val dataManager = DownloadDataManager.getInstance(context)
        // 清空下载数据
        dataManager.clearAll()
    }

    /**
     * Stops the running tasks, then every queued task not at error 5 becomes paused 3, is saved
     * and is announced. Nothing calls refillWorkers, so no task restarts until a resume call.
     */
    fun pauseAllTasks() {
        LogUtils.d(TAG, ">>> Pause all task")
        for (taskId in runningTaskMap.keys) {
            val task = runningTaskMap[taskId]
            if (task != null) {
                task.pauseTask()
                runningTaskMap.remove(taskId)
            }
        }
        for (task in downloadTasks) {
            if (5 != task.status) {
                task.status = 3
                taskDbHelper.updateStatus(task.taskId, task)
                EventBus.getDefault()
                    .post(TaskMessages.DownloadCommand(TaskMessages.DownloadCommand.TASK_UPDATED, task))
            }
        }
    }

    fun resumeAllTasks() {
        LogUtils.d(TAG, ">>> Resume all task")
        for (task in downloadTasks) {
            // Error tasks stay failed and a running task (2) keeps running; the rest get a status
            // for the current network before the refill.
            if (5 != task.status && 2 != task.status) {
                assignStatus(task)
                taskDbHelper.updateStatus(task.taskId, task)
                EventBus.getDefault().post(TaskMessages.DownloadCommand(TaskMessages.DownloadCommand.TASK_UPDATED,
                    task))
            }
        }
        // Starts the first ready task if a slot is free and permission is granted.
        refillWorkers()
    }

    /**
     * Linear search by taskId using null-tolerant TextUtils.equals. It returns the first match or
     * null.
     */
    private fun findTaskInQueue(taskId: String): DownloadTaskData? {
        for (task in downloadTasks) {
            if (TextUtils.equals(task.taskId, taskId)) return task
        }
        return null
    }

    /**
     * A new task is queued by addTaskIfAbsent. An existing non-failed task is only promoted: when
     * the incoming copy is green-channel and the queued one is not downloading, it becomes
     * green-channel at status 1 and a refill is tried. In every other existing case the call does
     * nothing.
     */
    fun addTaskInQueue(taskInfo: DownloadTaskData, isOpenFile: Boolean) {
        if (!addTaskIfAbsent(taskInfo)) {
            // 如果之前已经添加过该任务了
            val task = findTaskInQueue(taskInfo.taskId)
            // 如果是VIP文件，切当前不是正在下载状态
            if (task != null && taskInfo.greenChannel && 2 != task.status) {
                task!!.greenChannel = true
                task!!.status = 1
                taskDbHelper.updateStatus(task!!.taskId, task!!)
                EventBus.getDefault()
                    .post(TaskMessages.DownloadCommand(TaskMessages.DownloadCommand.TASK_UPDATED, task))
                refillWorkers()
            }
            return
        }
        // With isOpenFile, the running task is paused and the new one is started directly by
        // execTask, without the permission request that onCancel makes.
        if (isOpenFile) {// 如果要立即打开该文件/单个下载,立即执行该任务
            onExecute() // 中断正在执行的任务
            execTask(taskInfo)
            return
        }

        refillWorkers()
    }

    /**
     * Same add-or-promote rule as addTaskInQueue, per item. needRefill becomes true if any item
     * was added or promoted, and refillWorkers then runs once at the end.
     */
    fun addTasksInQueue(taskInfos: List<DownloadTaskData>) {
        var needRefill = false
        for (taskInfo in taskInfos) {
            if (!addTaskIfAbsent(taskInfo)) {
                // 如果之前已经添加过该任务了
                val task = findTaskInQueue(taskInfo.taskId)
                // 如果是vip文件，切当前不是正在下载状态
                if (task != null && taskInfo.greenChannel && 2 != task!!.status) {
                    task!!.greenChannel = true
                    task!!.status = 1
                    taskDbHelper.updateStatus(task!!.taskId, task!!)
                    EventBus.getDefault()
                        .post(TaskMessages.DownloadCommand(TaskMessages.DownloadCommand.TASK_UPDATED, task))
                } else {
                    continue
                }
            }
            needRefill = true
        }
        if (needRefill) {
            refillWorkers()
        }
    }

    /**
     * Does nothing if the id is not queued. Otherwise it stops the running DownloadTask if there
     * is one, deletes the cached file, removes the task from the queue and the table, and posts
     * TASK_REMOVED unless notify is false.
     */
    private fun cancelTaskByTaskId(taskId: String, notify: Boolean = true) {
        // 判断当前队列是否存在该任务
        val deleteData = findTaskInQueue(taskId)
        if (deleteData != null) {
            val task = runningTaskMap[deleteData.taskId]
            if (task != null) {
                task.pauseTask()
                runningTaskMap.remove(deleteData.taskId)
            }
            // The clone is renamed, so the queued item's docname and display stay as they are.
            // When waterMarkType is "2", the cache file is looked up by getWaterMarkName instead
            // of the plain display that execTask passed to buildPath.
            val deleteItem: ANObjectItem = deleteData.objectItem.clone()
            if ("2" == deleteItem.waterMarkType) {
                deleteItem.docname = deleteItem.getWaterMarkName()
                deleteItem.display = deleteItem.docname
            }
            ObjectCache.getInstance()
                .deleteFile(deleteItem.docid,
                    deleteItem.doctype,
                    deleteItem.display,
                    deleteItem.otag)
            downloadTasks.remove(deleteData)
            taskDbHelper.deleteTask(deleteData.taskId)
            // batchCancelTask passes false and posts one TASKS_REMOVED with the whole list instead
            // of one TASK_REMOVED per task.
            if (notify) {
                EventBus.getDefault()
                    .post(TaskMessages.DownloadCommand(TaskMessages.DownloadCommand.TASK_REMOVED,
                        deleteData))
            }
        }
    }

    /**
     * 添加任务到队列，已存在且未出错时返回 false
     */
    private fun addTaskIfAbsent(inData: DownloadTaskData): Boolean {
        val existTask = findTaskInQueue(inData.taskId)
        if (existTask != null) {
            // A failed task is replaced: its entry and row are removed, TASK_REMOVED is posted, and
            // it is added again as new; any other existing task is left as is and false is returned.
            if (5 == existTask.status) {// 如果该任务处理失败
                downloadTasks.remove(existTask)
                taskDbHelper.deleteTask(inData.taskId)
                EventBus.getDefault()
                    .post(TaskMessages.DownloadCommand(TaskMessages.DownloadCommand.TASK_REMOVED,
                        existTask))
            } else {
                return false
            }
        }
        // A new or replacing task gets its status from assignStatus, goes to the end of the queue
        // and is inserted into the table. TASK_ADDED is posted, and the method returns true.
        assignStatus(inData)
        downloadTasks.add(inData)
        taskDbHelper.insert(inData)
        EventBus.getDefault().post(TaskMessages.DownloadCommand(TaskMessages.DownloadCommand.TASK_ADDED, inData))
        return true
    }

    /**
     * 给任务设置相应的状态
     */
    private fun assignStatus(data: DownloadTaskData) {
        // Green-channel or allowed network gives 1 (ready). Otherwise wifiOnly gives 8 and the
        // rest get 7. Example: greenChannel false, isNetworkAllowed false, wifiOnly false gives 7.
        data.status = when {
            data.greenChannel || isNetworkAllowed -> 1
            wifiOnly -> 8
            else -> 7
        }
    }

    /**
     * Acts on the current status: 2 pauses and refills, 3 starts or queues the task, and 1
     * preempts the running task. Statuses 5, 7 and 8 are not handled, so clicking such a task does
     * nothing.
     */
    fun clickSwitchTaskStatus(taskId: String) {
        // 判断当前队列是否存在该任务
        val task = findTaskInQueue(taskId)
        // 如果存在
        if (task != null) {
            LogUtils.d(TAG,
                ">>> Click switch task and task status is ${task.getDisplayByStatus()}")
            when (task.status) {
                2 -> {
                    val downTask = runningTaskMap[task.taskId]
                    if (downTask != null) {
                        downTask.pauseTask()
                        runningTaskMap.remove(task.taskId)
                    }
                    task.status = 3
                    taskDbHelper.updateStatus(task.taskId, task)
                    EventBus.getDefault().post(TaskMessages.DownloadCommand(TaskMessages.DownloadCommand.TASK_UPDATED,
                        task))
                    refillWorkers()  // 开始下一个任务
                }
                3 -> {
                    if (task.greenChannel || isNetworkAllowed) {
                        // With one slot this branch runs only when nothing is downloading.
                        // Otherwise the task is set to 1 without a refill, and it waits for the
                        // running task to finish or fail.
                        if (runningTaskMap.size < MAX_RUNNING_TASKS) {// 有可执行的任务队列
                            execTask(task)
                        } else {// 任务队列满了，等待执行
                            task.status = 1
                            taskDbHelper.updateStatus(task.taskId, task)
                            EventBus.getDefault()
                                .post(TaskMessages.DownloadCommand(TaskMessages.DownloadCommand.TASK_UPDATED,
                                    task))
                        }
                    } else {
                        // When the network is not allowed and the task is not green-channel, it
                        // goes to the same waiting status that assignStatus would give.
                        task.status = if (wifiOnly) 8 else 7
                        taskDbHelper.updateStatus(task.taskId, task)
                        EventBus.getDefault().post(TaskMessages.DownloadCommand(TaskMessages.DownloadCommand.TASK_UPDATED,
                            task))
                    }
                }
                1 -> {// 等待下载状态，立即开始该任务（中断正在执行的任务）
                    if (runningTaskMap.size >= MAX_RUNNING_TASKS) {
                        // The keys are copied first because entries are removed inside the loop.
                        // The loop breaks after the first paused task, since freeing one slot is
                        // enough for this task.
                        val taskKeyList: List<String> = ArrayList(runningTaskMap.keys)
                        for (taskId in taskKeyList) {
                            val runningTask = runningTaskMap[taskId] ?: continue

                            runningTask.pauseTask()// 暂停
                            runningTaskMap.remove(taskId)
                            // 将被中断的任务设置为准备状态
                            runningTask.downloadData.status = 1
                            taskDbHelper.updateStatus(runningTask.downloadData.taskId, runningTask.downloadData)
                            EventBus.getDefault()
                                .post(TaskMessages.DownloadCommand(TaskMessages.DownloadCommand.TASK_UPDATED,
                                    runningTask.downloadData))
                            break
                        }
                    }
                    // Starts the clicked task whatever the network state, since the status-1
                    // branch does not check isNetworkAllowed.
                    execTask(task)
                }
            }
        }
    }

    @Synchronized
    override fun onPause() {
        LogUtils.d(TAG, ">>> Change to waiting network")
        for (taskId in runningTaskMap.keys) {
            val task: DownloadTask? = runningTaskMap[taskId]
            if (task != null) {
                task.pauseTask()
                task.downloadData.status = 1
                runningTaskMap.remove(taskId)
            }
        }

        if (downloadTasks.isEmpty()) return

        for (task in downloadTasks) {
            if (task.status != 5 && task.status != 3
                && task.status != 7) {
                // 如果记录不是出错、暂停或等待网络状态， 设置为等待网络状态
                task.status = 7
                taskDbHelper.updateStatus(task.taskId, task)
                EventBus.getDefault()
                    .post(TaskMessages.DownloadCommand(TaskMessages.DownloadCommand.TASK_UPDATED, task))
            }
        }
    }

    @Synchronized
    override fun onStop() {
        LogUtils.d(TAG, ">>> Change to waiting wifi")
        for (taskId in runningTaskMap.keys) {
            val task: DownloadTask? = runningTaskMap[taskId]
            if (task != null && !task.downloadData.greenChannel) {
                task.pauseTask()
                task.downloadData.status = 1
                runningTaskMap.remove(taskId)
            }
        }

        if (downloadTasks.isEmpty()) return

        var refillNeeded = false
        var isConnected = NetworkUtils.isConnected(context)
        for (task in downloadTasks) {
            if (task.status != 5 && task.status != 3) {
                // Connected case: a green-channel task not at 2 or 1 becomes 1, and every other
                // task becomes waiting-WLAN 8. Example: a green-channel task at 7 goes to 1, and a
                // plain task at 1 goes to 8.
                if (isConnected) {// 有连接网络
                    if (task.greenChannel) {// 如果是VIP文件，切当前状态不是执行中或可执行 直接设置为可执行状态
                        if (task.status != 2 && task.status != 1) {
                            task.status = 1
                            taskDbHelper.updateStatus(task.taskId, task)
                            EventBus.getDefault().post(TaskMessages.DownloadCommand(TaskMessages.DownloadCommand.TASK_UPDATED,
                                task))
                        }
                        refillNeeded = true
                    } else if (task.status != 8) {// 否则设置为等待WLAN状态
                        task.status = 8
                        taskDbHelper.updateStatus(task.taskId, task)
                        EventBus.getDefault()
                            .post(TaskMessages.DownloadCommand(TaskMessages.DownloadCommand.TASK_UPDATED,
                                task))
                    }
                } else {// 未联网
                    // Disconnected case: a green-channel task becomes 7 and any other task becomes
                    // 8. No refill is requested here.
                    if (task.greenChannel) {// 如果是VIP文件，切当前状态不是等待网络状态 直接设置为等待网络状态
                        if (task.status != 7) {
                            task.status = 7
                            taskDbHelper.updateStatus(task.taskId, task)
                            EventBus.getDefault()
                                .post(TaskMessages.DownloadCommand(TaskMessages.DownloadCommand.TASK_UPDATED,
                                    task))
                        }
                    } else if (task.status != 8) {// 否则设置为等待WLAN状态
                        task.status = 8
                        taskDbHelper.updateStatus(task.taskId, task)
                        EventBus.getDefault()
                            .post(TaskMessages.DownloadCommand(TaskMessages.DownloadCommand.TASK_UPDATED,
                                task))
                    }
                }
            }
        }

        if (refillNeeded) {
            onCancel()
        }
    }

    /**
     * After super.start the in-memory queue, running map and completed list are emptied. The only
     * calls here are in-memory clears.
     */
    override fun start() {
        super.start()
        runningTaskMap.clear()
        downloadTasks.clear()
        completedItems.clear()
    }

    @Synchronized
    override fun onCancel() {
        if (downloadTasks.isEmpty()) return

        val activityTracker = ActivityTracker.getInstance()
        XXPermissions.with(activityTracker.currentActivity).permission(*arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"))
            .request(object : OnPermissionCallback {
                override fun onDenied(permissions: MutableList<String>?, runtime: Boolean) {
                    // 存储权限被拒绝，跳转系统设置
                    val tracker = ActivityTracker.getInstance()
                    PublicStaticMethod.goSystemSetting(tracker.currentActivity,
                        false,
                        4)
                }

                override fun onGranted(permissions: MutableList<String>?, runtime: Boolean) {
                    if (NetworkUtils.isConnected(context)) {
                        startGreenChannelTask()
                    }
                    if (isNetworkAllowed) {
                        startNextTask()
                    }
                }
            })
    }

    private fun execTask(data: DownloadTaskData) {
        // Set before the database write and the TASK_STARTED post below, so both record the running
        // state.
        data.status = 2
        val newTask = DownloadTask(data, context)
        // The task is registered in the map before startTask, so the slot counts as used and the
        // observer's removal by taskId finds the entry.
        runningTaskMap[data.taskId] = newTask
        newTask.setObserver(downloadTaskObserver)

        // indexOf is -1 when the task is not in the queue and 0 when it is already first. In both
        // cases the order is left unchanged.
        if (downloadTasks.indexOf(data) > 0) {// 首先修改任务队列顺序
            downloadTasks.remove(data)
            downloadTasks.add(0, data)
        }

        taskDbHelper.updateStatus(data.taskId, data)
        EventBus.getDefault().post(TaskMessages.DownloadCommand(TaskMessages.DownloadCommand.TASK_STARTED,
            data.clone()))

        val otag = newTask.downloadData.objectItem.otag
        val dataItem = data.objectItem
        // The save path comes from ObjectCache.buildPath using the item's docid, doctype, display
        // and otag. The otag passed to startTask is read from the DownloadTask's own downloadData.
        val savePath: String = ObjectCache.getInstance()
            .buildPath(dataItem.docid, dataItem.doctype, dataItem.display, dataItem.otag)
        val watermarkType: String = data.objectItem.waterMarkType
        val taskId: String = data.taskId
        newTask.startTask(taskId, otag, savePath, watermarkType)
    }

    /**
     * With isOpenFile and a connection, or when the task is green-channel or the network is
     * allowed, onExecute pauses whatever runs (this task too, if it was at 2) and execTask starts
     * this one. Otherwise only a task at 3 or 1 gets a waiting status from assignStatus, followed
     * by a refill.
     */
    fun resumeTask(taskId: String, isOpenFile: Boolean) {
        // 判断当前队列是否存在该任务
        val task = findTaskInQueue(taskId)
        // 如果存在
        if (task != null) {
            LogUtils.d(TAG,
                ">>> Resume task, task status is ${task.getDisplayByStatus()} and isOpenFile $isOpenFile")
            if (isOpenFile && NetworkUtils.isConnected(context)) {// 如果要立即打开该文件/单个下载
                onExecute()
                execTask(task)
            } else if (task.greenChannel || isNetworkAllowed) {
                onExecute()
                execTask(task)
            } else if (task.status == 3 || task.status == 1) {
                assignStatus(task)
                taskDbHelper.updateStatus(task.taskId, task)
                EventBus.getDefault().post(TaskMessages.DownloadCommand(TaskMessages.DownloadCommand.TASK_UPDATED,
                    task))
                refillWorkers()
            }
        }
    }

    /**
     * Tasks already at error 5 or paused 3 are left alone. Any other status is stopped if running,
     * set to 3, saved and announced, and the freed slot is refilled.
     */
    fun pauseTask(taskId: String) {
        // 判断当前队列是否存在该任务
        val task = findTaskInQueue(taskId)
        // 如果存在，且不处于出错或暂停状态
        if (task != null) {
            LogUtils.d(TAG, ">>> Pause task and task status is ${task.getDisplayByStatus()}")
            if (task.status != 5 && task.status != 3) {
                val downTask = runningTaskMap[task.taskId]
                if (downTask != null) {
                    downTask.pauseTask()
                    runningTaskMap.remove(task.taskId)
                }
                task.status = 3
                taskDbHelper.updateStatus(task.taskId, task)
                EventBus.getDefault().post(TaskMessages.DownloadCommand(TaskMessages.DownloadCommand.TASK_UPDATED,
                    task))
                refillWorkers()  // 开始下一个任务
            }
        }
    }

    fun cancelTask(taskId: String) {
        LogUtils.d(TAG, ">>> Cancel task")
        // Cancelling an unknown id changes nothing, but refillWorkers is still called.
        cancelTaskByTaskId(taskId)
        refillWorkers()
    }

    /**
     * Looks up the queue by item.docid, so only a task whose taskId equals that docid is renamed.
     * A null item or an unmatched id is ignored.
     */
    fun updateTask(item: ANObjectItem?) {
        if (item == null) return
        LogUtils.d(TAG, ">>> Update task info")
        // 判断当前队列是否存在该任务
        val task = findTaskInQueue(item.docid)
        // 如果存在,更新其数据
        if (task != null) {
            task.objectItem.docname = item.docname
            task.objectItem.display = item.display
            taskDbHelper.updateNames(item.docid, item.display, item.docname)
            EventBus.getDefault().post(TaskMessages.DownloadCommand(TaskMessages.DownloadCommand.TASK_UPDATED,
                task))
        }
    }

    @Synchronized
    override fun onPrepare() {
        LogUtils.d(TAG, ">>> Change to available")
        if (downloadTasks.isEmpty()) return

        for (task in downloadTasks) {
            if (5 != task.status && 3 != task.status && 1 != task.status && 2 != task.status) {
                // 如果记录不是出错、暂停、准备或下载中状态， 设置为准备状态
                task.status = 1
                taskDbHelper.updateStatus(task.taskId, task)
                EventBus.getDefault()
                    .post(TaskMessages.DownloadCommand(TaskMessages.DownloadCommand.TASK_UPDATED, task))
            }
        }
        onCancel()
    }

    /**
     * Each task is cancelled without its own event, then one TASKS_REMOVED event carries a copy of
     * the whole input list, including ids that were not queued. A null list does nothing, and no
     * refill follows.
     */
    fun batchCancelTask(deleteItems: List<DownloadTaskData>?) {
        LogUtils.d(TAG, ">>> Batch cancel task")
        if (deleteItems != null) {
            for (deleteItem in deleteItems) {
                // 判断当前队列是否存在该任务
                cancelTaskByTaskId(deleteItem.taskId, false)
            }
            EventBus.getDefault().post(TaskMessages.DownloadCommand(TaskMessages.DownloadCommand.TASKS_REMOVED,
                ArrayList(deleteItems)))
        }
    }

}
