/*
 * Runs a batch download as a chain of asynchronous callbacks over state kept in this singleton.
 * download asks for storage permission, and DownloadPermissionCallback then checks free space and
 * copies the list into selectedItems. It may show a mobile-data prompt before continueDownload
 * starts. continueDownload takes one item at a time: a download-permission request, then a
 * metadata request that refreshes the item's revision, then a local duplicate check before
 * markItem. Most outcomes call continueDownload again, and when the queue is empty the counters
 * choose the summary toast and finish resets the state. A second download call during a batch
 * replaces the queue.
 */
package com.lanmeto.modulebase.download

import android.Manifest
import android.content.Context
import android.support.v4.app.FragmentActivity
import android.view.View
import com.lanmeto.libcommon.bean.ANObjectItem
import com.lanmeto.libcommon.bean.FileInfo
import com.lanmeto.libcommon.global.AppConstants
import com.lanmeto.libcommon.global.ErrorCodeConstants
import com.lanmeto.libcommon.http.HttpHelper
import com.lanmeto.libcommon.http.HttpHelper.ResultCallback
import com.lanmeto.libcommon.helper.WifiSetupDao
import com.lanmeto.libcommon.network.retrofit.ApiException
import com.lanmeto.libcommon.network.retrofit.Resource
import com.lanmeto.libcommon.utils.NetworkUtils
import com.lanmeto.libcommon.utils.PublicStaticMethod
import com.lanmeto.libcommon.utils.SharedPreference
import com.lanmeto.libcommon.utils.SdcardFileUtil
import com.lanmeto.libcommon.utils.ToastUtils
import com.lanmeto.libcommon.utils.ValuesUtil
import com.lanmeto.modulebase.R
import com.lanmeto.modulebase.cache2.DownloadHistoryDbHelper
import com.lanmeto.modulebase.cache2.DownloadTaskDbHelper
import com.lanmeto.modulebase.dialog2.FileErrorDialog
import com.lanmeto.modulebase.dialog.WifiDialogFragment
import com.lanmeto.modulebase.message.Messages
import com.lanmeto.modulebase.listener.ContinueListener
import com.lanmeto.modulebase.transport.TransportProviderHolder
import com.lanmeto.modulebase.module.bean.request.CheckPermissionBean
import com.lanmeto.modulebase.module.bean.request.MetaDataBean
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * 批量下载的处理类。
 */
internal object BatchAttributeHelper {
    /**
     * Items not yet processed in the current batch; continueDownload takes from the front, so
     * items are checked in the caller's order.
     */
    private val selectedItems = ArrayList<ANObjectItem>()
    /**
     * Created lazily on the first granted batch and kept afterwards; while it is null,
     * checkItemState treats every item as not queued.
     */
    private var dbHelper: DownloadTaskDbHelper? = null
    /**
     * Batch size set when the batch starts; compared with existingCount to choose the 'already
     * exists' toast.
     */
    private var fileCount = 0
    /**
     * Raised only by checkItemState for items that will be marked.
     */
    private var addedCount = 0
    /**
     * Raised only by checkItemState. An item that fails a permission or metadata check counts in
     * neither counter. Example: with 3 files, 1 failing and 2 already present, existingCount is 2,
     * not 3, addedCount is 0, and no summary toast is shown.
     */
    private var existingCount = 0
    /**
     * Lets the ActionParams(100) event go out at most once per batch; reset by prepareStorage.
     */
    private var eventPosted = false
    /**
     * One dialog instance shared by all batches; finish clears it.
     */
    private val errorDialog = FileErrorDialog()

    /**
     * 批量下载：先申请存储权限，再逐个校验权限并加入下载队列
     */
    @JvmStatic
    fun download(context: Context, list: ArrayList<ANObjectItem>, listener: ContinueListener?) {
        // Every call starts with wifiConfirmed false, so the callback never takes its
        // skip-the-prompt path from here.
        XXPermissions.with(context).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .request(DownloadPermissionCallback(false, listener, context, list))
    }

