/*
 * Drives one chunked, resumable upload of a large file and mirrors its progress into a shared
 * UploadTaskData record. Start, resume, pause and cancel calls hand work to an
 * UploadTaskComponent. Its results all come back through the single mLargeFileUploadCallBack,
 * which updates the state, the part map kept in partInfo and the rows in UploadTaskDao2, then
 * pushes the same mutable record to the one registered observer. When the server reports that the
 * version is already complete, or a resume finds every part sent, a metadata POST decides whether
 * to mark the task finished or to ask the component to complete the parts. The observer should be
 * set before starting, since events fired while it is null are dropped.
 */
package com.lanmeto.transport.backup

import android.content.Context
import android.text.TextUtils
import com.lanmeto.libcommon.bean.ANObjectItem
import com.lanmeto.libcommon.bean.FileInfo
import com.lanmeto.libcommon.bean.error.ErrorInfo
import com.lanmeto.libcommon.global.ErrorCodeConstants
import com.lanmeto.libcommon.global.interf.ConvertCallBack
import com.lanmeto.libcommon.http.HttpHelper
import com.lanmeto.libcommon.network.retrofit.ApiException
import com.lanmeto.libcommon.network.retrofit.Resource
import com.lanmeto.libcommon.utils.NetWorkCheckUtils
import com.lanmeto.libcommon.utils.SdcardFileUtil
import com.lanmeto.libcommon.utils.SharedPreference
import com.lanmeto.libcommon.utils.ValuesUtil
import com.lanmeto.modulebase.bean.transport.MultipartUploadInfo
import com.lanmeto.modulebase.bean.transport.UploadTaskData
import com.lanmeto.modulebase.cache2.UploadTaskDao2
import com.lanmeto.modulebase.module.bean.request.MetaDataBean
import com.lanmeto.modulebase.download.UploadTaskComponent
import com.lanmeto.transport.R
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File

/**
 * uploadTaskData is public and is the same object that every observer event carries; the
 * constructor does no work, so nothing runs until a start or resume method is called.
 */
