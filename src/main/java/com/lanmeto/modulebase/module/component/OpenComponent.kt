/*
 * Opens a file item after checking access with the server, choosing between a web preview, the
 * app's own image, audio and video viewers, a local copy held by the transport provider, or a
 * download-then-preview screen. Each entry point first posts a permission check and, on success,
 * posts a metadata request that refreshes size, revision and watermark type on the item before
 * anything is opened. When the server cannot be reached, a copy already queued in the transport
 * provider is opened instead. Results go back through the caller's Consumer, and all navigation
 * goes through ARouter paths.
 */
package com.lanmeto.modulebase.module.component

import android.Manifest
import android.content.Context
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.lanmeto.libcommon.bean.ANObjectItem
import com.lanmeto.libcommon.bean.FileInfo
import com.lanmeto.libcommon.global.ShowErrorMsgUtils
import com.lanmeto.libcommon.global.interf.Consumer
import com.lanmeto.libcommon.http.HttpHelper
import com.lanmeto.libcommon.network.retrofit.ApiException
import com.lanmeto.libcommon.network.retrofit.Resource
import com.lanmeto.libcommon.thread.WorkThread
import com.lanmeto.libcommon.utils.NetworkUtils
import com.lanmeto.libcommon.utils.OpenFileByDefaultUtils
import com.lanmeto.libcommon.utils.PublicStaticMethod
import com.lanmeto.libcommon.utils.SharedPreference
import com.lanmeto.libcommon.utils.ToastUtils
import com.lanmeto.libcommon.utils.ValuesUtil
import com.lanmeto.modulebase.R
import com.lanmeto.modulebase.cache.ObjectCache
import com.lanmeto.modulebase.cache2.CommonHistoryStore
import com.lanmeto.modulebase.cache3.DocumentDao
import com.lanmeto.modulebase.dialog.WifiDialogFragment
import com.lanmeto.modulebase.module.bean.request.CheckPermissionBean
import com.lanmeto.modulebase.module.bean.request.MetaDataBean
import com.lanmeto.modulebase.constant.IntentConstant
import com.lanmeto.modulebase.transport.TransportProviderHolder
import com.lanmeto.modulebase.upload.UploadTaskHelper
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import org.json.JSONException
import org.json.JSONObject
import kotlin.jvm.JvmStatic

object OpenComponent {
    /**
     * Reports true when the item was handled, including when it was only opened read-only or a
     * no-permission toast was shown, and reports false only on server or metadata errors. The
     * first check uses type 4; when that is refused, a second check with type 2 decides whether
     * the read-only preview screen may open.
     */
    @JvmStatic
    fun open(context: Context, info: ANObjectItem, currentList: List<ANObjectItem>, consumer: Consumer<Boolean>) {
        //1权限查询
        checkPermission(info.docid, 4) { error, hasPermission ->
            if (error != null) {
                // Without network or server, a copy already queued in the transport provider can
                // still be opened, so the permission error is not shown in that case.
                if (error.noNetwork() || error.noServer()) {
                    if (TransportProviderHolder.getInstance().transportProvider.isItemQueued(info)) {
                        // canOwnPreview navigates by itself for image, audio and video items, so
                        // openFinally only runs for the other kinds.
                        if (!canOwnPreview(info, currentList)) {
                            openFinally(context, info)
                        }
                        consumer.accept(true)
                        return@checkPermission
                    }
                }
                ShowErrorMsgUtils.showPreviewErrorMsg(error.errorCode, info.docname)
                consumer.accept(false)
                return@checkPermission
            }
            if (hasPermission) {
                //2可打开、预览
                //2.1判断是否网页预览
                if (canWebPreview(info)) {
                    consumer.accept(true)
                    return@checkPermission
                }
                //2.2 查询详情modified、rev、size
                getMetaData(info) {
                    // getMetaData has already shown an error message before reporting false, so
                    // only the consumer is told here.
                    if (!it) {
                        consumer.accept(false)
                        return@getMetaData
                    }
                    //2.3判断自有能不能打开
                    if (canOwnPreview(info, currentList)) {
                        consumer.accept(true)
                        return@getMetaData
                    }
                    //2.4 需要下载后打开
                    consumer.accept(true)
                    //判断文件有效性
                    if (checkOpenOrDownload(info)) {
                        // The consumer was told true just above, before any local open, dialog or
                        // navigation has happened.
                        openFinally(context, info)
                        return@getMetaData
                    }
                    // On mobile data with a file of 20 MiB or more, the preview screen opens only
                    // after the user confirms.
                    showWiFiDialogFragment(context, info) {
                        //判断文件大小，并展示wifi弹窗 文件预览
                        ARouter.getInstance().build("/file/FilePreviewActivity")
                                .withSerializable("file", info)
                                .withString("from", null)
                                .withString("originalPath", null)
                                .navigation()
                    }
                }
            } else {
                //3预览操作
                checkPermission(info.docid, 2) { error, hasPermission ->
                    if (error != null) {
                        // The type 2 check falls back to the error message directly and has no
                        // offline path through the transport provider.
                        ShowErrorMsgUtils.showPreviewErrorMsg(error.errorCode, info.docname)
                        consumer.accept(false)
                        return@checkPermission
                    }
                    if (hasPermission) {
                        if (canOwnPreview(info, currentList)) {
                            consumer.accept(true)
                            return@checkPermission
                        }
                        consumer.accept(true)
                        //预览
                        CommonHistoryStore().insert(info)
                        // The read-only preview is recorded in history before navigating, the same
                        // as the web preview path.
                        ARouter.getInstance().build("/file/FilePreviewOSSActivity").withSerializable("item", info).navigation()
                    } else {
                        // A refused type 2 check still reports true, so the caller treats the
                        // toast as the handled outcome.
                        val toast = String.format(ValuesUtil.getString(com.lanmeto.modulebase.R.string.toast_preview_file_no_permission_do_operation), info.docname)
                        ToastUtils.showMessage(toast)
                        consumer.accept(true)
                    }
                }
            }
        }
    }