    // 使用流量时先提示：设置了仅WiFi传输则可选择本次使用流量，否则提示后继续
    private fun startDownload(activity: Context, wifiConfirmed: Boolean, isSingleFile: Boolean, listener: ContinueListener?) {
        // The prompt appears only with a FragmentActivity that is online but not on WiFi; offline
        // or non-Fragment contexts fall through and start at once. Returning here leaves the start
        // to the dialog's confirm listener.
        if (activity is FragmentActivity && NetworkUtils.isConnected(activity) && !NetworkUtils.isWifiConnected(activity)) {
            // Chooses both the message and the confirm action; when it is true, the confirm action
            // also flags every queued item with greenChannel.
            val wifiOnly = WifiSetupDao().isWifiUnset(SharedPreference.getUserId())
            WifiDialogFragment()
                .setMessage(if (wifiOnly) R.string.wifi_only_wifi_but_not_wifi else R.string.wifi_not_wifi_use_flow)
                .setConfirmText(if (wifiOnly) R.string.wifi_use_flow else R.string.wifi_continue)
                .setCancelText(R.string.wifi_network_setting)
                .setOnConfirmListener(if (wifiOnly) WifiConfirmAction(wifiConfirmed, activity, isSingleFile, listener)
                    else WifiContinueAction(listener, activity, wifiConfirmed, isSingleFile))
                .setOnCancelListener(OpenWifiSettingsAction(activity))
                .show(activity.supportFragmentManager)
            return
        }
        // The listener is told before any per-item request is sent, so it does not wait for the
        // batch to end.
        listener?.onComplete()
        downloadAll(activity, wifiConfirmed, isSingleFile)
    }

    fun downloadAll(activity: Context, wifiConfirmed: Boolean, isSingleFile: Boolean) {
        // Resumes the queue without the WiFi prompt; WifiConfirmAction uses it after the user
        // accepts mobile data.
        continueDownload(activity, wifiConfirmed, isSingleFile)
    }

    // 取出下一个文件校验下载权限；全部处理完后提示结果
    fun continueDownload(activity: Context, wifiConfirmed: Boolean, isSingleFile: Boolean) {
        // An empty queue ends the batch. Example: an empty input list gives fileCount 0, which
        // equals existingCount 0, so the 'already exists' toast shows.
        if (selectedItems.isEmpty()) {
            if (existingCount == fileCount) {
                ToastUtils.showMessage(R.string.transport_file_is_exist)
            } else if (addedCount > 0) {
                ToastUtils.showMessage(R.string.download_add_success)
            }
            finish()
            return
        }
        // The item is removed before the request, so an item that fails is not retried in this
        // batch.
        val item = selectedItems.removeAt(0)
        requestPermission(item, DownloadPermissionAction(wifiConfirmed, activity, item, isSingleFile))
    }

    private fun checkPermission(item: ANObjectItem, callback: (isSuccess: Boolean, canPreview: Boolean, verRight: Boolean) -> Unit) {
        // Sends the same permission request as the batch path, but the result goes to
        // PermissionChecker, which reports back and never advances the queue.
        requestPermission(item, PermissionChecker(item, callback))
    }

    // 4：下载权限，服务端返回result为0表示有权限
    private fun requestPermission(item: ANObjectItem, callback: (Boolean, Boolean) -> Unit) {
        // Asks the service on the Eacp port whether the current user may download this document;
        // StringResultCallback turns the reply into (success, enabled).
        HttpHelper.defaultBuilder().port(SharedPreference.getEacp()).build()
            .postObject(CheckPermissionBean(item.docid, SharedPreference.getUserId(), AppConstants.CHECK_PERM_FOR_DOWNLOAD), StringResultCallback(callback))
    }

    private fun getFileInfo(item: ANObjectItem, callback: (err: ApiException?) -> Unit) {
        // Must run before checkItemState, because ShareInfoCallback overwrites item.otag with the
        // server revision that the duplicate check compares.
        HttpHelper.defaultBuilder().port(SharedPreference.getEfast()).build()
            .postObject(MetaDataBean(item.docid), ShareInfoCallback(item, callback))
    }

    // 已在下载队列或已下载同一版本的文件不再添加；verRight：本地是旧版本
    private fun checkItemState(item: ANObjectItem, callback: (canPreview: Boolean, verRight: Boolean) -> Unit) {
        val downloaded = DownloadHistoryDbHelper().getItem(item.docid)
        // A file is skipped when it is already in the task queue or its history entry has the same
        // otag. A history entry with a different otag counts as added and reports verRight true.
        if (dbHelper?.exists(item.docid) == true || downloaded != null && downloaded.otag == item.otag) {
            existingCount++
            callback(false, false)
        } else {
            addedCount++
            callback(true, downloaded != null)
        }
    }

