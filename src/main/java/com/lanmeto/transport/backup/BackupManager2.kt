/*
 * Runs an automatic photo and video backup queue. It builds upload tasks from persisted records
 * and from the device media store, and drops those whose name and modification time match a server
 * listing. It then makes sure the user document folder and a 我的相册 folder exist, and uploads the
 * head of the queue one task at a time. Shared state is the `uploading` list, whose index 0 is the
 * next candidate, and `runningTasks`, keyed by taskId; state changes are persisted through
 * UploadTaskDao and broadcast as UploadEvent on EventBus. Control runs startBackup → startWorks →
 * checkUserDocDirExist → checkMyImgDirExistBeforeStartBackup → onCancel → execUploadTask, and
 * taskListener calls onCancel again when a task leaves the queue.
 */
package com.lanmeto.transport.backup

import android.annotation.SuppressLint
import android.content.Context
import android.provider.MediaStore
import android.text.TextUtils
import com.lanmeto.libcommon.bean.ANObjectItem
import com.lanmeto.libcommon.bean.upload.ANPictureInfo
import com.lanmeto.libcommon.bean.upload.UploadFileInfo
import com.lanmeto.libcommon.global.AppConstants
import com.lanmeto.libcommon.global.ErrorCodeConstants
import com.lanmeto.libcommon.global.interf.ConvertCallBack
import com.lanmeto.libcommon.global.interf.EmptyCallBack
import com.lanmeto.libcommon.http.HttpHelper
import com.lanmeto.libcommon.network.retrofit.ApiException
import com.lanmeto.libcommon.network.retrofit.Resource
import com.lanmeto.libcommon.rx.RxSchedulers
import com.lanmeto.libcommon.utils.FileUtil
import com.lanmeto.libcommon.utils.NetWorkCheckUtils
import com.lanmeto.libcommon.utils.SdcardFileUtil
import com.lanmeto.libcommon.utils.SharedPreference
import com.lanmeto.libcommon.utils.ToastUtils
import com.lanmeto.libcommon.utils.UUIDUtils
import com.lanmeto.libcommon.utils.ValuesUtil
import com.lanmeto.modulebase.bean.transport.MultipartUploadInfo
import com.lanmeto.modulebase.bean.transport.UploadTaskData
import com.lanmeto.modulebase.cache2.UploadTaskDao
import com.lanmeto.modulebase.message.Messages
import com.lanmeto.modulebase.message.TaskMessages.UploadEvent
import com.lanmeto.transport.R
import com.lanmeto.modulebase.module.bean.request.DirCreateBean
import com.lanmeto.anyshare.global.requestbean.DirListBean
import com.lanmeto.transport.global.bean.FileGetInfoByPathBean
import com.lanmeto.modulebase.module.bean.request.FileRenameBean
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.util.Locale

/**
 * Constructing an instance immediately reads the Wi‑Fi setting and kicks off a scan through init.
 * The inherited hooks (start, onCancel, onExecute, onPause, onStop, onPrepare) and the fields
 * wifiOnly, isNetworkAllowed and context come from NetworkTaskBase.
 */
