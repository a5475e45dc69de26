/*
 * Implements TransportProvider mostly by turning calls into TaskMessages.TaskEvent posts on the
 * default EventBus. Each event is built by post from a type and optional fields, for
 * TransportService to act on. Queries and some cleanups go straight to DownloadDataManager,
 * UploadDBUtils, DownloadHistoryDbHelper or BackupManager on the calling thread instead. init must
 * run first: it stores the context that the service intents and both data accessors use.
 */
package com.lanmeto.transport.global.service

import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import com.alibaba.android.arouter.facade.annotation.Route
import com.lanmeto.libcommon.bean.ANObjectItem
import com.lanmeto.libcommon.result.Results
import com.lanmeto.modulebase.bean.transport.DownloadTaskData
import com.lanmeto.modulebase.bean.transport.UploadTaskData
import com.lanmeto.modulebase.cache2.DownloadHistoryDbHelper
import com.lanmeto.modulebase.message.TaskMessages
import com.lanmeto.modulebase.provider.TransportProvider
import com.lanmeto.transport.backup.BackupManager
import com.lanmeto.transport.backup.DownloadDataManager
import com.lanmeto.transport.backup.UploadDBUtils
import org.greenrobot.eventbus.EventBus

/**
 * 传输模块服务：命令以 TaskEvent 发给 TransportService（下载 100~110，上传 300~309，备份 400~403），
 * 查询读取下载、上传的数据库记录
 */
@Route(path = "/transport/TransportProvider")
class TransportProviderImpl : TransportProvider {
    /**
     * Any member that reads context before init throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Context

    override fun init(context: Context) {
        // Keeping applicationContext means the provider holds no Activity the caller may have
        // passed in.
        this.context = context.applicationContext
    }

    private fun post(type: Int, block: TaskMessages.TaskEvent.() -> Unit = {}) {
        // The block runs on the new event before it is posted, so fields such as text, item or the
        // task lists are already set when subscribers see it; with no block only the type travels.
        EventBus.getDefault().post(TaskMessages.TaskEvent(type).apply(block))
    }

    /**
     * These are getters, not fields, so getInstance is called again on every access.
     */
    private val downloads get() = DownloadDataManager.getInstance(context)

    private val uploads get() = UploadDBUtils.getInstance(context)

    override fun bindService(ctx: Context, connection: ServiceConnection) {
        // Binds with the caller's context rather than the stored one; BIND_AUTO_CREATE creates the
        // service if it is not running.
        ctx.bindService(Intent(ctx, TransportService::class.java), connection, Context.BIND_AUTO_CREATE)
    }

    override fun startTransport() {
        context.startService(Intent(context, TransportService::class.java))
    }

    override fun releaseTransport() {
        context.stopService(Intent(context, TransportService::class.java))
    }

    // 任务状态随每次变化写入数据库，这里把队列全部暂停后保存
    override fun saveTaskState() {
        post(TaskMessages.TaskEvent.PAUSE_ALL_DOWNLOADS)
        post(TaskMessages.TaskEvent.PAUSE_ALL_UPLOADS)
    }

    override fun restoreTasks() {
        post(TaskMessages.TaskEvent.RESUME_ALL_DOWNLOADS)
        post(TaskMessages.TaskEvent.RESUME_ALL_UPLOADS)
    }

    /**
     * Posts the same two resume events as restoreTasks.
     */
    override fun refreshTasks() = restoreTasks()

    override fun pauseAllTasks() = post(TaskMessages.TaskEvent.PAUSE_ALL_DOWNLOADS)

    override fun resumeAllTasks() = post(TaskMessages.TaskEvent.RESUME_ALL_DOWNLOADS)

    override fun pauseAllUploadTasks() = post(TaskMessages.TaskEvent.PAUSE_ALL_UPLOADS)

    override fun startAllUploadTasks() = post(TaskMessages.TaskEvent.RESUME_ALL_UPLOADS)

