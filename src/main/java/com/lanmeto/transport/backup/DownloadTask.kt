/*
 * Wraps one download in a DownloadTaskComponent and turns its callbacks into changes on the shared
 * downloadData, notifying one optional observer after each change. startTask first records the doc
 * id with DownloadDataManager and then starts the transfer. A watermark reply or an illegal-params
 * error both call startTask again with the same id, so one task can run several download attempts
 * in a row. Progress, failure, completion and pause all write status, progress, speed and error
 * fields before notifying. Updates fired before setObserver are not delivered, because the
 * observer is still null.
 */
package com.lanmeto.transport.backup

import android.content.Context
import android.text.TextUtils
import com.lanmeto.libcommon.bean.ANObjectItem
import com.lanmeto.libcommon.bean.error.ErrorInfo
import com.lanmeto.libcommon.global.ErrorCodeConstants
import com.lanmeto.libcommon.utils.LogUtils
import com.lanmeto.libcommon.utils.SdcardFileUtil
import com.lanmeto.libcommon.utils.ValuesUtil
import com.lanmeto.modulebase.bean.transport.DownloadTaskData
import com.lanmeto.modulebase.download.DownloadTaskComponent
import com.lanmeto.transport.R
import java.io.FileNotFoundException
import java.io.IOException

class DownloadTask(val downloadData: DownloadTaskData, private val mContext: Context) {

    /**
     * Each task holds its own downloader instance, and pauseTask cancels that instance.
     */
    private val downloader = DownloadTaskComponent()

    private var observer: TaskObserver<DownloadTaskData>? = null

    /**
     * Set to true only in onComplete; nothing here sets it back to false, even when startTask runs
     * again.
     */
    var isCompleted: Boolean = false

    private fun fireObserverEvent() {
        observer?.onUpdate(downloadData)
    }