class BackupManager2(context: Context) : NetworkTaskBase(context) {
    /**
     * Byte threshold read once at construction. A local file larger than this is flagged
     * largeFile, and the same value is passed to BackupTask as the part size for both fresh and
     * resumed uploads.
     */
    private val partMinSize = SharedPreference.getInt("part_min_size", 4194304)
    /**
     * Ordered upload queue. Only index 0 is ever considered for starting, so insertion order
     * decides upload order: database tasks first, then new images, then new videos. The size of
     * this list is sent with most UploadEvents as the remaining count.
     */
    var uploading = arrayListOf<UploadTaskData>()
        private set
    /**
     * Tasks currently uploading, keyed by taskId. The constructor argument is only an initial
     * capacity; the real limit of MAX_RUNNING_TASKS is enforced in onCancel.
     */
    private val runningTasks = LinkedHashMap<String, BackupTask>(MAX_RUNNING_TASKS)
    private val repository = BackupRepository(context)
    private val taskDbHelper = UploadTaskDao()
    /**
     * Receives progress from the single BackupTask started in execUploadTask. It persists each
     * change and decides whether the queue advances: only state 3 and the catch-all failure branch
     * call onCancel to start the next task.
     */
    private val taskListener: TaskObserver<UploadTaskData> = object : TaskObserver<UploadTaskData> {
        override fun onUpdate(taskData: UploadTaskData) {
            when (taskData.state) {
                // Progress tick: the database row is updated so a restart shows the same progress,
                // and the UI is refreshed.
                1 -> {
                    taskDbHelper.updateProgress(taskData.taskId, taskData)
                    EventBus.getDefault().post(UploadEvent(UploadEvent.TASK_UPDATED, taskData, uploading.size))
                }

                // The task has left the queue for good. Its row is deleted, the parent item is
                // announced with ActionPayload(4), and onCancel starts the next head or posts
                // BACKUP_FINISHED if the queue is now empty.
                3 -> {
                    runningTasks.remove(taskData.taskId)
                    uploading.remove(taskData)
                    taskDbHelper.deleteTask(taskData.taskId)
                    EventBus.getDefault().post(Messages.ActionPayload(4, taskData.parentItem))
                    EventBus.getDefault().post(UploadEvent(UploadEvent.TASK_REMOVED, taskData, uploading.size))
                    onCancel()
                }

                // Failure path. The task is first downgraded to state 4 and persisted, so
                // whichever branch below runs, a restart sees it as state 4 unless the branch
                // rewrites it.
                5 -> {
                    runningTasks.remove(taskData.taskId)
                    taskData.state = 4
                    taskDbHelper.updateProgress(taskData.taskId, taskData)
                    when (taskData.errorCode) {
                        // For these account or device errors the task stays queued at state 4 and
                        // onCancel is not called. Because onCancel refuses to start a head in
                        // state 4, the queue stays idle until the states are rewritten, for
                        // example by resumeAllTasks.
                        ErrorCodeConstants.DEVICE_IS_DISABLED, ErrorCodeConstants.DEVICE_IS_ERASED, ErrorCodeConstants.ACCOUNT_IP_LIMITED, ErrorCodeConstants.INSUFFICIENT_SYSTEM_RESOURCES_TO_ACCESS, ErrorCodeConstants.NET_CHANGE_PLEASE_RELOGIN, ErrorCodeConstants.ADEVICE_ANDROID_IS_LIMITED, ErrorCodeConstants.ACCOUNT_BINDED_WITH_OTHER_DEVICE, ErrorCodeConstants.USER_IS_DISABLED, ErrorCodeConstants.ADMIN_IDCARD_UNENABLE -> {
                            EventBus.getDefault().post(UploadEvent(UploadEvent.TASK_UPDATED, taskData, uploading.size))
                        }

                        // The cached 我的相册 docid is cleared, so checkMyImgDirExistBeforeStartBackup
                        // below has to create or look up the folder again. The task's progress and
                        // multipart info are reset so that execUploadTask later takes the
                        // fresh-start path instead of resuming.
                        ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS -> {
                            SharedPreference.setMyimgDocid("", SharedPreference.getUserId())
                            taskDbHelper.resetTaskProgress(taskData.taskId)
                            taskData.state = 0
                            taskData.sizeProgress = String.format(
                                "%s/%s", "0KB",
                                SdcardFileUtil.FormetFileSize(taskData.fileInfo.size)
                            )
                            taskData.progress = 0
                            // An empty uploadId is exactly what execUploadTask tests for, so this
                            // block forces startTaskForLargeFile on the next attempt.
                            taskData.partInfo = MultipartUploadInfo().apply {
                                currentPartNo = 0
                                partInfo = null
                                isEnded = false
                                uploadId = ""
                                partDocId = ""
                                rev = ""
                            }
                            EventBus.getDefault().post(UploadEvent(UploadEvent.TASK_UPDATED, taskData, uploading.size))
                            // On success that method has already called onCancel, which restarts
                            // this task because it is back at state 0. On error the task is parked
                            // at state 4 again.
                            checkMyImgDirExistBeforeStartBackup(object : EmptyCallBack {
                                override fun onError(e: ApiException) {
                                    taskData.state = 4
                                    taskDbHelper.resetTaskProgress(taskData.taskId)
                                    EventBus.getDefault().post(UploadEvent(UploadEvent.TASK_UPDATED, taskData, uploading.size))
                                }

                                override fun onSuccess() {}
                            })
                        }

                        -10000, -1001 -> {
                            // These codes keep the task queued in the waiting state (8 when
                            // wifiOnly, otherwise 7), the same mapping the class uses wherever the
                            // network is not allowed.
                            taskData.state =
                                if (wifiOnly) 8 else 7
                            taskDbHelper.updateProgress(taskData.taskId, taskData)
                            EventBus.getDefault().post(UploadEvent(UploadEvent.TASK_UPDATED, taskData, uploading.size))
                        }

                        // This code and the quota, freeze, auth, size and type codes below differ
                        // only in the toast shown. Each leaves the task at state 4 without
                        // advancing the queue.
                        400004 -> {
                            ToastUtils.showMessage(R.string.backup_img_no_open_userdoc_close)
                            EventBus.getDefault().post(UploadEvent(UploadEvent.TASK_UPDATED, taskData, uploading.size))
                        }

                        ErrorCodeConstants.QUOTA_IS_NOT_ENOUGH -> {
                            ToastUtils.showMessage(R.string.backup_img_fail_quota_is_insufficient)
                            EventBus.getDefault().post(UploadEvent(UploadEvent.TASK_UPDATED, taskData, uploading.size))
                        }

                        ErrorCodeConstants.SEARCH_INNER_OBJECT_NOT_EXIST -> {
                            ToastUtils.showMessage(R.string.backup_img_no_open_userdoc_close)
                            EventBus.getDefault().post(UploadEvent(UploadEvent.TASK_UPDATED, taskData, uploading.size))
                        }

                        ErrorCodeConstants.LARGE_FILE_TRANSFER_LIMITED -> {
                            // The toast formats the file name and taskData.uploadedSize into the
                            // string resource.
                            ToastUtils.showMessage(
                                String.format(
                                    ValuesUtil.getString(R.string.toast_upload_fail_filesize_beyond),
                                    taskData.fileInfo.name, SdcardFileUtil.formetFileSize(taskData.uploadedSize)
                                )
                            )
                            EventBus.getDefault().post(UploadEvent(UploadEvent.TASK_UPDATED, taskData, uploading.size))
                        }

                        ErrorCodeConstants.SERVICE_QUOTA_IS_NOT_ENOUGH -> {
                            // For this code the toast text is the task's fileName rather than a
                            // resource string.
                            ToastUtils.showMessage(taskData.fileName)
                            EventBus.getDefault().post(UploadEvent(UploadEvent.TASK_UPDATED, taskData, uploading.size))
                        }

                        ErrorCodeConstants.THE_USER_HAS_BEEN_FROZEN -> {
                            ToastUtils.showMessage(R.string.the_user_has_been_frozen)
                            EventBus.getDefault().post(UploadEvent(UploadEvent.TASK_UPDATED, taskData, uploading.size))
                        }

                        ErrorCodeConstants.ASC_USER_NOT_REALNAME_AUTH -> {
                            ToastUtils.showMessage(R.string.asc_user_not_auth_upload)
                            EventBus.getDefault().post(UploadEvent(UploadEvent.TASK_UPDATED, taskData, uploading.size))
                        }

                        ErrorCodeConstants.FILE_UPLOAD_TYPE_FORBIDDEN -> {
                            ToastUtils.showMessage(
                                String.format(
                                    ValuesUtil.getString(R.string.toast_upload_fail_filetype_forbidden),
                                    taskData.fileInfo.name
                                )
                            )
                            EventBus.getDefault().post(UploadEvent(UploadEvent.TASK_UPDATED, taskData, uploading.size))
                        }

                        else -> {
                            // Any other error code drops the task entirely, removing it from the
                            // queue and the database, and moves on to the next task.
                            uploading.remove(taskData)
                            taskDbHelper.deleteTask(taskData.taskId)
                            EventBus.getDefault().post(UploadEvent(UploadEvent.TASK_REMOVED, taskData, uploading.size))
                            onCancel()
                        }
                    }
                }

                6 -> {
                    // 更新uploadInfo
                    if (!TextUtils.isEmpty(taskData.uploadDocId)) {
                        taskDbHelper.updateTitle(taskData.taskId, taskData.uploadDocId)
                        EventBus.getDefault().post(UploadEvent(UploadEvent.TASK_RENAMED, taskData, taskData.uploadDocId))
                    }
                    // The multipart checkpoint (uploadId, partDocId, rev, currentPartNo) is saved
                    // on every state 6 report. This is what lets execUploadTask resume a large
                    // file from currentPartNo after a restart.
                    taskDbHelper.updateUploadInfo(taskData.taskId, taskData.partInfo.uploadId, taskData.partInfo.partDocId, taskData.partInfo.rev, taskData.partInfo.currentPartNo)
                }
            }
        }
    }