    override fun clearFinishedTasks() {
        // Deletes the uploaded records directly in the upload database; no event reaches the
        // service.
        uploads.batchDeleteUploaded(uploads.getUploaded())
    }

    override fun clearDownloads() = post(TaskMessages.TaskEvent.CLEAR_DOWNLOADS)

    override fun clearUploads() = post(TaskMessages.TaskEvent.CLEAR_UPLOADS)

    override fun clearAllTasks() {
        clearDownloads()
        clearUploads()
    }

    override fun clearTransportCache() {
        // Clears both databases directly, without events.
        downloads.clearAll()
        uploads.clearAll()
    }

    /**
     * Reads both databases on the calling thread; true as soon as either has an unfinished row.
     */
    override fun hasActiveTasks(): Boolean = downloads.getDownloading().isNotEmpty() || uploads.getUploading().isNotEmpty()

    /**
     * 加入下载队列；isMark 为 true 时下载完成后打开
     */
    override fun markItem(item: ANObjectItem, isMark: Boolean) = post(TaskMessages.TaskEvent.ADD_DOWNLOAD) {
        this.item = item
        flag = isMark
    }

    /**
     * Only each task's objectItem is sent; the other task fields are dropped.
     */
    override fun addDownloadTasks(list: List<DownloadTaskData>) = post(TaskMessages.TaskEvent.ADD_DOWNLOADS) { items = list.map { it.objectItem } }

    override fun getTaskIdsForFolder(parentPath: String): ArrayList<String> = downloads.checkAllDownloadingByParentDocId(parentPath)

    /**
     * Uses the same RESUME_DOWNLOAD event as resumeTask.
     */
    override fun prioritizeTask(taskId: String) = post(TaskMessages.TaskEvent.RESUME_DOWNLOAD) { text = taskId }

    /**
     * The item's docid serves as the download task id here, as in stopItemTransfer,
     * cancelItemTasks and removeItemTasks.
     */
    override fun prioritizeItem(item: ANObjectItem) = prioritizeTask(item.docid)

    override fun cancelTask(taskId: String) = post(TaskMessages.TaskEvent.CANCEL_DOWNLOAD) { text = taskId }

    override fun startTaskById(taskId: String) = post(TaskMessages.TaskEvent.TOGGLE_DOWNLOAD) { text = taskId }

    override fun stopTask(taskId: String) = post(TaskMessages.TaskEvent.PAUSE_DOWNLOAD) { text = taskId }

    override fun resumeTask(taskId: String) = post(TaskMessages.TaskEvent.RESUME_DOWNLOAD) { text = taskId }

    /**
     * true pauses, false resumes.
     */
    override fun setTaskPaused(taskId: String, state: Boolean) = if (state) stopTask(taskId) else resumeTask(taskId)

    /**
     * A null list is passed on as it is.
     */
    override fun deleteDownloading(list: List<DownloadTaskData>?) = post(TaskMessages.TaskEvent.CANCEL_DOWNLOADS) { downloadTasks = list }

    override fun addUploadTask(task: UploadTaskData) = post(TaskMessages.TaskEvent.ADD_UPLOAD) { uploadTask = task }

    override fun addUploadTasks(list: List<UploadTaskData>) = post(TaskMessages.TaskEvent.ADD_UPLOADS) { uploadTasks = list }

    override fun removeTask(taskId: String) = post(TaskMessages.TaskEvent.CANCEL_UPLOAD) { text = taskId }

    override fun deleteUploadTasks(list: List<UploadTaskData>?) = post(TaskMessages.TaskEvent.CANCEL_UPLOADS) { uploadTasks = list }

    /**
     * Posts one PAUSE_UPLOAD event per task; an empty list posts nothing.
     */
    override fun pauseUploadTasks(list: List<UploadTaskData>) = list.forEach { task -> post(TaskMessages.TaskEvent.PAUSE_UPLOAD) { text = task.taskId } }