    private fun showError(activity: Context, wifiConfirmed: Boolean, isSingleFile: Boolean, title: String, content: String, errorCode: Int) {
        // A single file only gets a toast and moves on. Several files show the shared error
        // dialog, and its WifiDialogCallback decides what follows.
        if (isSingleFile) {
            ToastUtils.showMessage(content)
            continueDownload(activity, wifiConfirmed, isSingleFile)
        } else {
            errorDialog.alertError(activity, title, content, errorCode, WifiDialogCallback(activity, wifiConfirmed, isSingleFile))
        }
    }

    private fun prepareStorage() {
        // Resets the counters but not fileCount or the queue. The single-file path calls it before
        // startDownload, so the item is not counted twice when continueDownload checks it again.
        addedCount = 0
        existingCount = 0
        eventPosted = false
    }

    private fun finish() {
        // Ends a batch: resets the counters, drops any remaining items and clears the dialog.
        prepareStorage()
        selectedItems.clear()
        errorDialog.clear()
    }

    private class PermissionChecker(
        private val item: ANObjectItem,
        private val callback: ((isSuccess: Boolean, canPreview: Boolean, verRight: Boolean) -> Unit)?
    ) : (Boolean, Boolean) -> Unit {
        /**
         * Repeats DownloadPermissionAction's checks, but only reports through callback and uses
         * toasts instead of the error dialog; each failure branch ends in (false, false, false).
         */
        override fun invoke(success: Boolean, enable: Boolean) {
            if (!success) {
                callback?.invoke(false, false, false)
                return
            }
            if (!enable) {
                ToastUtils.showMessage(
                    java.lang.String.format(
                        ValuesUtil.getString(R.string.dialog_download_no_permission_do_operation),
                        item.docname
                    )
                )
                callback?.invoke(false, false, false)
                return
            }
            getFileInfo(item) { err: ApiException? ->
                if (err != null) {
                    when (err.errorCode) {
                        ErrorCodeConstants.NO_PERMISSION_DO_OPERATION -> {
                            ToastUtils.showMessage(
                                java.lang.String.format(
                                    ValuesUtil.getString(R.string.dialog_download_no_permission_do_operation),
                                    item.docname
                                )
                            )
                        }

                        ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS -> {
                            ToastUtils.showMessage(
                                java.lang.String.format(
                                    ValuesUtil.getString(R.string.dialog_download_object_requested_not_exists),
                                    item.docname
                                )
                            )
                        }

                        ErrorCodeConstants.USER_CLASSIFIED_LEVEL_IS_LOWER_THAN_DOC_CLASSIFIED_EVEL -> {
                            ToastUtils.showMessage(
                                java.lang.String.format(
                                    ValuesUtil.getString(R.string.dialog_download_file_level_is_lower_than_doc_classified_evel),
                                    item.docname
                                )
                            )
                        }

                        else -> {
                            ToastUtils.showMessage(err.errorMsg)
                        }
                    }
                    callback?.invoke(false, false, false)
                } else {
                    // On success the counters are raised here, which is why the caller resets them
                    // before the real run.
                    checkItemState(item) { canPreview, verRight ->
                        callback?.invoke(true, canPreview, verRight)
                    }
                }
            }
        }
    }

    private class DownloadTask(
        private val item: ANObjectItem,
    ) : Runnable {
        override fun run() {
            // Hands the item to the transport provider's prioritizeItem when run.
            TransportProviderHolder.getInstance().transportProvider.prioritizeItem(item)
        }
    }

    private class StringResultCallback(
        private val callback: ((isSuccess: Boolean, isPrivate: Boolean) -> Unit)?,
    ) : ResultCallback<String>() {
        override fun onResult(resource: Resource<String>) {
            // Statuses other than SUCCESS and ERROR invoke nothing, so the chain waits for a later
            // result.
            when (resource.status) {
                Resource.Status.SUCCESS -> {
                    val json = JSONObject(resource.data)
                    // Example: {"result":0} gives (true, true) and any other number gives (true,
                    // false). optInt returns 0 when the key is missing or not a number, so such a
                    // reply also reads as permitted.
                    val result = json.optInt("result")
                    callback?.invoke(true, result == 0)
                }

                Resource.Status.ERROR -> {
                    // The error is shown here, so callers only move on with (false, false).
                    ToastUtils.showMessage(resource.exception.errorMsg)
                    callback?.invoke(false, false)
                }

                else -> {}
            }
        }
    }