    init {
        // wifiOnly must be set before startBackup, because changeStatusToWaiting, called during
        // the scan, uses it to choose between states 8 and 7.
        wifiOnly = BackupManager.getInstance(context).isWifiBackupEnabled()
        startBackup()
    }

    /**
     * Second stage of startup, after the queue is built. It first publishes the queue head and
     * size. It then makes sure the user document docid is cached, fetching it by the stored
     * username and re-entering itself once it is saved.
     */
    private fun checkUserDocDirExist() {
        EventBus.getDefault().post(UploadEvent(UploadEvent.TASK_UPDATED, if (uploading.isNotEmpty()) uploading[0] else null, uploading.size))
        if (uploading.isNotEmpty()) {
            EventBus.getDefault().post(Messages.ActionParams(100))
        }
        val userDocDocid = SharedPreference.getUserdocDocid(SharedPreference.getUserId())
        if (userDocDocid.isEmpty()) {
            repository.getInfoByPath(SharedPreference.getString("username", ""), object : ConvertCallBack<ANObjectItem> {
                // A failed lookup ends the chain silently: the docid stays empty and no upload
                // starts until startBackup runs again.
                override fun onError(e: ApiException) {}
                override fun onSuccess(result: ANObjectItem) {
                    SharedPreference.setUserdocDocid(result.docid, SharedPreference.getUserId())
                    checkUserDocDirExist()
                }

            })
        } else {
            // With the user document known, the next step makes sure the 我的相册 folder exists. That
            // step calls onCancel to start the first upload.
            checkMyImgDirExistBeforeStartBackup(null)
        }
    }

    /**
     * First stage of startup. The Observable body rebuilds `uploading` from scratch, and the
     * subscriber filters it against the server folder before continuing to checkUserDocDirExist.
     */
    @SuppressLint("CheckResult")
    private fun startWorks() {
        val obServable = Observable.create(ObservableOnSubscribe<Boolean> { emitter ->
            uploading.clear()

            // 判断上传设置
            val image = BackupManager.getInstance(context).isImageBackupEnabled()
            // The two flags gate independent halves of the rebuild. If both are false, the list
            // ends up empty and onCancel later reports BACKUP_FINISHED.
            val video = BackupManager.getInstance(context).isVideoBackupEnabled()
            // 当前用户ID
            val userId = SharedPreference.getUserId()
            // 相册列表
            val mSelectedAlbumsImage = BackupManager.getInstance(context).getSelectedAlbums()
            // Persisted tasks are told apart by parentName. Image tasks carry their lowercased
            // album folder name, while video tasks carry the user id (see
            // addUploadFilesFromAlbum).
            val uploads = BackupManager.getInstance(context).getUploadingTasks()
            for (taskData in uploads) {
                // An image task is kept only if its album is still selected. Tasks for deselected
                // albums are left out of the queue but not deleted from the database.
                if (image && taskData.parentName != userId) {
                    if (repository.findByName(taskData.parentName, mSelectedAlbumsImage)) {
                        changeStatusToWaiting(taskData)
                        uploading.add(taskData)
                    }
                }
                if (video && taskData.parentName == userId) {
                    changeStatusToWaiting(taskData)
                    uploading.add(taskData)
                }
            }
            // 未在数据库读取到文件信息,从本地文件读取信息
            if (image) {
                // Disk scanning comes after the database tasks so that addUploadFilesFromAlbum can
                // skip files whose names are already queued.
                val uploadImagePhotos = repository.getImagesFromDisk(mSelectedAlbumsImage, context)
                addUploadFilesFromAlbum(uploadImagePhotos, uploading, true)
            }
            if (video) {
                val uploadVideos = repository.getVideosFromDisk(context)
                addUploadFilesFromAlbum(uploadVideos, uploading, false)
            }
            emitter.onNext(true)
            emitter.onComplete()
        })
        obServable.compose(RxSchedulers.ioToMain())
            .subscribe(object : Consumer<Boolean> {
                override fun accept(t: Boolean?) {
                    // Runs after the scan completes; the filter below applies only when a 我的相册
                    // docid is already cached.
                    val myImgDocid = SharedPreference.getMyimgDocid(SharedPreference.getUserId())
                    if (myImgDocid.isNotEmpty()) {
                        // 过滤目录中已存在的文件
                        repository.getMyImgDocs(myImgDocid, object : ConvertCallBack<Map<String, Long>> {
                            // A failed listing does not block the backup; every queued task is
                            // kept.
                            override fun onError(e: ApiException) {
                                checkUserDocDirExist()
                            }

                            override fun onSuccess(result: Map<String, Long>) {
                                // A task is dropped, and its row deleted, when the server entry
                                // with the same name has exactly the same value as the local
                                // file's lastModified(). If the local file is missing,
                                // lastModified() returns 0 and an absent server entry also yields
                                // 0, so such a task is dropped as well.
                                val iterator = uploading.iterator()
                                while (iterator.hasNext()) {
                                    val taskData = iterator.next()
                                    val fileName = taskData.fileInfo.name
                                    val fileModifiedTime = File(taskData.fileInfo.path).lastModified()
                                    val modifiedTime = result[fileName] ?: 0L
                                    if (modifiedTime == fileModifiedTime) {
                                        taskDbHelper.deleteTask(taskData.taskId)
                                        iterator.remove()
                                    }
                                }
                                checkUserDocDirExist()
                            }

                        })
                    } else {
                        checkUserDocDirExist()
                    }
                }

            })
    }

