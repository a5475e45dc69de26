/*
 * Runs one multipart backup upload of a large file through UploadTaskComponent and keeps the
 * shared UploadTaskData record current, pushing each change to one optional TaskObserver.
 * startTaskForLargeFile begins a new session. resumeTaskForLargeFile either keeps sending parts
 * or, once every part is recorded, checks the server metadata. Both route every outcome into
 * largeFileUploadCallBack, which moves the record through the states listed below (6 on
 * initialization, 1 while sending, 3 on success, 5 on failure). It also writes part etags and
 * sizes to UploadTaskDao by taskId and requests the merge after the last part. cancelTask and
 * pauseTask set a state, stop the uploader and notify.
 */
package com.lanmeto.transport.backup

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import com.lanmeto.libcommon.bean.ANObjectItem
import com.lanmeto.libcommon.bean.FileInfo
import com.lanmeto.libcommon.bean.error.ErrorInfo
import com.lanmeto.libcommon.global.ErrorCodeConstants
import com.lanmeto.libcommon.global.interf.ConvertCallBack
import com.lanmeto.libcommon.http.HttpHelper
import com.lanmeto.libcommon.network.retrofit.ApiException
import com.lanmeto.libcommon.utils.NetWorkCheckUtils
import com.lanmeto.libcommon.utils.SdcardFileUtil
import com.lanmeto.libcommon.utils.SharedPreference
import com.lanmeto.libcommon.utils.ValuesUtil
import com.lanmeto.modulebase.bean.transport.MultipartUploadInfo
import com.lanmeto.modulebase.bean.transport.UploadTaskData
import com.lanmeto.modulebase.cache2.UploadTaskDao
import com.lanmeto.modulebase.download.UploadTaskComponent
import com.lanmeto.modulebase.module.bean.request.MetaDataBean
import com.lanmeto.transport.R
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File

/**
 * 备份任务类
 * 任务状态（UploadTaskData.state）：
 * 1 执行中
 * 2 已取消
 * 3 完成
 * 5 失败
 * 6 初始化大文件分片上传任务
 */
public class BackupTask(uploadTaskData: UploadTaskData, mContext: Context, mBackupImgTaskDHHelper: UploadTaskDao) {

    /**
     * Every callback in this class mutates this one record and hands it to the observer, so
     * callers read state, progress and result fields from it.
     */
    val uploadTaskData: UploadTaskData = uploadTaskData
    private val context: Context = mContext
    /**
     * Null until setObserver and again after removeObserver; while null, fireObserverEvent still
     * lets the record change but tells no one.
     */
    private var observer: TaskObserver<UploadTaskData>? = null
    /**
     * Receives the part map, current part number and ended flag for uploadTaskData.taskId as the
     * upload advances.
     */
    private val backupImgTaskDHHelper: UploadTaskDao = mBackupImgTaskDHHelper
    //将上传以及整合方法封装在UploadTaskComponent类中
    private val uploader: UploadTaskComponent = UploadTaskComponent()

    /**
     * A failure (state 5) is posted through a Handler bound to the calling thread's Looper and
     * delivered 1500 ms later; every other state is delivered at once on the calling thread. The
     * delayed observer sees the record as it is at delivery time, not as it was when the failure
     * was set.
     */
    private fun fireObserverEvent() {
        if (observer != null && uploadTaskData.state == 5) {
            Handler().postDelayed({
                // The safe call re-checks the observer, because removeObserver may clear it during
                // the delay.
                observer?.onUpdate(uploadTaskData)
            }, 1500)
        } else {
            if (observer != null) {
                observer!!.onUpdate(uploadTaskData)
            }
        }
    }

    fun removeObserver() {
        if (observer != null) {
            observer = null
        }
    }

    /**
     * 判断错误码是否属于命中后回调直接返回、不再处理的错误
     */
    private fun isNonRetryableError(errorCode: Int): Boolean {
        // When onError receives one of these codes, it returns without changing the state or
        // notifying, so the task keeps whatever state it already had.
        return errorCode == ErrorCodeConstants.DEVICE_IS_DISABLED ||
                errorCode == ErrorCodeConstants.DEVICE_IS_ERASED ||
                errorCode == ErrorCodeConstants.DISABLED_OR_PAST_USER ||
                errorCode == ErrorCodeConstants.ACCOUNT_IP_LIMITED ||
                errorCode == ErrorCodeConstants.INSUFFICIENT_SYSTEM_RESOURCES_TO_ACCESS ||
                errorCode == ErrorCodeConstants.ACCOUNT_BINDED_WITH_OTHER_DEVICE ||
                errorCode == ErrorCodeConstants.ADEVICE_ANDROID_IS_LIMITED ||
                errorCode == ErrorCodeConstants.NET_CHANGE_PLEASE_RELOGIN ||
                errorCode == ErrorCodeConstants.USER_IS_DISABLED ||
                errorCode == ErrorCodeConstants.ADMIN_IDCARD_UNENABLE
    }

