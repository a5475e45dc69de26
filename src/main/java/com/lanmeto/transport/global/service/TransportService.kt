/*
 * Runs the app's transfer work as an Android service that owns a download manager, an upload
 * manager and a backup manager. Commands arrive as EventBus events on the main thread: task events
 * are offered to the download, upload and backup handlers, and flag events update the two
 * Wi-Fi-only settings. Connectivity events are turned into a State for each group through
 * TransportNetworkHelper, using those settings, and each state tells the managers to prepare, stop
 * or pause. The managers are created and the bus is registered in onCreate, and the bus is
 * unregistered in onDestroy. Bound clients reach the instance through ServiceBinder.
 */
package com.lanmeto.transport.global.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder
import com.lanmeto.libcommon.result.Results
import com.lanmeto.libcommon.service.AnyShareService
import com.lanmeto.libcommon.utils.LogUtils
import com.lanmeto.libcommon.utils.SdcardFileUtil
import com.lanmeto.modulebase.bean.transport.DownloadTaskData
import com.lanmeto.modulebase.message.TaskMessages
import com.lanmeto.modulebase.transport.TransportProviderHolder
import com.lanmeto.transport.R
import com.lanmeto.transport.backup.BackupManager2
import com.lanmeto.transport.backup.DownloadManager
import com.lanmeto.transport.backup.UploadManager
import com.lanmeto.transport.global.service.TransportNetworkHelper.State
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TransportService : Service() {
    /**
     * Handed out by onBind, and null until onCreate has run.
     */
    private var mBinder: ServiceBinder? = null
    private var downloadManager: DownloadManager? = null
    private var uploadManager: UploadManager? = null
    private var backupManager: BackupManager2? = null
    /**
     * These are the Wi-Fi-only settings for backup and for downloads and uploads. Both start true,
     * EnabledFlag and ValidFlag events replace them, and every connectivity event reads them to
     * choose a State.
     */
    private var backupOnlyWifi = true
    private var transportOnlyWifi = true

    override fun onBind(intent: Intent): IBinder? {
        return mBinder
    }

    override fun onCreate() {
        super.onCreate()
        mBinder = ServiceBinder()
        downloadManager = DownloadManager(this).apply {
            transportOnlyWifi = wifiOnly
        }
        uploadManager = UploadManager(this)
        backupManager = BackupManager2(this).apply {
            backupOnlyWifi = wifiOnly
        }
        // EventBus throws if the same subscriber is registered twice, so the isRegistered check
        // keeps a repeated onCreate path from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // From Android O on, the service is put in the foreground; the notification id must be
        // nonzero, and the system rejects a notification without a channel or a small icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel("transport", getString(R.string.main_transport), NotificationManager.IMPORTANCE_LOW)
            getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
            val builder = Notification.Builder(this, channel.id)
                .setSmallIcon(R.drawable.img_anysharecloud_logo)
                .build()
            startForeground(1, builder)
        }
    }

    override fun onDestroy() {
        // Unregistering first stops events from reaching the managers that are cleared below.
        EventBus.getDefault().unregister(this)
        downloadManager?.let {
            it.start()
            downloadManager = null
        }
        uploadManager?.let {
            it.start()
            uploadManager = null
        }
        backupManager?.let {
            it.start()
            backupManager = null
        }
        super.onDestroy()
    }


    /**
     * Every task event is offered to all three handlers. Each handler's when has no else branch,
     * so a type it does not list passes through it with no effect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: TaskMessages.TaskEvent) {
        handleDownloadEvent(event)
        handleUploadEvent(event)
        handleBackupEvent(event)
    }

    // Event types 100..110 address the download queue
    private fun handleDownloadEvent(event: TaskMessages.TaskEvent) {
        when (event.type) {
            TaskMessages.TaskEvent.ADD_DOWNLOAD -> {
                // A fresh download starts at progress 0, status 1 and speed text 0KB/s. Its
                // sizeprogress reads 0KB over the formatted total, that is "0KB/" followed by
                // FormetFileSize of size. That size is the task's own, set from the item on the
                // line before.
                val taskData = DownloadTaskData().apply {
                    greenChannel = event.item.greenChannel
                    objectItem = event.item.clone()
                    progress = 0
                    size = event.item.size
                    sizeprogress =
                        String.format("%s/%s", "0KB", SdcardFileUtil.FormetFileSize(size))
                    status = 1
                    taskId = event.item.docid
                    speed = "0KB/s"
                    // event.flag serves twice: it marks the task as one to open, and it is passed
                    // to addTaskInQueue.
                    isOpenFile = event.flag
                }
                downloadManager?.addTaskInQueue(taskData, event.flag)
            }

            TaskMessages.TaskEvent.ADD_DOWNLOADS -> {
                // A null or empty list adds nothing. Otherwise each item becomes a task built like
                // the single case, except that isOpenFile is always false, and all tasks are
                // queued in one call.
                event.items?.let {
                    if (it.isNotEmpty()) {
                        val tasks = it.map { item ->
                            DownloadTaskData().apply {
                                greenChannel = item.greenChannel
                                objectItem = item.clone()
                                progress = 0
                                size = item.size
                                sizeprogress = String.format(
                                    "%s/%s",
                                    "0KB",
                                    SdcardFileUtil.FormetFileSize(size)
                                )
                                status = 1
                                taskId = item.docid
                                speed = "0KB/s"
                                isOpenFile = false
                            }
                        }
                        downloadManager?.addTasksInQueue(tasks)
                    }
                }
            }

            TaskMessages.TaskEvent.CANCEL_DOWNLOAD -> {
                // Single-task commands pass event.text to the manager as the task key.
                downloadManager?.cancelTask(event.text)
            }

            TaskMessages.TaskEvent.CANCEL_DOWNLOADS -> {
                downloadManager?.batchCancelTask(event.downloadTasks)
            }

            TaskMessages.TaskEvent.PAUSE_DOWNLOAD -> {
                downloadManager?.pauseTask(event.text)
            }

            TaskMessages.TaskEvent.RESUME_DOWNLOAD -> {
                // Resume also forwards event.flag, unlike the upload resume below.
                downloadManager?.resumeTask(event.text, event.flag)
            }

            TaskMessages.TaskEvent.PAUSE_ALL_DOWNLOADS -> {
                downloadManager?.pauseAllTasks()
            }

            TaskMessages.TaskEvent.RESUME_ALL_DOWNLOADS -> {
                downloadManager?.resumeAllTasks()
            }

            TaskMessages.TaskEvent.RENAME_DOWNLOAD -> {
                // Rename hands the whole item to updateTask instead of a key.
                downloadManager?.updateTask(event.item)
            }

            TaskMessages.TaskEvent.CLEAR_DOWNLOADS -> {
                downloadManager?.clearAll()
            }

            TaskMessages.TaskEvent.TOGGLE_DOWNLOAD -> {
                downloadManager?.clickSwitchTaskStatus(event.text)
            }
        }
    }

    // Event types 300..309 address the upload queue
    private fun handleUploadEvent(event: TaskMessages.TaskEvent) {
        when (event.type) {
            TaskMessages.TaskEvent.ADD_UPLOAD -> {
                // Upload tasks arrive already built in the event, so nothing is assembled here.
                // ADD_UPLOADS passes its list to the same method name.
                uploadManager?.addTaskInQueue(event.uploadTask)
            }

            TaskMessages.TaskEvent.ADD_UPLOADS -> {
                uploadManager?.addTaskInQueue(event.uploadTasks)
            }

            TaskMessages.TaskEvent.CANCEL_UPLOAD -> {
                uploadManager?.cancelTask(event.text)
            }

            TaskMessages.TaskEvent.CANCEL_UPLOADS -> {
                // Batch cancel reads the same uploadTasks field as ADD_UPLOADS.
                uploadManager?.batchCancelTask(event.uploadTasks)
            }

            TaskMessages.TaskEvent.PAUSE_UPLOAD -> {
                uploadManager?.pauseTask(event.text)
            }

            TaskMessages.TaskEvent.RESUME_UPLOAD -> {
                uploadManager?.resumeTask(event.text)
            }

            TaskMessages.TaskEvent.PAUSE_ALL_UPLOADS -> {
                uploadManager?.pauseAllTasks()
            }

            TaskMessages.TaskEvent.RESUME_ALL_UPLOADS -> {
                uploadManager?.resumeAllTasks()
            }

            TaskMessages.TaskEvent.CLEAR_UPLOADS -> {
                uploadManager?.clearAll()
            }

            TaskMessages.TaskEvent.TOGGLE_UPLOAD -> {
                uploadManager?.clickSwitchTaskStatus(event.text)
            }
        }

    }

    // Event types 400..403 address the backup tasks
    private fun handleBackupEvent(event: TaskMessages.TaskEvent) {
        when (event.type) {
            TaskMessages.TaskEvent.START_BACKUP -> {
                backupManager?.startBackup()
            }

            TaskMessages.TaskEvent.SWITCH_BACKUP_USER -> {
                backupManager?.switchUserTasks(event.enabled)
            }

            TaskMessages.TaskEvent.TOGGLE_BACKUP -> {
                // One event type both pauses and resumes, and backupManager chooses which.
                backupManager?.pauseOrResumeBackup()
            }

            TaskMessages.TaskEvent.STOP_BACKUP -> {
                backupManager?.stopBackup()
            }
        }
    }

    /**
     * Connectivity codes follow the log labels below: 2 is Wi-Fi, 1 is mobile data, 0 is no
     * network.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: AnyShareService.ConnectState) {
        // Any code other than 0, 1 or 2 is logged as another network type.
        LogUtils.d(TAG, "Network state is ${
            when (event.state) {
                2 -> {
                    "wifi网络"
                }

                1 -> {
                    "移动网络"
                }

                0 -> {
                    "无网络"
                }

                else -> {
                    "其他类型网络"
                }
            }
        }")

        // Each code yields a pair of States, the first for downloads and uploads, the second for
        // backup. On Wi-Fi both groups get the connected state. On mobile data, on code 3 and with
        // no network, each state is computed from its group's own flag, so the two groups may
        // differ.
        val (transportState, backupState) = when (event.state) {
            1 -> {
                TransportNetworkHelper.stateForWifi(transportOnlyWifi) to
                        TransportNetworkHelper.stateForWifi(backupOnlyWifi)
            }

            2 -> {
                TransportNetworkHelper.connectedState() to TransportNetworkHelper.connectedState()
            }

            0 -> {
                TransportNetworkHelper.stateWithoutNetwork(transportOnlyWifi) to
                        TransportNetworkHelper.stateWithoutNetwork(backupOnlyWifi)
            }

            3 -> {
                TransportNetworkHelper.stateForWifi(transportOnlyWifi) to
                        TransportNetworkHelper.stateForWifi(backupOnlyWifi)
            }

            else -> {
                // Unknown codes give two nulls, which both handlers ignore, so the managers are
                // left as they are.
                null to null
            }
        }
        handleTransportNetworkState(transportState)
        handleBackupNetworkState(backupState)
    }

    /**
     * The field and the manager are updated before stateOf is called with the new flag. This
     * re-evaluates backup at once instead of waiting for the next connectivity event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: Results.EnabledFlag) {
        backupOnlyWifi = event.flag
        backupManager?.wifiOnly = backupOnlyWifi
        handleBackupNetworkState(TransportNetworkHelper.stateOf(backupOnlyWifi))
    }

    /**
     * Downloads and uploads share this one setting, so both managers get it before the state is
     * re-evaluated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: Results.ValidFlag) {
        transportOnlyWifi = event.flag
        downloadManager?.wifiOnly = transportOnlyWifi
        uploadManager?.wifiOnly = transportOnlyWifi
        handleTransportNetworkState(TransportNetworkHelper.stateOf(transportOnlyWifi))
    }

    /**
     * When first is false, backup is started through the provider from TransportProviderHolder,
     * not through backupManager.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: Results.TripleFlag) {
        if (!event.first) {
            TransportProviderHolder.getInstance().transportProvider.startBackup()
        }
    }

    /**
     * Maps a State to the same call on the download and upload managers. Available prepares them,
     * waiting for Wi-Fi stops them, and waiting for network pauses them. A null state does
     * nothing.
     */
    private fun handleTransportNetworkState(state: State?) {
        state?.let {
            when (it) {
                State.ON_AVAILABLE -> {
                    downloadManager?.onPrepare()
                    uploadManager?.onPrepare()
                }

                State.ON_WAITING_WIFI -> {
                    downloadManager?.onStop()
                    uploadManager?.onStop()
                }

                State.ON_WAITING_NETWORK -> {
                    downloadManager?.onPause()
                    uploadManager?.onPause()
                }
            }
        }
    }

    /**
     * Applies the same mapping to the backup manager alone.
     */
    private fun handleBackupNetworkState(state: State?) {
        state?.let {
            when (it) {
                State.ON_AVAILABLE -> {
                    backupManager?.onPrepare()
                }

                State.ON_WAITING_WIFI -> {
                    backupManager?.onStop()
                }

                State.ON_WAITING_NETWORK -> {
                    backupManager?.onPause()
                }
            }
        }
    }

    /**
     * A local Binder: a client in the same process casts the IBinder from onBind and calls
     * getService to reach this instance directly.
     */
    inner class ServiceBinder : Binder() {
        fun getService(): TransportService {
            return this@TransportService
        }
    }

    companion object {
        const val TAG = "TransportService"
    }
}