    /**
     * Matching is by file name only. A local file in a different folder but with a name that is
     * already queued is therefore not added again.
     */
    private fun findInList(fileName: String, adapterList: ArrayList<UploadTaskData>): Boolean {
        for (taskData in adapterList) {
            if (taskData.fileInfo.name == fileName) {
                return true
            }
        }
        return false
    }

    /**
     * Stops the running upload with pauseTask(4) and marks every queued task as state 4. Since
     * onCancel will not start a state-4 head, nothing uploads until resumeAllTasks runs.
     */
    private fun pauseAllTasks() {
        if (uploading.isEmpty()) {
            return
        }
        for (key in runningTasks.keys) {
            runningTasks[key]?.let {
                it.pauseTask(4)
                runningTasks.remove(key)
            }
        }
        // Only the head is broadcast, but every task's state is persisted.
        uploading.forEachIndexed { index, taskData ->
            taskData.state = 4
            if (index == 0) {
                EventBus.getDefault().post(UploadEvent(UploadEvent.TASK_UPDATED, taskData, uploading.size))
            }
            taskDbHelper.updateProgress(taskData.taskId, taskData)
        }
    }

    /**
     * Every queued task is overwritten with the same state, whatever its previous value: 0 when
     * the network is allowed, otherwise 8 or 7. onCancel then starts the head if possible.
     */
    private fun resumeAllTasks() {
        if (uploading.isEmpty()) {
            return
        }
        val status = if (isNetworkAllowed) {
            0
        } else {
            if (wifiOnly) 8 else 7
        }
        uploading.forEachIndexed { index, taskData ->
            taskData.state = status
            if (index == 0) {
                EventBus.getDefault().post(UploadEvent(UploadEvent.TASK_UPDATED, taskData, uploading.size))
            }
            taskDbHelper.updateProgress(taskData.taskId, taskData)
        }
        onCancel()
    }

    /**
     * Keeps only tasks whose parentName equals the current user id and cancels running uploads
     * that do not match. Cancelled tasks are re-persisted as waiting (0, 7 or 8) rather than
     * deleted.
     */
    private fun removeOtherUsersTasks() {
        val userId = SharedPreference.getUserId()
        val iterator = uploading.iterator()
        while (iterator.hasNext()) {
            val taskData = iterator.next()
            if (taskData.parentName != userId) {
                iterator.remove()
            }
        }
        for (key in runningTasks.keys) {
            val task = runningTasks[key]
            task?.let {
                if (it.uploadTaskData.parentName != userId) {
                    it.cancelTask()
                    it.uploadTaskData.state = if (isNetworkAllowed) 0 else {
                        if (wifiOnly) 8 else 7
                    }
                    runningTasks.remove(key)
                    taskDbHelper.updateProgress(key, it.uploadTaskData)
                }
            }
        }
        // A count of -1 with a null task is the same message startBackup posts when no backup type
        // is enabled.
        if (BackupManager.getInstance(context).hasAnyBackupEnabled()) {
            EventBus.getDefault().post(UploadEvent(UploadEvent.TASK_UPDATED, if (uploading.isNotEmpty()) uploading[0] else null, uploading.size))
        } else {
            EventBus.getDefault().post(UploadEvent(UploadEvent.TASK_UPDATED, null, -1))
        }
    }

    /**
     * Mirror of removeOtherUsersTasks: it removes and cancels tasks whose parentName equals the
     * current user id, which is how video tasks are tagged. If tasks remain and a backup type is
     * still enabled, onCancel restarts the queue.
     */
    private fun removeCurrentUserTasks() {
        val userId = SharedPreference.getUserId()
        val iterator = uploading.iterator()
        while (iterator.hasNext()) {
            val taskData = iterator.next()
            if (taskData.parentName == userId) {
                iterator.remove()
            }
        }
        for (key in runningTasks.keys) {
            val task = runningTasks[key]
            task?.let {
                if (it.uploadTaskData.parentName == userId) {
                    it.cancelTask()
                    it.uploadTaskData.state = if (isNetworkAllowed) 0 else {
                        if (wifiOnly) 8 else 7
                    }
                    runningTasks.remove(key)
                    taskDbHelper.updateProgress(key, it.uploadTaskData)
                }
            }
        }
        if (BackupManager.getInstance(context).hasAnyBackupEnabled()) {
            EventBus.getDefault().post(UploadEvent(UploadEvent.TASK_UPDATED, if (uploading.isNotEmpty()) uploading[0] else null, uploading.size))
            if (uploading.isNotEmpty()) {
                onCancel()
            }
        } else {
            EventBus.getDefault().post(UploadEvent(UploadEvent.TASK_UPDATED, null, -1))
        }
    }

    /**
     * In-flight repository requests are cancelled by TAG, the same tag every BackupRepository
     * request uses through getTag(). Both collections are then emptied, so callers must rebuild
     * the queue with startBackup afterwards.
     */
    override fun start() {
        super.start()
        HttpHelper.cancel(TAG)
        runningTasks.clear()
        uploading.clear()
    }

    /**
     * Acts as "start next". An empty queue records the completion time and posts BACKUP_FINISHED.
     * Only the head of the queue is considered: if the head is paused (state 4), nothing starts and
     * the UI is just refreshed.
     */
    override fun onCancel() {
        // The completion time is recorded whenever this runs on an empty queue, including after
        // the last task is removed by taskListener.
        if (uploading.isEmpty()) {
            SharedPreference.setBackupCompleteTime(context, System.currentTimeMillis())
            EventBus.getDefault().post(UploadEvent(UploadEvent.BACKUP_FINISHED))
            return
        }
        // With MAX_RUNNING_TASKS at 1, this returns as soon as one upload is running. Overlapping
        // calls from the listener and the network hooks therefore cannot start a second upload.
        if (runningTasks.size >= MAX_RUNNING_TASKS) {
            return
        }
        // When the network is not allowed, nothing starts. The task waits until onPrepare or
        // resumeAllTasks calls this method again.
        if (isNetworkAllowed) {
            val uploadTaskData = uploading[0]
            if (uploadTaskData.state != 4) {
                execUploadTask(uploadTaskData)
            } else {
                EventBus.getDefault().post(UploadEvent(UploadEvent.TASK_UPDATED, uploadTaskData, uploading.size))
            }
        }
    }