    private class DownloadPermissionAction(
        private val wifiConfirmed: Boolean,
        private val activity: Context,
        private val item: ANObjectItem,
        private val isSingleFile: Boolean,
    ) : (Boolean, Boolean) -> Unit {
        override fun invoke(success: Boolean, enable: Boolean) {
            if (!success) {
                // The reason was already shown by StringResultCallback, so go straight to the next
                // item.
                continueDownload(activity, wifiConfirmed, isSingleFile)
                return
            }
            // The server answered, but result was not 0.
            if (!enable) {
                showError(
                    activity,
                    wifiConfirmed,
                    isSingleFile,
                    ValuesUtil.getString(R.string.dialog_title_prompt),
                    java.lang.String.format(
                        ValuesUtil.getString(R.string.dialog_download_no_permission_do_operation),
                        item.docname
                    ), ErrorCodeConstants.NO_PERMISSION_DO_OPERATION
                )
                return
            }
            getFileInfo(item) { err: ApiException? ->
                if (err != null) {
                    when (err.errorCode) {
                        ErrorCodeConstants.NO_PERMISSION_DO_OPERATION -> {
                            showError(
                                activity,
                                wifiConfirmed,
                                isSingleFile,
                                ValuesUtil.getString(R.string.dialog_title_prompt),
                                java.lang.String.format(
                                    ValuesUtil.getString(R.string.dialog_download_no_permission_do_operation),
                                    item.docname
                                ),
                                err.errorCode
                            )
                        }

                        ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS -> {
                            showError(
                                activity,
                                wifiConfirmed,
                                isSingleFile,
                                ValuesUtil.getString(R.string.dialog_title_prompt),
                                java.lang.String.format(
                                    ValuesUtil.getString(R.string.dialog_download_object_requested_not_exists),
                                    item.docname
                                ),
                                err.errorCode
                            )
                        }

                        ErrorCodeConstants.USER_CLASSIFIED_LEVEL_IS_LOWER_THAN_DOC_CLASSIFIED_EVEL -> {
                            showError(
                                activity,
                                wifiConfirmed,
                                isSingleFile,
                                ValuesUtil.getString(R.string.dialog_title_prompt),
                                java.lang.String.format(
                                    ValuesUtil.getString(R.string.dialog_download_file_level_is_lower_than_doc_classified_evel),
                                    item.docname
                                ),
                                err.errorCode
                            )
                        }

                        else -> {
                            // Unlisted errors always show a toast and continue, even in a
                            // multi-file batch, without the error dialog.
                            ToastUtils.showMessage(err.errorMsg)
                            continueDownload(activity, wifiConfirmed, isSingleFile)
                        }
                    }
                } else {
                    checkItemState(item) { canPreview, verRight ->
                        if (canPreview) {
                            // Only items that are new or have a newer revision (canPreview true)
                            // are marked; wifiConfirmed is passed along unchanged.
                            TransportProviderHolder.getInstance().transportProvider.markItem(
                                item,
                                wifiConfirmed,
                            )
                            // Posts ActionParams(100) once, for the first item marked in the
                            // batch.
                            if (!eventPosted) {
                                eventPosted = true
                                EventBus.getDefault().post(Messages.ActionParams(100))
                            }
                        }
                        // Called for skipped and marked items alike, so the chain goes on until
                        // the queue is empty.
                        continueDownload(activity, wifiConfirmed, isSingleFile)
                    }
                }
            }
        }
    }

    private class ShareInfoCallback(
        private val item: ANObjectItem,
        private val callback: (err: ApiException?) -> Unit,
    ) : ResultCallback<FileInfo>() {
        override fun onResult(resource: Resource<FileInfo>) {
            when (resource.status) {
                Resource.Status.SUCCESS -> {
                    val info = resource.data
                    // Stores the server revision and the watermark type as a string: "2" when the
                    // download needs a watermark, otherwise "0".
                    item.otag = info.rev
                    item.waterMarkType = (if (info.needDownloadWatermark) 2 else 0).toString()
                    callback(null)
                }

                Resource.Status.ERROR -> {
                    // Passes the exception on; statuses other than SUCCESS and ERROR leave the
                    // callback uncalled.
                    callback(resource.exception)
                }

                else -> {}
            }
        }
    }