class UploadTask(
    val uploadTaskData: UploadTaskData,
    private val mTaskDBkHelper: UploadTaskDao2,
    private val mContext: Context
) {
    /**
     * Only one observer is kept; setObserver replaces it, and while it is null every
     * fireObserverEvent call is dropped.
     */
    private var mObserver: TaskObserver<UploadTaskData>? = null

    /**
     * Adapts the HTTP layer's string result to a ConvertCallBack<FileInfo>: a success body is
     * parsed into FileInfo, a parse failure becomes an ApiException through handleException, and a
     * transport error is forwarded as is.
     */
    class MetaDataCallback(private val callback: ConvertCallBack<FileInfo>) :
        HttpHelper.ResultCallback<String>() {
        override fun onResult(resource: Resource<String>) {
            // Statuses other than SUCCESS and ERROR fall into the empty else branch, so the
            // callback receives nothing for them.
            when (resource.status) {
                Resource.Status.SUCCESS -> {
                    try {
                        // A JSONException from parsing is caught below, so the caller still gets
                        // exactly one onError instead of no answer.
                        val metadata = FileInfo(resource.data)
                        callback.onSuccess(metadata)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        callback.onError(ApiException.handleException(e))
                    }
                }

                Resource.Status.ERROR -> {
                    callback.onError(resource.exception)
                }

                else -> {}
            }
        }
    }

    /**
     * Posts docid and rev as a MetaDataBean to the port from SharedPreference.getEfast(); the
     * answer arrives asynchronously through MetaDataCallback, so callers continue inside the
     * callback they pass.
     */
    private fun getMetaData(docid: String, rev: String, callback: ConvertCallBack<FileInfo>) {
        HttpHelper.defaultBuilder()
            .port(SharedPreference.getEfast())
            .build()
            .postObject(MetaDataBean(docid, rev), MetaDataCallback(callback))
    }

    /**
     * 大文件分片断点续传逻辑
     */
    private val uploadTaskComponent: UploadTaskComponent = UploadTaskComponent()

    /**
     * Begins a fresh chunked upload of uploadFile under taskInfo.fileInfo.name into
     * taskInfo.objectItem.docid, the id later stored as the result's mParentPath. Request fields
     * come from the taskInfo argument, while the callback writes only into uploadTaskData;
     * onLargeFileInitialized is the first callback event that records upload state.
     */
    fun startTaskForLargeFile(
        taskInfo: UploadTaskData,
        uploadFile: File,
        ondup: Int,
        byteSize: Int
    ) {
        uploadTaskComponent.startUploadLargeFile(
            taskInfo.objectItem.docid,
            taskInfo.fileInfo.name,
            uploadFile,
            ondup,
            byteSize,
            1,
            taskInfo.errorMsg,
            mLargeFileUploadCallBack
        )
    }

    /**
     * Continues an upload whose progress was saved in uploadTaskData.partInfo; when partInfo is
     * null the call does nothing, with no state change and no observer event.
     */
    fun resumeTaskForLargeFile(
        docId: String,
        uploadFile: File,
        rev: String,
        name: String,
        uploadId: String,
        byteSize: Int,
        partNo: Int
    ) {
        if (uploadTaskData.partInfo != null) {

            // isEnded plus a non-null part map means every part was already sent, so only
            // completion is uncertain: the metadata lookup for docId and rev tells whether the
            // server already holds the finished file.
            if (uploadTaskData.partInfo!!.isEnded && uploadTaskData.partInfo!!.partInfo != null) {
                getMetaData(docId, rev, object : ConvertCallBack<FileInfo> {

                    override fun onSuccess(metadata: FileInfo) {
                        // 上传完成
                        uploadTaskData.state = 3
                        // The result item takes name and modified time from the server metadata,
                        // but size from the local fileInfo and the parent from objectItem.docid;
                        // onEndUploadSuccess and both error paths build the same shape.
                        val obj = ANObjectItem()
                        obj.docname = metadata.name
                        obj.display = metadata.name
                        obj.size = uploadTaskData.fileInfo.size
                        obj.docid = docId
                        obj.otag = rev
                        obj.doctype = uploadTaskData.objectItem.doctype
                        obj.mModified = metadata.modified
                        obj.mIsDirectory = false
                        obj.attr = 268457300
                        obj.mParentPath = uploadTaskData.objectItem.docid

                        uploadTaskData.parentItem = obj

                        fireObserverEvent()
                    }

                    override fun onError(e: ApiException) {
                        val errorCode: Int = e.errorCode
                        // These two codes mean the finished version is not there yet, so the
                        // stored part map is sent to the completion request again; any other code
                        // ends the task as failed.
                        if (errorCode == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS || errorCode == ErrorCodeConstants.DOWNLOAD_UNCOMPLETED_FILE_VERSION_IS_NOT_ALLOWED) {
                            uploadTaskComponent.getAllPartFileCompletedAuthRequest(
                                uploadTaskData.partInfo!!.partDocId,
                                uploadTaskData.partInfo!!.rev,
                                uploadTaskData.fileInfo.name,
                                uploadTaskData.partInfo!!.uploadId,
                                uploadTaskData.partInfo!!.partInfo!!,
                                uploadTaskData.errorMsg,
                                mLargeFileUploadCallBack
                            )
                        } else {

                            // 上传失败
                            uploadTaskData.state = 5
                            // errorMsg and causeMsg are stored in fileName and parentPath, the
                            // same fields the callback's failure branches fill, so the observer
                            // reads error text from there.
                            uploadTaskData.errorCode = e.errorCode
                            uploadTaskData.fileName = e.errorMsg
                            uploadTaskData.parentPath = e.causeMsg
                            fireObserverEvent()
                        }
                    }
                })

            } else {
                // Otherwise the upload continues from partNo with the saved uploadId and rev;
                // per-part results come back through onNextPart, onPartCompleted or onPartError.
                uploadTaskComponent.getPartFileAuthRequest(
                    docId,
                    uploadFile,
                    rev,
                    name,
                    uploadId,
                    byteSize,
                    partNo,
                    mLargeFileUploadCallBack
                )
            }
        }
    }

    /**
     * Stops the component's transfer and marks the task cancelled; partInfo and the stored rows
     * are left as they are, and the callback's lastProgress is not reset.
     */
    fun cancelTask() {
        // 已取消
        uploadTaskData.state = 4
        val cancelCurrentUpload = uploadTaskData.partInfo?.isEnded ?: false
        uploadTaskComponent.cancel()
        fireObserverEvent()
    }

    /**
     * Differs from cancelTask only in the state value; since neither resets lastProgress, after a
     * resume no progress event fires until the percentage passes the highest value already
     * reported.
     */
    fun pauseTask() {
        // 已暂停
        uploadTaskData.state = 2
        uploadTaskComponent.cancel()
        fireObserverEvent()
    }

    /**
     * The one callback instance passed to every component request, including resume and
     * completion; being a var, a replacement only affects requests made after the assignment, and
     * its lastProgress is shared by all requests that use it.
     */
    internal var mLargeFileUploadCallBack: UploadTaskComponent.LargeFileUploadCallBack =
        object : UploadTaskComponent.LargeFileUploadCallBack {
            private var lastProgress = 0

            override fun onProgress(count: Long, total: Long, speed: String) {
                // Truncated percentage of bytes sent: count 512 of total 2048 gives 25, and 2047
                // of 2048 gives 99. With total 0 the float division yields NaN for count 0, which
                // toInt turns into 0, or infinity otherwise, which becomes Int.MAX_VALUE.
                val progress = (count.toFloat() / total * 100).toInt()

                // Only a strictly higher percentage is published, so repeated or falling values
                // never reach the observer.
                if (progress > lastProgress) {
                    lastProgress = progress
                    // 上传中
                    uploadTaskData.state = 1
                    uploadTaskData.progress = progress
                    // The speed text goes into localPath and a formatted "sent/total" size string
                    // into sizeProgress, the fields the observer reads for display.
                    uploadTaskData.localPath = speed
                    val countString = SdcardFileUtil.FormetFileSize(count)
                    val totalString = SdcardFileUtil.FormetFileSize(total)
                    uploadTaskData.sizeProgress = String.format("%s/%s", countString, totalString)
                    fireObserverEvent()
                }
            }

            // Failure handling runs in a fixed order: logout-type codes and an unavailable network
            // both return silently, leaving state and observer untouched; only after both checks
            // is the completed-version code treated as a possible success.
            override fun onError(e: Exception?, errorInfo: ErrorInfo?) {
                lastProgress = 0
                // 退出登录返回
                if (errorInfo != null && willLogOut(
                        errCode = errorInfo.code
                    )
                ) {
                    return
                }

                // When checkWifiAndMobnetByWifiOnly returns false this error is silent, so the
                // task keeps its last state, for example 1 while uploading.
                if (!NetWorkCheckUtils.checkWifiAndMobnetByWifiOnly()) {
                    return
                }

                // This code means the server refuses more data because the version is already
                // complete, so the metadata of partDocId and rev is checked; success there marks
                // the task finished instead of failed.
                if (errorInfo != null && errorInfo.code == ErrorCodeConstants.ADD_DATA_BLOCK_TO_THE_COMPLETED_FILE_VERSION_IS_NOT_ALLOWED && uploadTaskData.partInfo != null) {
                    var docid = uploadTaskData.partInfo!!.partDocId
                    var rev = uploadTaskData.partInfo!!.rev

                    getMetaData(docid, rev, object : ConvertCallBack<FileInfo> {
                        override fun onSuccess(metadata: FileInfo) {
                            uploadTaskData.state = 3
                            val obj = ANObjectItem()
                            obj.display = metadata.name
                            obj.docname = metadata.name
                            obj.size = uploadTaskData.fileInfo.size
                            obj.docid = docid
                            obj.otag = rev
                            obj.doctype = uploadTaskData.objectItem.doctype
                            obj.mModified = metadata.modified
                            obj.mIsDirectory = false
                            obj.attr = 268457300
                            obj.mParentPath = uploadTaskData.objectItem.docid

                            uploadTaskData.parentItem = obj

                            fireObserverEvent()
                        }

                        // Here error keeps the original upload exception e, while errorCode comes
                        // from the metadata failure.
                        override fun onError(errInfo: ApiException) {
                            uploadTaskData.state = 5
                            uploadTaskData.error = e
                            uploadTaskData.errorCode = errInfo.errorCode
                            fireObserverEvent()
                        }
                    })
                } else {
                    // Without errorInfo the failure gets code -1, the server-timeout string in
                    // both message fields and uploadedSize -1; with errorInfo, uploadedSize takes
                    // errorInfo.fileLimitSize.
                    uploadTaskData.state = 5
                    uploadTaskData.error = e
                    uploadTaskData.errorCode = if (null != errorInfo) errorInfo.code else -1
                    uploadTaskData.fileName =
                        if (null != errorInfo) errorInfo.msg else ValuesUtil.getString(R.string.login_config_server_timeout)
                    uploadTaskData.parentPath =
                        if (null != errorInfo) errorInfo.causeMsg else ValuesUtil.getString(R.string.login_config_server_timeout)
                    uploadTaskData.uploadedSize =
                        if (null != errorInfo) errorInfo.fileLimitSize else -1L
                    fireObserverEvent()
                }
            }

            // Replaces any earlier partInfo with a fresh one starting at part 1 and not ended;
            // docId may be null and is stored as uploadDocId. Nothing is written to mTaskDBkHelper
            // here; only the observer is told.
            override fun onLargeFileInitialized(
                uploadId: String,
                partDocId: String,
                docId: String?,
                rev: String
            ) {
                // 分片上传初始化完成
                uploadTaskData.state = 6
                val partsUploadInfo = MultipartUploadInfo()
                partsUploadInfo.uploadId = uploadId
                partsUploadInfo.partDocId = partDocId
                partsUploadInfo.rev = rev
                partsUploadInfo.currentPartNo = 1
                partsUploadInfo.isEnded = false
                uploadTaskData.partInfo = partsUploadInfo
                uploadTaskData.uploadDocId = docId
                fireObserverEvent()
            }

            // Treated as the final part: marks isEnded first so a later resume takes the
            // completion path, records the part, asks the component to complete all parts with
            // this same callback, then saves the map with updatePartResult. A null partInfo makes
            // it a no-op.
            override fun onPartCompleted(uploadId: String, partNo: Int, etag: String, size: Int) {
                if (uploadTaskData.partInfo != null) {
                    uploadTaskData.partInfo!!.isEnded = true
                    // 更新分片到 partInfo 里面
                    try {
                        if (uploadTaskData.partInfo!!.partInfo != null) {
                            // Each entry maps the part number as a string to [etag, size]; for
                            // example part 3 with etag "a1" and size 4194304 becomes "3": ["a1",
                            // 4194304], and an empty etag is stored as "".
                            val temp: JSONArray = JSONArray().put(
                                if (TextUtils.isEmpty(etag)) "" else etag
                            ).put(size)
                            uploadTaskData.partInfo!!.partInfo!!.put("" + partNo, temp)
                        } else {
                            uploadTaskData.partInfo!!.partInfo = JSONObject()
                            val temp: JSONArray = JSONArray().put(
                                if (TextUtils.isEmpty(etag)) "" else etag
                            ).put(size)
                            uploadTaskData.partInfo!!.partInfo!!.put("" + partNo, temp)
                        }
                        // Skipped if a JSONException is thrown above, while the database write
                        // after the catch still runs.
                        uploadTaskComponent.getAllPartFileCompletedAuthRequest(
                            uploadTaskData.partInfo!!.partDocId,
                            uploadTaskData.partInfo!!.rev,
                            uploadTaskData.fileInfo.name,
                            uploadTaskData.partInfo!!.uploadId,
                            uploadTaskData.partInfo!!.partInfo!!,
                            uploadTaskData.errorMsg,
                            this
                        )

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    // 更新整个分片的结果
                    mTaskDBkHelper.updatePartResult(
                        uploadTaskData.taskId,
                        uploadTaskData.partInfo!!.partInfo.toString(), true
                    )
                }
            }

            // Records the finished part, advances currentPartNo to nextPartNo and writes both to
            // mTaskDBkHelper, map first and then part number; no state change or observer event
            // happens here, so the UI learns of progress only through onProgress.
            override fun onNextPart(
                uploadId: String,
                partNo: Int,
                etag: String,
                size: Int,
                nextPartNo: Int
            ) {
                if (uploadTaskData.partInfo != null) {
                    uploadTaskData.partInfo!!.currentPartNo = nextPartNo
                    // 更新分片到 partInfo 里面
                    try {
                        if (uploadTaskData.partInfo!!.partInfo != null) {
                            val temp: JSONArray = JSONArray().put(etag).put(size)
                            uploadTaskData.partInfo!!.partInfo!!.put("" + partNo, temp)
                        } else {
                            uploadTaskData.partInfo!!.partInfo = JSONObject()
                            val temp: JSONArray = JSONArray().put(
                                if (TextUtils.isEmpty(etag)) "" else etag
                            ).put(size)
                            uploadTaskData.partInfo!!.partInfo!!.put("" + partNo, temp)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    // 更新整个分片的结果
                    mTaskDBkHelper.updatePartInfo(
                        uploadTaskData.taskId,
                        uploadTaskData.partInfo!!.partInfo.toString()
                    )
                    // 更新当前上传的分片
                    mTaskDBkHelper.updateCurrentPartNo(uploadTaskData.taskId, nextPartNo)
                }
            }

            // This follows onError, except that logout codes are not checked here and
            // lastProgress is not reset.
            override fun onPartError(partNo: Int, e: Exception?, errorInfo: ErrorInfo?) {
                // The same network check as onError: when it fails, the part error is dropped and
                // the task keeps its state.
                if (!NetWorkCheckUtils.checkWifiAndMobnetByWifiOnly()) {
                    return
                }

                if (errorInfo != null && errorInfo.code == ErrorCodeConstants.ADD_DATA_BLOCK_TO_THE_COMPLETED_FILE_VERSION_IS_NOT_ALLOWED && uploadTaskData.partInfo != null) {
                    var docid = uploadTaskData.partInfo!!.partDocId
                    var rev = uploadTaskData.partInfo!!.rev
                    getMetaData(docid, rev, object : ConvertCallBack<FileInfo> {
                        override fun onSuccess(metadata: FileInfo) {
                            uploadTaskData.state = 3
                            val obj = ANObjectItem()
                            obj.display = metadata.name
                            obj.docname = metadata.name
                            obj.size = uploadTaskData.fileInfo.size
                            obj.docid = docid
                            obj.otag = rev
                            obj.doctype = uploadTaskData.objectItem.doctype
                            obj.mModified = metadata.modified
                            obj.mIsDirectory = false
                            obj.attr = 268457300
                            obj.mParentPath = uploadTaskData.objectItem.docid

                            uploadTaskData.parentItem = obj

                            fireObserverEvent()
                        }

                        override fun onError(errInfo: ApiException) {
                            uploadTaskData.state = 5
                            uploadTaskData.error = errInfo
                            uploadTaskData.errorCode = errInfo.errorCode
                            fireObserverEvent()
                        }
                    })
                } else {
                    uploadTaskData.state = 5
                    uploadTaskData.error = e
                    uploadTaskData.errorCode = if (null != errorInfo) errorInfo.code else -1
                    uploadTaskData.fileName =
                        if (null != errorInfo) errorInfo.msg else ValuesUtil.getString(R.string.login_config_server_timeout)
                    uploadTaskData.parentPath =
                        if (null != errorInfo) errorInfo.causeMsg else ValuesUtil.getString(R.string.login_config_server_timeout)
                    uploadTaskData.uploadedSize =
                        if (null != errorInfo) errorInfo.fileLimitSize else -1L
                    fireObserverEvent()
                }
            }

            // Final success: resets lastProgress so a later run reports from 0, and builds the
            // result from the server's docId, rev, modified and name, while size still comes from
            // the local fileInfo.
            override fun onEndUploadSuccess(docId: String, rev: String, modified: Long, name: String) {
                lastProgress = 0
                uploadTaskData.state = 3
                val obj = ANObjectItem()
                obj.display = name
                obj.docname = name
                obj.size = uploadTaskData.fileInfo.size
                obj.docid = docId
                obj.otag = rev
                obj.doctype = uploadTaskData.objectItem.doctype
                obj.mModified = modified
                obj.mIsDirectory = false
                obj.attr = 268457300
                obj.mParentPath = uploadTaskData.objectItem.docid

                uploadTaskData.parentItem = obj

                fireObserverEvent()
            }
        }

    /**
     * True for any of ten account or device error codes; only onError consults it, returning early
     * without touching the task.
     */
    private fun willLogOut(errCode: Int): Boolean {
        return (errCode == ErrorCodeConstants.DEVICE_IS_DISABLED) || (errCode == ErrorCodeConstants.DEVICE_IS_ERASED) || (errCode == ErrorCodeConstants.DISABLED_OR_PAST_USER) || (errCode == ErrorCodeConstants.ACCOUNT_IP_LIMITED) || (errCode == ErrorCodeConstants.INSUFFICIENT_SYSTEM_RESOURCES_TO_ACCESS) || (errCode == ErrorCodeConstants.ACCOUNT_BINDED_WITH_OTHER_DEVICE) || (errCode == ErrorCodeConstants.ADEVICE_ANDROID_IS_LIMITED) || (errCode == ErrorCodeConstants.NET_CHANGE_PLEASE_RELOGIN) || (errCode == ErrorCodeConstants.USER_IS_DISABLED) || (errCode == ErrorCodeConstants.ADMIN_IDCARD_UNENABLE)
    }

    /**
     * 设置任务观察者
     * @param observer
     */
    fun setObserver(observer: TaskObserver<UploadTaskData>) {
        // Replaces any previous observer; events already fired are not replayed.
        this.mObserver = observer
    }

    /**
     * 回调函数
     */
    private fun fireObserverEvent() {
        // Passes the same mutable uploadTaskData each time, synchronously on the thread that
        // delivered the callback, so the observer reads the current fields rather than a snapshot.
        mObserver?.onUpdate(uploadTaskData)
    }

    companion object {
        private const val TAG = "UploadTask"
    }
}