    /**
     * Cancels every running upload and returns it to the waiting state chosen from
     * isNetworkAllowed and wifiOnly. Queued tasks that were not running are left untouched.
     */
    override fun onExecute() {
        for (key in runningTasks.keys) {
            runningTasks[key]?.let {
                val taskData = it.uploadTaskData
                it.cancelTask()
                taskData.state = if (isNetworkAllowed) 0 else {
                    if (wifiOnly) 8 else 7
                }
                runningTasks.remove(key)
                taskDbHelper.updateProgress(key, taskData)
                EventBus.getDefault().post(UploadEvent(UploadEvent.TASK_UPDATED, taskData, uploading.size))
            }
        }
    }

    /**
     * onExecute runs first so that running uploads are cancelled and their rows persisted before
     * both collections are emptied.
     */
    fun stopBackup() {
        // 直接取消任务，清空上传中和正在运行的任务
        onExecute()
        runningTasks.clear()
        uploading.clear()
    }

    /**
     * Toggles the queue: any running upload means pause, and an idle queue means resume.
     */
    fun pauseOrResumeBackup() {
        if (runningTasks.size > 0) {
            pauseAllTasks()
        } else {
            resumeAllTasks()
        }
    }

    /**
     * Entry point, also called from init. When no backup type is enabled, it posts a null task
     * with count -1 instead of scanning.
     */
    fun startBackup() {
        if (BackupManager.getInstance(context).hasAnyBackupEnabled()) {
            startWorks()
        } else {
            EventBus.getDefault().post(UploadEvent(UploadEvent.TASK_UPDATED, null, -1))
        }
    }

    /**
     * Running uploads are cancelled and set to 0. The loop then converts them, together with every
     * queued task not in state 5, 4 or 7, to state 7 and persists them, so a resumed upload is
     * recorded as 7 rather than 0.
     */
    override fun onPause() {
        for (key in runningTasks.keys) {
            runningTasks[key]?.let {
                it.cancelTask()
                it.uploadTaskData.state = 0
                runningTasks.remove(key)
            }
        }
        if (uploading.isEmpty()) {
            return
        }
        uploading.forEachIndexed { index, taskData ->
            if (taskData.state != 5 && taskData.state != 4 && taskData.state != 7) {
                taskData.state = 7
                taskDbHelper.updateProgress(taskData.taskId, taskData)
            }
            if (index == 0) {
                EventBus.getDefault().post(UploadEvent(UploadEvent.TASK_UPDATED, taskData, uploading.size))
            }
        }
    }

    /**
     * Same as onPause, except that the target state is 8 instead of 7.
     */
    override fun onStop() {
        for (key in runningTasks.keys) {
            runningTasks[key]?.let {
                it.cancelTask()
                it.uploadTaskData.state = 0
                runningTasks.remove(key)
            }
        }
        if (uploading.isEmpty()) {
            return
        }
        uploading.forEachIndexed { index, taskData ->
            if (taskData.state != 5 && taskData.state != 4 && taskData.state != 8) {
                taskData.state = 8
                taskDbHelper.updateProgress(taskData.taskId, taskData)
            }
            if (index == 0) {
                EventBus.getDefault().post(UploadEvent(UploadEvent.TASK_UPDATED, taskData, uploading.size))
            }
        }
    }

    /**
     * Reverses onPause and onStop by moving every task not in state 5 or 4 back to 0, then calls
     * onCancel to start the head.
     */
    override fun onPrepare() {
        if (uploading.isEmpty()) {
            return
        }
        uploading.forEachIndexed { index, taskData ->
            if (taskData.state != 5 && taskData.state != 4 && taskData.state != 0) {
                taskData.state = 0
                taskDbHelper.updateProgress(taskData.taskId, taskData)
            }
            if (index == 0) {
                EventBus.getDefault().post(UploadEvent(UploadEvent.TASK_UPDATED, taskData, uploading.size))
            }
        }
        onCancel()
    }

    /**
     * Registers the task in runningTasks before the transfer starts, so onCancel's limit check
     * already sees it. onDup is switched to auto-cover here, replacing the auto-rename value set
     * when the task was created from disk.
     */
    private fun execUploadTask(taskData: UploadTaskData) {
        taskData.state = 1
        taskData.onDup = AppConstants.CHECK_NAME_IF_SAME__AUTO_COVER
        val backupTask = BackupTask(taskData, context, taskDbHelper)
        runningTasks[taskData.taskId] = backupTask
        backupTask.setObserver(taskListener)
        val localImg = File(taskData.fileInfo.path)
        val partInfo: MultipartUploadInfo? = taskData.partInfo
        // A stored uploadId means an earlier multipart session was checkpointed through listener
        // state 6, so the upload resumes at currentPartNo. Otherwise a fresh upload starts.
        if (partInfo != null && !TextUtils.isEmpty(partInfo.uploadId)) {
            val parentDocId = partInfo.partDocId
            val parentRev = partInfo.rev
            val name = taskData.fileInfo.name
            val uploadId = partInfo.uploadId
            val currentPartNo: Int = partInfo.currentPartNo
            backupTask.resumeTaskForLargeFile(parentDocId, localImg, parentRev, name, uploadId, partMinSize, currentPartNo)
        } else {
            backupTask.startTaskForLargeFile(taskData, localImg, taskData.onDup, partMinSize)
        }
        EventBus.getDefault().post(UploadEvent(UploadEvent.TASK_UPDATED, taskData, uploading.size))
    }

    /**
     * Only states 0, 7 and 8 are re-evaluated against the current network permission. Any other
     * persisted state, such as 4, is kept as loaded.
     */
    private fun changeStatusToWaiting(taskData: UploadTaskData) {
        when (taskData.state) {
            0, 7, 8 -> {
                taskData.state = if (isNetworkAllowed) {
                    0
                } else {
                    if (wifiOnly) 8 else 7
                }
                taskDbHelper.updateProgress(taskData.taskId, taskData)
            }
        }
    }