    private class WifiConfirmAction(
        private val wifiConfirmed: Boolean,
        private val activity: Context,
        private val singleFile: Boolean,
        private val listener: ContinueListener?,
    ) : (View, WifiDialogFragment) -> Unit {
        override fun invoke(view: View, dialog: WifiDialogFragment) {
            dialog.dismiss()
            // The prompt is shown before continueDownload takes anything, so this flags every item
            // of the batch.
            for (item in BatchAttributeHelper.selectedItems) {
                item.greenChannel = true
            }
            listener?.onComplete()
            downloadAll(activity, wifiConfirmed, singleFile)
        }
    }

    private class DownloadPermissionCallback(
        private val wifiConfirmed: Boolean,
        private val listener: ContinueListener?,
        private val activity: Context,
        private val selectedList: ArrayList<ANObjectItem>
    ) : OnPermissionCallback {
        override fun onGranted(
            permissions: List<String>?,
            all: Boolean
        ) {
            // Sizes are summed in list order and checked after each addition. Example: sizes 300
            // and 500 with 700 free reach a total of 800 at the second item, so the toast shows
            // and nothing is queued; the listener is not called.
            var total = 0L
            val available = SdcardFileUtil.getExternalStorageAvailSize()
            for (item in selectedList) {
                total += item.size
                if (total > available) {
                    ToastUtils.showMessage(R.string.toast_download_sdcard_not_enough)
                    return
                }
            }
            if (BatchAttributeHelper.dbHelper == null) {
                BatchAttributeHelper.dbHelper = DownloadTaskDbHelper()
            }
            // Replaces any earlier queue. greenChannel is cleared on each item so the WiFi confirm
            // can set it again.
            BatchAttributeHelper.selectedItems.clear()
            for (item in selectedList) {
                item.greenChannel = false
                BatchAttributeHelper.selectedItems.add(item)
            }
            BatchAttributeHelper.fileCount = BatchAttributeHelper.selectedItems.size
            // A single-file batch differs in two ways: the file is checked before any prompt, and
            // errors show as toasts rather than in the dialog.
            val isSingleFile = BatchAttributeHelper.fileCount == 1
            if (wifiConfirmed) {
                listener?.onComplete()
                downloadAll(activity, wifiConfirmed, isSingleFile)
                return
            }
            // 单个文件先校验权限
            if (isSingleFile) {
                // The check does not remove the item, so continueDownload later checks it a second
                // time.
                checkPermission(selectedList[0]) { isSuccess, canPreview, verRight ->
                    if (!isSuccess) {
                        finish()
                        listener?.onComplete()
                    } else {
                        if (canPreview) {
                            // New or newer file: reset the counters the check just raised, then
                            // prompt or start.
                            prepareStorage()
                            startDownload(activity, wifiConfirmed, isSingleFile, listener)
                        } else {
                            if (verRight) {
                                prepareStorage()
                                startDownload(activity, wifiConfirmed, isSingleFile, listener)
                            } else {
                                // Example: a file already in the queue gives (true, false, false),
                                // and existingCount 1 equals fileCount 1, so the 'already exists'
                                // toast shows without any prompt.
                                if (BatchAttributeHelper.existingCount == BatchAttributeHelper.fileCount) {
                                    ToastUtils.showMessage(R.string.transport_file_is_exist)
                                } else if (BatchAttributeHelper.addedCount > 0) {
                                    ToastUtils.showMessage(R.string.download_add_success)
                                }
                                finish()
                                listener?.onComplete()
                            }
                        }
                    }
                }
            } else {
                // 多个文件直接开始下载
                startDownload(activity, wifiConfirmed, isSingleFile, listener)
            }

        }

        override fun onDenied(permissions: List<String>?, never: Boolean) {
            // Denied storage permission sends the user to the system settings; the batch state is
            // left as it was.
            PublicStaticMethod.goSystemSetting(activity, false, 4)
        }

    }
}