    fun startTask(
        taskId: String,
        rev: String,
        desFilePath: String,
        waterMark: String
    ) {
        // Before each attempt, a record holding only the doc id is passed to updateDownloaded.
        var historyData = ANObjectItem()
        historyData.docid = taskId
        DownloadDataManager.getInstance(mContext).updateDownloaded(historyData)

        downloader.download(taskId, rev, desFilePath, waterMark, object :
            DownloadTaskComponent.FileDownloadCallBack {
            // Highest whole percent reported so far by this callback. Each startTask builds a new
            // callback, so the count starts at 0 for every attempt.
            var progress = 0
            override fun onProgress(completedBytes: Long, totalBytes: Long, speed: String) {
                // Example: 512 of 2048 bytes gives 0.25 * 100 = 25. The float cast keeps the
                // fraction, which integer division of the two longs would lose.
                val progressUpd: Int = (completedBytes.toFloat() / totalBytes * 100).toInt()
                // Data changes and a notification happen only when the whole percent rises. Many
                // byte-level callbacks within the same percent therefore cause a single update.
                if (progressUpd > progress) {
                    progress = progressUpd
                    downloadData.status = 2
                    downloadData.progress = progressUpd
                    // The left side is the bytes done so far; the right side uses the stored
                    // downloadData.size, not totalBytes.
                    downloadData.sizeprogress = String.format(
                        "%s/%s", SdcardFileUtil
                            .FormetFileSize(completedBytes), SdcardFileUtil
                            .FormetFileSize(downloadData.size)
                    )
                    // An empty speed keeps the last value shown.
                    if (!TextUtils.isEmpty(speed)) {
                        downloadData.speed = speed
                    }
                    fireObserverEvent()
                }
            }

            override fun onException(e: Exception?, msg: String) {
                progress = 0
                // Only this message changes the data; any other exception leaves downloadData
                // untouched here.
                if ("json_error" == msg) {
                    downloadData.status = 5
                    downloadData.errorCode = ErrorCodeConstants.WATERMARK_MAKE_SERVER_NOTVALID
                    downloadData.errormsg =
                        ValuesUtil.getString(R.string.watermark_make_server_notvalid)
                    downloadData.speed = "0KB/s"
                    fireObserverEvent()
                }
            }

            override fun onError(errorInfo: ErrorInfo) {
                progress = 0
                when (errorInfo.code) {
                    ErrorCodeConstants.URI_ILLEGAL_PARAMS -> { // apply the watermark again and restart the task
                        DownloadDataManager.getInstance(mContext).applyWaterMark(taskId, waterMark)
                        // The retry goes through a fresh download with a new callback, and each
                        // further illegal-params error triggers another retry.
                        startTask(taskId, rev, desFilePath, waterMark)
                    }

                    else -> {
                        if (errorInfo.throwable != null) {
                            LogUtils.d(TAG, "Download failure and throwable not null. error message is: " + errorInfo.throwable.message)
                            // FileNotFoundException is itself an IOException, so it must be
                            // matched first; otherwise it would reach the file-name check below.
                            when (errorInfo.throwable) {
                                is FileNotFoundException -> {
                                    downloadData.status = 5
                                    downloadData.errorCode = ErrorCodeConstants.FILE_PATH_TOO_LONG
                                    downloadData.errormsg = ValuesUtil.getString(R.string.file_path_too_long_download)
                                    downloadData.fileTransportLimitSize = errorInfo.fileLimitSize
                                    downloadData.speed = "0KB/s"
                                    fireObserverEvent()
                                    return
                                }
                                is IOException -> {
                                    // Other IOExceptions fall through to the generic failure
                                    // below, which uses the code and message from errorInfo.
                                    if (errorInfo.throwable.message?.contains("File name too long", ignoreCase = true) == true) {
                                        downloadData.status = 5
                                        downloadData.errorCode = ErrorCodeConstants.FILE_NAME_TOO_LONG
                                        downloadData.errormsg = ValuesUtil.getString(R.string.file_name_too_long_download)
                                        downloadData.fileTransportLimitSize = errorInfo.fileLimitSize
                                        downloadData.speed = "0KB/s"
                                        fireObserverEvent()
                                        return
                                    }

                                }
                            }

                        }

                        LogUtils.d(
                            TAG,
                            "Download failure and errorInfo not null. error code is: " + errorInfo.code + " , error message is: " + errorInfo.msg
                        )
                        downloadData.status = 5
                        downloadData.errorCode = errorInfo.code
                        downloadData.errormsg = errorInfo.msg
                        downloadData.fileTransportLimitSize = errorInfo.fileLimitSize
                        downloadData.speed = "0KB/s"
                        fireObserverEvent()
                    }
                }
            }

            override fun onComplete() {
                progress = 0
                isCompleted = true
                downloadData.status = 4
                downloadData.progress = 100
                // At completion both sides use downloadData.size, not the last byte count
                // reported.
                downloadData.sizeprogress = String.format(
                    "%s/%s", SdcardFileUtil
                            .FormetFileSize(downloadData.size), SdcardFileUtil
                        .FormetFileSize(downloadData.size)
                )
                // The completion time is stamped on the item as epoch milliseconds.
                downloadData.objectItem.mDownloadDate = System.currentTimeMillis()
                fireObserverEvent()
            }

            override fun onSuccess(needWatermark: String) {
                DownloadDataManager.getInstance(mContext)
                    .updateWaterMark(taskId, needWatermark)
                // The server asked for a watermark: the value is saved, then the download restarts
                // with it in place of the one passed in.
                startTask(taskId, rev, desFilePath, needWatermark)
            }

        })
    }

    /**
     * Status 3 is set before cancelling, and the observer is told at once without waiting for any
     * downloader callback.
     */
    fun pauseTask() {
        downloadData.status = 3
        downloader.cancel()
        fireObserverEvent()
    }

    /**
     * Only one observer is kept; a new one replaces the old.
     */
    fun setObserver(observer: TaskObserver<DownloadTaskData>) {
        this.observer = observer
    }

    fun removeObserver() {
        if (observer != null) {
            observer = null
        }
    }

    companion object {
        private const val TAG = "DownloadTask"
    }
}