    /**
     * Creates and persists a new task for each scanned file whose name is not already in
     * adapterList. Because the check runs against the growing list, a second file with the same
     * name in the same scan is skipped too.
     */
    @SuppressLint("DefaultLocale")
    private fun addUploadFilesFromAlbum(uploadPhotos: ArrayList<UploadFileInfo>, adapterList: ArrayList<UploadTaskData>, isPhoto: Boolean) {
        // 遍历本地文件,为不在列表中的文件创建任务
        val needSaveTasks = arrayListOf<UploadTaskData>()
        for (filePhoto in uploadPhotos) {
            if (!findInList(filePhoto.name, adapterList)) {
                val localImg = File(filePhoto.path)
                val taskData = UploadTaskData().apply {
                    fileInfo = filePhoto
                    // Example: with partMinSize 4194304, a file of 4194305 bytes is flagged
                    // largeFile, while one of exactly 4194304 bytes is not.
                    largeFile = filePhoto.size > partMinSize
                    progress = 0
                    sizeProgress = String.format("%s/%s", "0KB", SdcardFileUtil.FormetFileSize(fileInfo.size))
                    state = 0
                    taskId = UUIDUtils.getUploadTaskId().toString()
                    // This tag is what startWorks and the user-switch methods later use to
                    // separate image tasks (lowercased album folder name) from video tasks (user
                    // id).
                    parentName = if (isPhoto) {
                        localImg.parentFile.name.lowercase(Locale.getDefault())
                    } else {
                        SharedPreference.getUserId()
                    }
                    time = localImg.lastModified()
                    onDup = AppConstants.CHECK_NAME_IF_SAME__AUTO_RENAME
                    val imgParentDirItem = ANObjectItem().apply {
                        // The destination is the 我的相册 docid cached at scan time. If nothing is
                        // cached yet, this is whatever getMyimgDocid returns for a missing value.
                        docid = SharedPreference.getMyimgDocid(SharedPreference.getUserId())
                    }
                    objectItem = imgParentDirItem
                }
                adapterList.add(taskData)
                needSaveTasks.add(taskData)
            }
        }
        if (needSaveTasks.isNotEmpty()) {
            // New tasks are saved in one batch per media type, so they survive a restart and come
            // back through getUploadingTasks.
            taskDbHelper.insertTasks(needSaveTasks, if (isPhoto) "image" else "video")
        }
    }

    /**
     * true keeps only tasks tagged with the current user id; false removes exactly those tasks.
     */
    fun switchUserTasks(isUserChange: Boolean) {
        if (isUserChange) {
            removeOtherUsersTasks()
        } else {
            removeCurrentUserTasks()
        }
    }

    /**
     *
     * 查看备份用户文档目录是否存在我的相册文件夹
     */
     private fun  checkMyImgDirExistBeforeStartBackup(back:EmptyCallBack?){
        // With a cached docid, the folder is assumed to exist and the queue starts directly. Only
        // the creation path below talks to the server.
        val myImgDocid = SharedPreference.getMyimgDocid(SharedPreference.getUserId())
        if (myImgDocid.isNotEmpty()){
            onCancel()
            back?.onSuccess()
        }else{
            // CreateDirCallback caches the new docid before onSuccess here runs. The following
            // onCancel therefore starts uploads into a folder whose docid is already stored.
            repository.createMyImgDir(object : ConvertCallBack<ANObjectItem>{
                override fun onError(e: ApiException) {
                    when(e.errorCode){
                        // A name clash is resolved in createMyImageDirIfRename. That path ends by
                        // re-entering this method with a null callback, so the original `back`
                        // receives no onSuccess from it.
                        ErrorCodeConstants.EXIST_DIFFERENT_TYPE_AND_SAME_NAME_FILE,ErrorCodeConstants.EXIST_SAME_TYPE_AND_SAME_NAME_FILE->{
                            createMyImageDirIfRename(back)
                        }
                        else->{
                            back?.onError(e)
                            when (e.errorCode) {
                                ErrorCodeConstants.QUOTA_IS_NOT_ENOUGH -> ToastUtils.showMessage(R.string.backup_img_fail_quota_is_insufficient)
                                in arrayOf(ErrorCodeConstants.THE_USER_HAS_BEEN_FROZEN) -> ToastUtils.showMessage(R.string.the_user_has_been_frozen)
                                ErrorCodeConstants.SERVICE_QUOTA_IS_NOT_ENOUGH -> ToastUtils.showMessage(e.errorMsg)
                                ErrorCodeConstants.ASC_USER_NOT_REALNAME_AUTH -> ToastUtils.showMessage(R.string.asc_user_not_auth_upload)
                                ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS -> {
                                    // Clearing the user document docid makes the next
                                    // checkUserDocDirExist look it up again by username.
                                    SharedPreference.setUserdocDocid("", SharedPreference.getUserId())
                                    ToastUtils.showMessage(R.string.backup_img_userdoc_close)
                                }
                                else -> ToastUtils.showMessage(e.errorMsg)
                            }
                        }
                    }
                }

                override fun onSuccess(result: ANObjectItem) {
                    EventBus.getDefault().post(Messages.ActionPayload(4, result))
                    onCancel()
                    back?.onSuccess()
                }

            })
        }
    }
    /**
     * Resolves a name clash at "<username>/我的相册" and retries folder creation through
     * checkMyImgDirExistBeforeStartBackup.
     */
    private fun createMyImageDirIfRename(back: EmptyCallBack?) {
        // 查询当前用户文档下的我的相册是否存在
        val currentUserName = SharedPreference.getString("username","")
        repository.getInfoByPath("$currentUserName/我的相册",object : ConvertCallBack<ANObjectItem>{
            override fun onError(e: ApiException) {
                back?.onError(e)
            }
            override fun onSuccess(result: ANObjectItem) {
                // A size above -1 is treated as a file occupying the name. It is renamed with
                // auto-rename so that creation can be retried. Any other size is taken as the
                // existing folder, and its docid is cached.
                if (result.size > -1){
                    // 存在同名文件，重命名
                    repository.renameFile(result.docid, "我的相册(2)",object :EmptyCallBack{
                        override fun onError(e: ApiException) {
                            back?.onError(e)
                        }

                        override fun onSuccess() {
                            // The retry finds no cached docid and calls createMyImgDir again, now
                            // that the name is free.
                            checkMyImgDirExistBeforeStartBackup(null)
                        }
                    })
                }else{
                    //不存在同名文件
                    SharedPreference.setMyimgDocid(result.docid, SharedPreference.getUserId())
                    // The retry now finds the cached docid and simply calls onCancel.
                    checkMyImgDirExistBeforeStartBackup(null)
                }
            }

        })
    }