    /**
     * Requests storage access before the server checks, then follows the open flow's permission
     * and metadata steps but always goes through the local copy or the download-and-open screen,
     * never the app's own viewers.
     */
    @JvmStatic
    fun openFileByOperate(context: Context, info: ANObjectItem, consumer: Consumer<Boolean>) {
        //1判断有无存储权限并赋予
        XXPermissions.with(context)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                        checkPermission(info.docid, 4) { error, hasPermission ->
                            if (error != null) {
                                // As in open, a queued copy is opened when the server cannot be
                                // reached; here openFinally is called without trying canOwnPreview
                                // first.
                                if (error.noNetwork() || error.noServer()) {
                                    if (TransportProviderHolder.getInstance().transportProvider.isItemQueued(info)) {
                                        openFinally(context, info)
                                        consumer.accept(true)
                                        return@checkPermission
                                    }
                                }
                                ShowErrorMsgUtils.showPreviewErrorMsg(error.errorCode, info.docname)
                                consumer.accept(false)
                                return@checkPermission
                            }
                            if (hasPermission) {
                                //3获取meta
                                getMetaData(info) {
                                    if (!it) {
                                        consumer.accept(false)
                                        return@getMetaData
                                    }
                                    // After metadata succeeds the consumer receives false first,
                                    // and receives true only once the file is opened or the Wi-Fi
                                    // dialog is confirmed; choosing network settings in the dialog
                                    // leaves the last value at false.
                                    consumer.accept(false)
                                    if (checkOpenOrDownload(info)) {
                                        consumer.accept(true)
                                        openFinally(context, info)
                                        return@getMetaData
                                    }
                                    showWiFiDialogFragment(context, info) {
                                        consumer.accept(true)
                                        // 下载打开
                                        ARouter.getInstance().build("/file/OtherFileDownOpenActivity")
                                                .withSerializable("file", info)
                                                .withString("from", null)
                                                .withString("originalPath", null)
                                                .navigation()
                                    }
                                }
                            } else {
                                val toast = String.format(ValuesUtil.getString(com.lanmeto.modulebase.R.string.toast_third_open_file_no_permission_do_operation), info.docname)
                                ToastUtils.showMessage(toast)
                                consumer.accept(false)
                            }
                        }
                    }