    /**
     * One instance serves every request this task makes, so lastProgress and the partInfo updates
     * carry across start, resume and merge.
     */
    internal var largeFileUploadCallBack: UploadTaskComponent.LargeFileUploadCallBack =
        object : UploadTaskComponent.LargeFileUploadCallBack {
            // This is the highest whole percentage already reported. Smaller or equal values are
            // dropped, which limits progress notifications to at most one per percent; onError and
            // onEndUploadSuccess reset it to 0.
            var lastProgress = 0
            override fun onProgress(ulSentBytes: Long, ullTotalBytes: Long, speed: String) {
                // For example, 5,242,880 of 20,971,520 bytes gives 0.25 × 100 = 25, and 99.9%
                // truncates to 99. With a zero total, toInt turns NaN into 0 and Infinity into
                // Int.MAX_VALUE.
                val progress = (ulSentBytes.toFloat() / ullTotalBytes * 100).toInt()
                if (progress > lastProgress) {
                    lastProgress = progress
                    uploadTaskData.state = 1 //执行中
                    uploadTaskData.progress = progress
                    // The speed text travels to the observer in the localPath field.
                    uploadTaskData.localPath = speed
                    val strCurrentSize =
                        SdcardFileUtil.FormetFileSize(ulSentBytes)
                    val strTotalSize =
                        SdcardFileUtil.FormetFileSize(ullTotalBytes)

                    // Holds the two formatted sizes as "sent / total".
                    uploadTaskData.sizeProgress = java.lang.String.format("%s / %s", strCurrentSize, strTotalSize)
                    fireObserverEvent()
                }
            }

            override fun onError(why: Exception?, errorInfo: ErrorInfo?) {
                // After a reset, a later retry reports progress again from the first percent.
                lastProgress = 0
                // 命中这类错误码时直接返回
                if (errorInfo != null && isNonRetryableError(errorInfo.code)) {
                    return
                }
                //用户网络设置（仅wifi）
                if (!NetWorkCheckUtils.checkBackupWifiAndMobnetByWifiOnly(BackupManager.getInstance(context).isWifiBackupEnabled()))
                    return
                val partInfo = uploadTaskData.partInfo
                // 403014 时查询文档元数据，成功则按上传完成处理
                if (errorInfo != null && errorInfo.code == ErrorCodeConstants.ADD_DATA_BLOCK_TO_THE_COMPLETED_FILE_VERSION_IS_NOT_ALLOWED && partInfo != null) {
                    val docid = partInfo.partDocId
                    val rev = partInfo.rev
                    // The outcome is decided asynchronously: metadata found for partDocId and rev
                    // is taken to mean the file already exists, so the task completes instead of
                    // failing.
                    getMetaData(docid, rev, object : ConvertCallBack<FileInfo> {
                        // Builds the same result item as onEndUploadSuccess, but the name and
                        // modification time come from the server metadata.
                        override fun onSuccess(metadata: FileInfo) {
                            uploadTaskData.state = 3 //完成
                            val anObjectItem = ANObjectItem()
                            anObjectItem.display = metadata.name
                            anObjectItem.docname = anObjectItem.display
                            anObjectItem.size = uploadTaskData.fileInfo.size
                            anObjectItem.docid = docid
                            anObjectItem.otag = rev
                            anObjectItem.doctype = uploadTaskData.objectItem.doctype
                            anObjectItem.mModified = metadata.modified
                            anObjectItem.mIsDirectory = false
                            anObjectItem.attr = 0x10005554
                            // The parent is the docid returned by SharedPreference.getMyimgDocid
                            // for the current user, the same folder startTaskForLargeFile uploads
                            // into.
                            anObjectItem.mParentPath = SharedPreference.getMyimgDocid(SharedPreference.getUserId())

                            uploadTaskData.parentItem = anObjectItem
                            fireObserverEvent()
                        }

                        override fun onError(e: ApiException) {
                            uploadTaskData.state = 5 //失败
                            uploadTaskData.error = e
                            uploadTaskData.errorCode = e.errorCode;
                            fireObserverEvent()
                        }
                    })
                } else {

                    // On a general failure with no errorInfo, the code is -1 and both text fields
                    // fall back to the server-timeout string.
                    uploadTaskData.state = 5 //失败
                    uploadTaskData.error = why
                    uploadTaskData.errorCode = errorInfo?.code ?: -1
                    // fileName and parentPath carry the error message and its cause for display,
                    // replacing their usual contents.
                    uploadTaskData.fileName = if (errorInfo != null) errorInfo.msg else ValuesUtil.getString(R.string.login_config_server_timeout)
                    uploadTaskData.parentPath = if (errorInfo != null) errorInfo.causeMsg else ValuesUtil.getString(R.string.login_config_server_timeout)
                    // uploadedSize carries the server's file size limit, or -1 when no errorInfo
                    // is present.
                    uploadTaskData.uploadedSize = errorInfo?.fileLimitSize ?: -1
                    fireObserverEvent()
                }
            }