    /**
     * Groups the HTTP and MediaStore calls used by the manager. Every request is tagged with
     * getTag(), so start() can cancel them all with one HttpHelper.cancel call.
     */
    class BackupRepository(val mContext: Context) {
        fun getInfoByPath(userDocPath: String, callback: ConvertCallBack<ANObjectItem>) {
            val req = FileGetInfoByPathBean(userDocPath)
            HttpHelper.defaultBuilder()
                .clientTag(getTag())
                .port(SharedPreference.getEfast())
                .build()
                .postObject(req, GetInfoCallback(callback))
        }



        /**
         * Parses the path lookup into an ANObjectItem holding only docid and size. optLong returns
         * 0 when "size" is absent.
         */
        class GetInfoCallback(private val callback: ConvertCallBack<ANObjectItem>) :
            HttpHelper.ResultCallback<String>() {
            override fun onResult(resource: Resource<String>) {
                when (resource.status) {
                    Resource.Status.SUCCESS -> {
                        try {
                            val result = JSONObject(resource.data)
                            val item = ANObjectItem()
                            item.docid = result.optString("docid")
                            item.size = result.optLong("size")
                            callback.onSuccess(item)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            // A malformed body is reported through the callback, like a server
                            // error.
                            callback.onError(ApiException.handleException(e))
                        }
                    }

                    Resource.Status.ERROR -> {
                        callback.onError(resource.exception)
                        // The caller's onError runs before the toast. The toast is chosen by error
                        // code, and for unlisted codes it is shown only when
                        // NetWorkCheckUtils.checkBeforeSendReq() returns true.
                        when (resource.exception.errorCode) {
                            in arrayOf(ErrorCodeConstants.SEARCH_INNER_OBJECT_NOT_EXIST, ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) -> {
                                ToastUtils.showMessage(R.string.backup_img_no_open_userdoc_close)
                            }
                            ErrorCodeConstants.USER_CLASSIFIED_LEVEL_IS_LOWER_THAN_DOC_CLASSIFIED_EVEL -> {
                                ToastUtils.showMessage(R.string.backup_img_folder_create_fail)

                            }
                            in arrayOf(ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT, ErrorCodeConstants.URI_ILLEGAL_PARAMS, ErrorCodeConstants.URI_ERROR_OR_API_NO_SUPPORT) ->
                                ToastUtils.showMessage(R.string.backup_img_service_no_support)
                            else -> {
                                if (NetWorkCheckUtils.checkBeforeSendReq()) {
                                    ToastUtils.showMessage(resource.exception.errorMsg)
                                }
                            }
                        }
                    }
                    else -> {
                    }
                }
            }
        }

        /**
         * Lists the folder and delivers a map from entry name to client_mtime divided by 1000,
         * which startWorks compares with local lastModified() values.
         */
        fun getMyImgDocs(docid: String, callback: ConvertCallBack<Map<String, Long>>) {
            val req = DirListBean(docid)
            HttpHelper.defaultBuilder()
                .clientTag(getTag())
                .port(SharedPreference.getEfast())
                .build()
                .postObject(req, ListDocsCallback(callback))
        }

        class ListDocsCallback(private val callback: ConvertCallBack<Map<String, Long>>) :
            HttpHelper.ResultCallback<String>() {
            override fun onResult(result: Resource<String>) {
                when (result.status) {
                    Resource.Status.SUCCESS -> {
                        try {
                            val fileMap = HashMap<String, Long>()
                            val jsonObject = JSONObject(result.data)
                            val dirsArray = jsonObject.getJSONArray("dirs")
                            val filesArray = jsonObject.getJSONArray("files")
                            // Directories and files go into one map, with files processed second,
                            // so a file overwrites a directory of the same name. Example:
                            // client_mtime 1234567000 is stored as 1234567.
                            if (dirsArray.length() > 0) {
                                for (i in 0 until dirsArray.length()) {
                                    val dir = dirsArray.getJSONObject(i)
                                    val name = dir.optString("name")
                                    val time = dir.optLong("client_mtime")
                                    fileMap[name] = time / 1000
                                }
                            }
                            if (filesArray.length() > 0) {
                                for (i in 0 until filesArray.length()) {
                                    val file = filesArray.getJSONObject(i)
                                    val name = file.optString("name")
                                    val time = file.optLong("client_mtime")
                                    fileMap[name] = time / 1000
                                }
                            }
                            callback.onSuccess(fileMap)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            callback.onError(ApiException.handleException(e))
                        }
                    }
                    // Any other status is ignored, so the callback is never invoked for it.
                    Resource.Status.ERROR -> {
                        callback.onError(result.exception)
                    }
                    else -> {
                    }
                }
            }
        }

        // 文件夹重命名
        fun renameFile(docid: String, newName: String, callback: EmptyCallBack) {
            // The rename uses auto-rename, so the server may pick another name if "我的相册(2)" is
            // also taken.
            val req = FileRenameBean(docid, newName, AppConstants.CHECK_NAME_IF_SAME__AUTO_RENAME)
            HttpHelper.defaultBuilder()
                .clientTag(getTag())
                .port(SharedPreference.getEfast())
                .build()
                .postObject(req, RenameCallback((callback)))
        }