                    // A denial sends the user to the system settings screen and still reports
                    // true.
                    override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
                        PublicStaticMethod.goSystemSetting(context, false, 4)
                        consumer.accept(true)
                    }
                })
    }

    // 服务端返回result为0表示有权限
    private fun checkPermission(docId: String, permissionType: Int, onResult: (ApiException?, Boolean) -> Unit) {
        // The check is made for the stored user id against the port returned by
        // SharedPreference.getEacp().
        val userId = SharedPreference.getUserId()
        val checkPermissionBean = CheckPermissionBean(docId, userId, permissionType)
        HttpHelper.defaultBuilder().port(SharedPreference.getEacp())
                .build().postObject(
                        checkPermissionBean,
                        object : HttpHelper.ResultCallback<String>() {
                            override fun onResult(resource: Resource<String>) {
                                // Only SUCCESS and ERROR call onResult, so any other status leaves
                                // the caller waiting.
                                when (resource.status) {
                                    Resource.Status.SUCCESS -> {
                                        val data = resource.data
                                        onResult.invoke(null, JSONObject(data).optInt("result") == 0)
                                    }
                                    Resource.Status.ERROR -> {
                                        onResult.invoke(resource.exception, false)
                                    }
                                    else -> {}
                                }
                            }
                        })
    }

    /**
     * Fills the shared item in place, so every later step (watermark comparison, cache lookup,
     * size check for the Wi-Fi warning) reads these refreshed values.
     */
    private fun getMetaData(info: ANObjectItem, onResult: (Boolean) -> Unit) {
        HttpHelper.defaultBuilder().port(SharedPreference.getEfast())
                .build().postObject(
                        MetaDataBean(info.docid),
                        object : HttpHelper.ResultCallback<String>() {
                            override fun onResult(resource: Resource<String>) {
                                when (resource.status) {
                                    Resource.Status.SUCCESS -> {
                                        val data = resource.data
                                        try {
                                            val fileInfo = FileInfo(data)
                                            info.mModified = fileInfo.modified
                                            info.size = fileInfo.size
                                            info.mIsDirectory = false
                                            // The watermark type is stored as a string, "2" when a
                                            // download watermark is needed and "0" otherwise;
                                            // checkOpenOrDownload and openFinally compare against
                                            // these values.
                                            info.waterMarkType = if (fileInfo.needDownloadWatermark) "2" else "0"
                                            // The parent id is the prefix before the first slash,
                                            // so a docid of "x/y/z" gives "x"; a docid without a
                                            // slash, or starting with one, leaves the parent
                                            // unchanged.
                                            val b = info.docid.indexOf("/")
                                            if (b > 0) {
                                                info.mParentDocId = info.docid.substring(0, b)
                                            }
                                            // The item is saved to DocumentDao only when both
                                            // revisions are present and differ; in every other
                                            // case otag is still overwritten with the server
                                            // revision below without a save.
                                            if (!TextUtils.isEmpty(info.otag) && !TextUtils.isEmpty(fileInfo.rev)) {
                                                if (info.otag != fileInfo.rev) {
                                                    info.otag = fileInfo.rev
                                                    DocumentDao().saveOrUpdate(info)
                                                }
                                            }
                                            info.otag = fileInfo.rev
                                            onResult.invoke(true)
                                        } catch (e: JSONException) {
                                            e.printStackTrace()
                                            val exception = ApiException.handleException(e)
                                            ShowErrorMsgUtils.showPreviewErrorMsg(exception.errorCode, info.docname)
                                            onResult.invoke(false)
                                        }
                                    }
                                    Resource.Status.ERROR -> {
                                        ShowErrorMsgUtils.showPreviewErrorMsg(resource.exception.errorCode, info.docname)
                                        onResult.invoke(false)
                                    }
                                    else -> {}
                                }
                            }
                        })
    }

    // 本地已有文件且水印类型一致时可直接打开
    private fun checkOpenOrDownload(info: ANObjectItem): Boolean {
        // Example: metadata marks the file "2", but the queued copy was stored as "0", so this
        // returns false and the caller takes the download route instead of opening the stale copy.
        val canOpenFullInfo = TransportProviderHolder.getInstance().transportProvider.isItemQueued(info)
        val existFile = TransportProviderHolder.getInstance().transportProvider.findItemByTask(info)
        return canOpenFullInfo && existFile != null && info.waterMarkType == existFile.waterMarkType
    }

    /**
     * Items whose names end in .gd or .sep are routed to the preview screen and recorded in
     * history as a side effect; callers treat a true result as the open having been done.
     */
    private fun canWebPreview(info: ANObjectItem): Boolean {
        if (info.docname.endsWith(".gd") || info.docname.endsWith(".sep")) {
            CommonHistoryStore().insert(info)
            ARouter.getInstance().build("/file/FilePreviewOSSActivity").withSerializable("item", info).navigation()
            return true
        }
        return false
    }

    /**
     * Returns true only after starting one of the three viewers, chosen by the item's icon
     * resource rather than by its extension.
     */
    private fun canOwnPreview(info: ANObjectItem, currentList: List<ANObjectItem>, from: String? = null, originalPath: String? = null): Boolean {
        return when (info.drawable) {
            R.drawable.icon_img -> {
                // IntentConstant.cachedItems is a shared list that the picture viewer reads, so it
                // is rebuilt on every image open from the images in the current list.
                if (IntentConstant.cachedItems.isNotEmpty()) {
                    IntentConstant.cachedItems.clear()
                }
                currentList.forEach {
                    // Items with a negative size are left out of the picture list.
                    if (it.size >= 0 && it.drawable == R.drawable.icon_img) {
                        IntentConstant.cachedItems.add(it)
                    }
                }
                ARouter.getInstance().build("/file/PicturePreviewActivity")
                        .withSerializable("file", info)
                        .withString("from", from)
                        .withString("originalPath", originalPath)
                        .navigation()
                true
            }
            R.drawable.icon_audio -> {
                ARouter.getInstance().build("/file/AudioPlayActivity")
                        .withSerializable("file", info)
                        .withString("from", from)
                        .withString("originalPath", originalPath)
                        .navigation()
                true
            }
            R.drawable.icon_video -> {
                ARouter.getInstance().build("/file/VideoPlayActivity")
                        .withSerializable("file", info)
                        .withString("from", from)
                        .withString("originalPath", originalPath)
                        .navigation()
                true
            }
            else -> false
        }
    }

    private fun showWiFiDialogFragment(context: Context, info: ANObjectItem, onContinue: () -> Unit) {
        // WIFI_WARNING_LIMIT is 20 × 1024 × 1024 = 20,971,520 bytes; a 20,971,519-byte file on
        // mobile data skips the dialog and continues at once.
        if (NetworkUtils.isMobileConnected(context) && info.size >= WIFI_WARNING_LIMIT) {
            WifiDialogFragment().setMessage(String.format(ValuesUtil.getString(R.string.wifi_not_wifi_warn), info.getSizeInfo()))
                    .setConfirmText(R.string.wifi_continue_open)
                    .setCancelText(R.string.wifi_network_setting)
                    .setOnConfirmListener { _, dialog ->
                        dialog.dismiss()
                        onContinue.invoke()
                    }
                    .setOnCancelListener { _, dialog ->
                        dialog.dismiss()
                        //开启wifi
                        NetworkUtils.openWifiSettings(context)
                    }.apply { this.setDialogCancelable(false) }.also {
                        // If the context is not a FragmentActivity, the dialog is never shown and
                        // onContinue does not run.
                        if (context is FragmentActivity) it.show(context.supportFragmentManager)
                    }
        } else {
            onContinue.invoke()
        }
    }

    /**
     * Opens the copy held by the transport provider with the system's default app and records the
     * state that UploadTaskHelper keeps for the open file.
     */
    private fun openFinally(context: Context, info: ANObjectItem) {
        val originalInfo = TransportProviderHolder.getInstance().transportProvider.findItemByTask(info)
        // The clone is renamed for watermarked files, so the renaming does not touch the item
        // stored by the transport provider.
        val currentInfo = originalInfo.clone()
        if (currentInfo.waterMarkType == "2") {
            //把文件当做脱密文件打开
            currentInfo.docname = currentInfo.getWaterMarkName()
            currentInfo.display = currentInfo.docname
        }
        // This tests the passed item, not the clone; for .gd and .sep names the call opens the web
        // preview itself and skips the local file.
        if (!canWebPreview(info)) {
            // The cache file and the upload directory are looked up by the clone's display name,
            // which is the watermark name for type "2".
            val file = ObjectCache.getInstance().getFile(currentInfo.docid, currentInfo.doctype, currentInfo.display, currentInfo.otag)
            // The file's modification time is recorded when it is opened, and the original item,
            // not the renamed clone, becomes the current parent item.
            UploadTaskHelper.uploadRunning = true
            UploadTaskHelper.lastUploadTime = file.lastModified()
            UploadTaskHelper.currentParentItem = originalInfo
            UploadTaskHelper.currentUploadDir = ObjectCache.getInstance().buildPath(currentInfo.docid, currentInfo.doctype, currentInfo.display, currentInfo.otag)
            OpenFileByDefaultUtils.openFile(context, file)
        }
        // History insertion and the parent lookup run on the work thread, after the open has
        // already been started on the caller's thread.
        WorkThread.getInstance().post(object : Runnable {
            override fun run() {
                CommonHistoryStore().insert(info)
                TransportProviderHolder.getInstance().transportProvider.findParentItem(info)
            }
        })
    }

    /**
     * Size threshold in bytes, compared against the item's size from metadata, above which the
     * mobile-data warning is shown.
     */
    private const val WIFI_WARNING_LIMIT = 20 * 1024 * 1024L

}