            // The merge has succeeded: gns becomes the item's docid and rev its otag, and the item
            // is published as parentItem with state 3.
            override fun onEndUploadSuccess(gns: String, rev: String, mtime: Long, name: String) {
                lastProgress = 0
                uploadTaskData.state = 3 //完成
                val anObjectItem = ANObjectItem()
                anObjectItem.display = name
                anObjectItem.docname = anObjectItem.display
                anObjectItem.size = uploadTaskData.fileInfo.size
                anObjectItem.docid = gns
                anObjectItem.otag = rev
                anObjectItem.doctype = uploadTaskData.objectItem.doctype
                anObjectItem.mModified = mtime
                anObjectItem.mIsDirectory = false
                anObjectItem.attr = 0x10005554
                anObjectItem.mParentPath = SharedPreference.getMyimgDocid(SharedPreference.getUserId())

                uploadTaskData.parentItem = anObjectItem
                fireObserverEvent()
            }

            // Starts a fresh session record at part 1 with isEnded false; the merge request in
            // onPartCompleted later reads its uploadId, partDocId and rev.
            override fun onLargeFileInitialized(uploadid: String, docid: String, tmp: String?, rev: String) {
                uploadTaskData.state = 6 //初始化大文件分片上传任务
                val multipartUploadInfo = MultipartUploadInfo()
                multipartUploadInfo.uploadId = uploadid
                multipartUploadInfo.partDocId = docid
                multipartUploadInfo.rev = rev
                multipartUploadInfo.currentPartNo = 1
                multipartUploadInfo.isEnded = false
                uploadTaskData.partInfo = multipartUploadInfo
                uploadTaskData.uploadDocId = tmp
                fireObserverEvent()
            }