        // 本地图片
        @SuppressLint("DefaultLocale")
        fun getImagesFromDisk(albumNames: List<String>, context: Context): ArrayList<UploadFileInfo> {
            // 过滤条件 1.通过备份设置相册列表过滤 2.上次备份的时间
            val uploadPhotos = ArrayList<UploadFileInfo>()
            // Only images modified at or after the last image scan are returned, and only those
            // whose parent folder, lowercased, is in albumNames and that exist on disk.
            val projection = arrayOf(
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DATE_MODIFIED
            )
            // Rows come newest first by DATE_MODIFIED, which is what makes the break below valid:
            // once one row is older than the last scan, all later rows are too.
            val cursor = context.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.ImageColumns.DATE_MODIFIED + "  desc")
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    try {
                        // 如果上次备份时间大于本地文件修改时间,不执行备份操作
                        if (SharedPreference.getBackupImgTime() <= cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED)) * 1000) {
                            val filePhoto: UploadFileInfo = ANPictureInfo()
                            filePhoto.path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
                            filePhoto.name = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME))
                            if (filePhoto.name == null) {
                                val index = filePhoto.path?.lastIndexOf("/") ?: -1
                                // If no display name is given, the part of the path after the last
                                // "/" is used, or "" when the path has no slash.
                                filePhoto.name = if (index > -1) filePhoto.path.substring(index + 1) else ""
                            }
                            filePhoto.size = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE))
                            // 防止手动删除本地文件或者文件异常不存在，不在上传列表加此文件
                            if (FileUtil.isFileExists(filePhoto.path) && findByName(File(filePhoto.path).parentFile.name.lowercase(Locale.getDefault()), albumNames)) {
                                uploadPhotos.add(filePhoto)
                            }
                        } else {
                            break
                        }
                    } catch (e: java.lang.Exception) {
                        // A failing row is skipped and the scan continues with the next one.
                        e.printStackTrace()
                    }
                }
                // The scan time is saved even when no file qualified, so the next scan only looks
                // at media modified after now. Files skipped here are picked up again only if they
                // are modified again.
                SharedPreference.setBackupImgTime(System.currentTimeMillis())
                cursor.close()
            }
            return uploadPhotos
        }

        //本地视频
        fun getVideosFromDisk(context: Context): ArrayList<UploadFileInfo> {
            // Same time-window scan as getImagesFromDisk, but with no album filter and no per-row
            // exception handling. Every existing video modified since the last video scan is
            // returned.
            val uploadVideo = ArrayList<UploadFileInfo>()
            val projection = arrayOf(
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DATE_MODIFIED
            )
            val cursor = context.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.ImageColumns.DATE_MODIFIED + "  desc")
            //未录入过的数据都读出来
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // 如果上次备份时间大于本地文件修改时间,不执行备份操作
                    if (SharedPreference.getBackupVideoTime() <= cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_MODIFIED)) * 1000) {
                        val fileVideo: UploadFileInfo = ANPictureInfo()
                        fileVideo.path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA))
                        fileVideo.name = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME))
                        if (fileVideo.name == null) {
                            val index = fileVideo.path?.lastIndexOf("/") ?: -1
                            fileVideo.name = if (index > -1) fileVideo.path.substring(index + 1) else ""
                        }
                        fileVideo.size = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE))
                        if (FileUtil.isFileExists(fileVideo.path)) {
                            uploadVideo.add(fileVideo)
                        }
                    } else {
                        break
                    }
                }
                // Advances the video watermark independently of the image one.
                SharedPreference.setBackupVideoTime(System.currentTimeMillis())
                cursor.close()
            }
            return uploadVideo
        }

        /**
         * Exact, case-sensitive membership test. Callers pass folder names that have already been
         * lowercased.
         */
        fun findByName(name: String, names: List<String>): Boolean {
            for (item in names) {
                if (item == name) {
                    return true
                }
            }
            return false
        }

        fun createMyImgDir(callback: ConvertCallBack<ANObjectItem>) {
            // The parent of the new folder is the cached user document docid.
            // CHECK_NAME_IF_SAME_THROW_EXCEPTION makes a clash come back as an error, which
            // checkMyImgDirExistBeforeStartBackup handles.
            val username = SharedPreference.getUserdocDocid(SharedPreference.getUserId())
            val req = DirCreateBean(username, "我的相册", AppConstants.CHECK_NAME_IF_SAME_THROW_EXCEPTION)
            HttpHelper.defaultBuilder()
                .clientTag(getTag())
                .port(SharedPreference.getEfast())
                .build()
                .postObject(req, CreateDirCallback(callback))
        }


        /**
         * Adapts the HTTP result to EmptyCallBack. Statuses other than SUCCESS and ERROR produce
         * no callback.
         */
        class RenameCallback(private val callback: EmptyCallBack) : HttpHelper.ResultCallback<String>() {
            override fun onResult(resource: Resource<String>) {
                when (resource.status) {
                    Resource.Status.SUCCESS -> {
                        callback.onSuccess()
                    }
                    Resource.Status.ERROR -> {
                        callback.onError(resource.exception)
                    }
                    else -> {}
                }
            }
        }

        /**
         * On success, caches the new folder's docid for the current user and builds a directory
         * node with size -1 and the user document as its parent.
         */
        class CreateDirCallback(private val callback: ConvertCallBack<ANObjectItem>) : HttpHelper.ResultCallback<String>() {
            override fun onResult(resource: Resource<String>) {
                when (resource.status) {
                    Resource.Status.SUCCESS -> {
                        try {
                            val jsonObject = JSONObject(resource.data)
                            if (jsonObject.has("docid")) {
                                // 保存我的相册的docid
                                SharedPreference.setMyimgDocid(jsonObject.getString("docid"), SharedPreference.getUserId())
                                val newNode = ANObjectItem()
                                newNode.docid = jsonObject.getString("docid")
                                newNode.docname = "我的相册"
                                newNode.display = "我的相册"
                                newNode.modified = jsonObject.getLong("modified")
                                newNode.mModified = newNode.modified
                                newNode.otag = jsonObject.getString("rev")
                                newNode.size = -1
                                newNode.mIsDirectory = true
                                newNode.mParentPath = SharedPreference.getUserdocDocid(SharedPreference.getUserId())
                                callback.onSuccess(newNode)
                            } else {
                                ToastUtils.showMessage(R.string.toast_create_newfolder_failure)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                    Resource.Status.ERROR -> {
                        callback.onError(resource.exception)
                    }
                    else -> {
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Inside the companion object, `this` is the companion itself, so TAG is the companion's
         * class name. Every request and every cancel uses this same value through getTag().
         */
        private val TAG = this::class.java.name
        /**
         * Used by onCancel as the concurrency limit, so at most one upload runs at a time.
         */
        private const val MAX_RUNNING_TASKS = 1
        fun getTag(): String {
            return TAG
        }
    }
}