    override fun retryTask(taskId: String) = post(TaskMessages.TaskEvent.RESUME_UPLOAD) { text = taskId }

    override fun toggleUploadTask(taskId: String) = post(TaskMessages.TaskEvent.TOGGLE_UPLOAD) { text = taskId }

    override fun findParentItem(item: ANObjectItem): ANObjectItem? = downloads.getExistPreviewFile(item)

    override fun findItemByTask(item: ANObjectItem): ANObjectItem? = downloads.getExistFile(item)

    override fun isItemUploading(item: ANObjectItem): Boolean = uploads.getUploading().any { it.objectItem?.docid == item.docid }

    override fun isItemDownloading(item: ANObjectItem): Boolean = downloads.checkFileIsDownloading(item)

    override fun isItemQueued(item: ANObjectItem): Boolean = downloads.checkFileIsExist(item)

    override fun stopItemTransfer(item: ANObjectItem) = stopTask(item.docid)

    override fun startItemUpload(item: ANObjectItem) {
        // Finds uploading rows whose objectItem docid equals the item's and retries each by its
        // own taskId.
        uploads.getUploading().filter { it.objectItem?.docid == item.docid }.forEach { retryTask(it.taskId) }
    }

    override fun cancelItemTasks(item: ANObjectItem) {
        cancelTask(item.docid)
        // The download is cancelled by docid, the uploads by the taskIds found through that docid.
        uploads.getUploading().filter { it.objectItem?.docid == item.docid }.forEach { removeTask(it.taskId) }
    }

    override fun removeItemTasks(item: ANObjectItem) {
        cancelTask(item.docid)
        // The cancel goes out as an event, while the downloaded record is updated at once on this
        // thread.
        downloads.updateDownloaded(item)
    }

    override fun removeItems(list: List<ANObjectItem>) = downloads.batchDeleteDownloaded(list)

    override fun setWifiOnly(enable: Boolean) {
        // Posted as a Results.ValidFlag, not as a TaskEvent.
        EventBus.getDefault().post(Results.ValidFlag(enable))
    }

    override fun getUploadTasks(): ArrayList<UploadTaskData> = uploads.getUploading()

    override fun getDownloadTasks(): ArrayList<DownloadTaskData> = downloads.getDownloading()

    /**
     * A null id returns null without reading the database.
     */
    override fun getDownloadTask(id: String?): DownloadTaskData? = id?.let { downloads.getFileFromDownloading(it) }

    override fun renameDownloadTask(item: ANObjectItem) = post(TaskMessages.TaskEvent.RENAME_DOWNLOAD) { this.item = item }

    override fun renameUploadTask(item: ANObjectItem) = uploads.updateUploaded(item)

    override fun renameFinishedTask(item: ANObjectItem) {
        // Writes the new names to the history table with an empty last argument, then posts
        // DownloadCommand FINISHED_ITEM_UPDATED carrying the item.
        DownloadHistoryDbHelper().updateNames(item.docid, item.display, item.docname, "")
        EventBus.getDefault().post(TaskMessages.DownloadCommand(TaskMessages.DownloadCommand.FINISHED_ITEM_UPDATED, item))
    }

    override fun startBackup() = post(TaskMessages.TaskEvent.START_BACKUP)

    /**
     * 备份设置（相册）改变后重建备份队列
     */
    override fun restartBackup() {
        // STOP_BACKUP is posted before START_BACKUP.
        post(TaskMessages.TaskEvent.STOP_BACKUP)
        post(TaskMessages.TaskEvent.START_BACKUP)
    }

    /**
     * 关闭图片或视频备份：先记下设置，再清空队列并按剩余的备份设置重新开始
     */
    override fun stopBackup(image: Boolean) {
        // Each call turns off only one of the two settings; restartBackup follows in both cases.
        if (image) BackupManager.getInstance(context).setImageBackupEnabled(false)
        else BackupManager.getInstance(context).setVideoBackupEnabled(false)
        restartBackup()
    }
}