            // Adds the finished part to a JSON map keyed by part number, then stores the map and
            // nextPartNO. For example, part 3 with etag e and 8388608 bytes adds "3": ["e",
            // 8388608]. Nothing happens when no session record exists.
            override fun onNextPart(
                uploadid: String,
                partNO: Int,
                etag: String,
                partSize: Int,
                nextPartNO: Int
            ) {
                val partInfo = uploadTaskData.partInfo
                if (partInfo != null) {
                    partInfo.currentPartNo = nextPartNO
                    try {
                        if (partInfo.partInfo != null) {
                            val jsonArray = JSONArray()
                            jsonArray.put(etag)
                            jsonArray.put(partSize)
                            // JSONObject.put replaces an existing key, so a repeated part number
                            // keeps only its latest etag and size.
                            partInfo.partInfo!!.put("" + partNO.toString(), jsonArray)
                        } else {
                            partInfo.partInfo = JSONObject()
                            val jsonArray = JSONArray()
                            val finalEtag = if (TextUtils.isEmpty(etag)) "" else etag
                            jsonArray.put(finalEtag)
                            jsonArray.put(partSize)
                            partInfo.partInfo!!.put("" + partNO.toString(), jsonArray)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    // This write runs even when the JSON step threw, so storage receives whatever
                    // map is in memory at that point.
                    backupImgTaskDHHelper.updatePartInfo(uploadTaskData.taskId, partInfo.partInfo.toString())
                    backupImgTaskDHHelper.updateCurrentPartNo(uploadTaskData.taskId, nextPartNO)
                }

            }

            // Handles the last part: it sets isEnded, records the part like onNextPart, and asks
            // the server to merge every part listed in the map.
            override fun onPartCompleted(uploadid: String, partNO: Int, etag: String, partSize: Int) {
                val partData = uploadTaskData.partInfo
                if (partData != null) {
                    partData.isEnded = true
                    try {
                        if (partData.partInfo != null) {
                            val jsonArray = JSONArray()
                            val finalEtag = if (TextUtils.isEmpty(etag)) "" else etag
                            jsonArray.put(finalEtag)
                            jsonArray.put(partSize)
                            partData.partInfo!!.put("" + partNO.toString(), jsonArray)
                        } else {
                            partData.partInfo = JSONObject()
                            val jsonArray = JSONArray()
                            val finalEtag = if (TextUtils.isEmpty(etag)) "" else etag
                            jsonArray.put(finalEtag)
                            jsonArray.put(partSize)
                            partData.partInfo!!.put("" + partNO.toString(), jsonArray)
                        }
                        // Passing this as the callback sends the merge result back through
                        // onEndUploadSuccess or onError.
                        uploader.getAllPartFileCompletedAuthRequest(
                            partData.partDocId,
                            partData.rev,
                            uploadTaskData.fileInfo.name,
                            partData.uploadId,
                            partData.partInfo!!,
                            "",
                            this
                        )
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    // Stores the same ended flag that resumeTaskForLargeFile checks to choose
                    // between sending parts and checking metadata.
                    backupImgTaskDHHelper.updatePartInfoAndEnded(
                        uploadTaskData.taskId,
                        partData.partInfo.toString(),
                        true
                    )
                }
            }

            // Unlike onError, this path has no early return for the codes in isNonRetryableError
            // and does not reset lastProgress.
            override fun onPartError(partNO: Int, why: Exception?, errorInfo: ErrorInfo?) {
                //用户网络设置（仅wifi）
                if (!NetWorkCheckUtils.checkBackupWifiAndMobnetByWifiOnly(BackupManager.getInstance(context).isWifiBackupEnabled()))
                    // Uses the same network-setting check as onError; when it returns false, the
                    // part error is dropped without a state change.
                    return
                val partInfo = uploadTaskData.partInfo
                // 403014 时查询文档元数据，成功则按上传完成处理
                if (errorInfo != null && errorInfo.code == ErrorCodeConstants.ADD_DATA_BLOCK_TO_THE_COMPLETED_FILE_VERSION_IS_NOT_ALLOWED && partInfo != null) {
                    val docid = partInfo.partDocId
                    val rev = partInfo.rev
                    getMetaData(docid, rev, object : ConvertCallBack<FileInfo> {
                        override fun onSuccess(metadata: FileInfo) {
                            uploadTaskData.state = 3 //完成
                            val anObjectItem = ANObjectItem()
                            anObjectItem.display = metadata.name
                            anObjectItem.docname = anObjectItem.display
                            anObjectItem.size = uploadTaskData.fileInfo.size
                            anObjectItem.docid = docid
                            anObjectItem.otag = rev
                            anObjectItem.doctype = uploadTaskData.objectItem.doctype
                            anObjectItem.mModified = metadata.modified
                            anObjectItem.mIsDirectory = false
                            anObjectItem.attr = 0x10005554
                            anObjectItem.mParentPath = SharedPreference.getMyimgDocid(SharedPreference.getUserId())

                            uploadTaskData.parentItem = anObjectItem
                            fireObserverEvent()
                        }

                        override fun onError(e: ApiException) {
                            uploadTaskData.state = 5 //失败
                            uploadTaskData.error = e
                            uploadTaskData.errorCode = e.errorCode;
                            fireObserverEvent()
                        }
                    })
                } else {

                    // A failure here is mapped onto the record exactly as in onError.
                    uploadTaskData.state = 5 //失败
                    uploadTaskData.error = why
                    uploadTaskData.errorCode = errorInfo?.code ?: -1
                    uploadTaskData.fileName = if (errorInfo != null) errorInfo.msg else ValuesUtil.getString(R.string.login_config_server_timeout)
                    uploadTaskData.parentPath = if (errorInfo != null) errorInfo.causeMsg else ValuesUtil.getString(R.string.login_config_server_timeout)
                    uploadTaskData.uploadedSize = errorInfo?.fileLimitSize ?: -1
                    fireObserverEvent()
                }
            }
        }

    /**
     * 开始上传大文件
     * @param taskInfo
     * @param uploadFile
     * @param uploadType
     * @param partNumber
     */
    fun startTaskForLargeFile(taskInfo: UploadTaskData, uploadFile: File, uploadType: Int, partNumber: Int) {
        // Only the file name comes from taskInfo, and the target folder is the current user's
        // docid from preferences. Every result arrives through largeFileUploadCallBack.
        val docId: String = SharedPreference.getMyimgDocid(SharedPreference.getUserId())
        uploader.startUploadLargeFile(
            docId,
            taskInfo.fileInfo.name,
            uploadFile,
            uploadType,
            partNumber,
            1,
            "",
            largeFileUploadCallBack
        );
    }

    /**
     * 续传任务（大文件上传）
     * @param docId
     * @param uploadFile
     * @param rev
     * @param uploadId
     * @param name
     * @param uploadType
     * @param partNumber
     */
    fun resumeTaskForLargeFile(
        docId: String, uploadFile: File, rev: String, name: String,
        uploadId: String, uploadType: Int, partNumber: Int
    ) {
        // Without a recorded session, nothing is sent and the observer is not notified.
        val taskPartInfo = uploadTaskData.partInfo
        if (taskPartInfo != null) {
            // For example, isEnded false, or isEnded true with no part map, means parts still need
            // sending. isEnded true with a map means every part went up and only the merge result
            // is unknown.
            if (!taskPartInfo.isEnded || taskPartInfo.partInfo == null) {
                //未上传分片或未完全上传完
                uploader.getPartFileAuthRequest(
                    docId,
                    uploadFile,
                    rev,
                    name,
                    uploadId,
                    uploadType,
                    partNumber,
                    largeFileUploadCallBack
                )
                return
            }
            //分片已全部上传，查询文档元数据
            getMetaData(docId, rev, object : ConvertCallBack<FileInfo> {
                override fun onSuccess(metadata: FileInfo) {
                    uploadTaskData.state = (3) //完成
                    val anObjectItem = ANObjectItem()
                    anObjectItem.display = metadata.name
                    anObjectItem.docname = anObjectItem.display
                    anObjectItem.size = uploadTaskData.fileInfo.size
                    anObjectItem.docid = docId
                    anObjectItem.otag = rev
                    anObjectItem.doctype = uploadTaskData.objectItem.doctype
                    anObjectItem.mModified = metadata.modified
                    anObjectItem.mIsDirectory = false
                    anObjectItem.attr = 0x10005554
                    anObjectItem.mParentPath = SharedPreference.getMyimgDocid(SharedPreference.getUserId())

                    uploadTaskData.parentItem = anObjectItem
                    fireObserverEvent()
                }

                override fun onError(errInfo: ApiException) {
                    //404006、403018 时重新调用整合所有分片的接口
                    if (errInfo.errorCode == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS
                        || errInfo.errorCode == ErrorCodeConstants.DOWNLOAD_UNCOMPLETED_FILE_VERSION_IS_NOT_ALLOWED) {
                        // Repeats the merge with the stored part map; its result comes back
                        // through largeFileUploadCallBack.
                        uploader.getAllPartFileCompletedAuthRequest(
                            uploadTaskData.partInfo.partDocId,
                            uploadTaskData.partInfo.rev,
                            uploadTaskData.fileInfo.name,
                            uploadTaskData.partInfo.uploadId,
                            uploadTaskData.partInfo.partInfo,
                            "",
                            largeFileUploadCallBack
                        )
                        return
                    }

                    // Unlike the callback failures, this path leaves error and uploadedSize
                    // untouched.
                    uploadTaskData.state = 5 //失败
                    uploadTaskData.errorCode = errInfo.errorCode;
                    uploadTaskData.fileName = errInfo.errorMsg
                    uploadTaskData.parentPath = errInfo.causeMsg
                    fireObserverEvent()
                }
            })
        }
    }

    /**
     * 获取文档元数据
     */
    private fun getMetaData(docId: String, rev: String, callback: ConvertCallBack<FileInfo>) {
        // Posts MetaDataBean(docId, rev) to the port from SharedPreference.getEfast.
        // MetaDataCallback converts the reply into a FileInfo or an ApiException for the callback.
        HttpHelper.defaultBuilder()
            .port(SharedPreference.getEfast())
            .build()
            .postObject(MetaDataBean(docId, rev), MetaDataCallback(callback))
    }

    /**
     * 取消任务
     */
    fun cancelTask() {
        // The cancelled state is set before the uploader stops, so the event sent afterwards
        // carries state 2.
        uploadTaskData.state = (2) //已取消
        uploader.cancel()
        fireObserverEvent()
    }

    fun setObserver(observer: TaskObserver<UploadTaskData>) {
        this.observer = observer
    }

    /**
     * The caller picks the resulting state. partInfo is kept, so resumeTaskForLargeFile can
     * continue the same session later.
     */
    fun pauseTask(taskState: Int) {
        uploadTaskData.state = taskState;
        if (uploadTaskData.partInfo != null) {
            val execution = uploadTaskData.partInfo.isEnded
        }
        uploader.cancel()
        fireObserverEvent()
    }

    companion object {

        private val TAG = "BackupTask"
    }

}
