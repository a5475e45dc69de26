/*
 * Queues uploads of local files into a target folder after the network and permission checks pass.
 * upload first looks at the user's WiFi preference and current connection and may ask, in a
 * dialog, before using mobile data. checkAndUpload then asks the server whether the user may
 * create items in the target. On a granted answer, UploadCallback runs addUploadTasks inside an
 * Observable composed with RxSchedulers.ioToMain(). That method validates each file, hands an
 * UploadTaskData to the transport provider and emits status codes that UploadResultConsumer shows
 * as toasts.
 */
package com.lanmeto.modulebase.download

import android.content.Context
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import com.lanmeto.libcommon.bean.ANObjectItem
import com.lanmeto.libcommon.bean.upload.UploadFileInfo
import com.lanmeto.libcommon.global.AppConstants
import com.lanmeto.libcommon.global.ErrorCodeConstants
import com.lanmeto.libcommon.helper.WifiSetupDao
import com.lanmeto.libcommon.http.HttpHelper
import com.lanmeto.libcommon.network.retrofit.Resource
import com.lanmeto.libcommon.rx.RxSchedulers
import com.lanmeto.libcommon.utils.NetworkUtils
import com.lanmeto.libcommon.utils.PublicStaticMethod
import com.lanmeto.libcommon.utils.SdcardFileUtil
import com.lanmeto.libcommon.utils.SharedPreference
import com.lanmeto.libcommon.utils.ToastUtils
import com.lanmeto.libcommon.utils.UUIDUtils
import com.lanmeto.modulebase.R
import com.lanmeto.modulebase.bean.transport.UploadTaskData
import com.lanmeto.modulebase.dialog.WifiDialogFragment
import com.lanmeto.modulebase.listener.ContinueListener
import com.lanmeto.modulebase.message.Messages.ActionParams
import com.lanmeto.modulebase.module.bean.request.CheckPermissionBean
import com.lanmeto.modulebase.transport.TransportProviderHolder
import io.reactivex.Emitter
import io.reactivex.Observable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.io.File
import java.util.ArrayList
import kotlin.jvm.JvmStatic

object UploadComponent {

    /**
     * Status codes 1 and 2 are emitted once per rejected file; code 3 is emitted once after the
     * loop if anything was queued.
     */
    private const val UPLOAD_FILE_NOT_EXIST = 1

    private const val UPLOAD_FILENAME_ILLEGAL = 2

    private const val UPLOAD_ADD_TO_LIST = 3

    @JvmStatic
    private fun checkAndUpload(target: ANObjectItem,
                               selectedList: ArrayList<UploadFileInfo>,
                               continueListener: ContinueListener?) {

        // onStart fires before the permission request, so a caller sees start even when the
        // request later fails.
        continueListener?.onStart()

        val id = target.docid
        val accessorId = SharedPreference.getUserId()

        val checkPermissionBean = CheckPermissionBean(id, accessorId, AppConstants.CHECK_PERM_FOR_NEW_CREATE)

        // File size threshold in bytes for the largeFile flag; when the preference is absent the
        // default is 4 * 1024 * 1024 = 4194304.
        val minSize = SharedPreference.getInt("part_min_size", 4 * 1024 * 1024)

        HttpHelper.defaultBuilder()
                .port(SharedPreference.getEacp())
                .build()
                .postObject(checkPermissionBean,
                        UploadCallback(selectedList, target, minSize, continueListener))
    }


    @JvmStatic
    @JvmOverloads
    fun upload(context: Context, target: ANObjectItem,
               selectedList: ArrayList<UploadFileInfo>, continueListener: ContinueListener? = null) {

        // A true result selects the branch whose dialog says only WiFi is allowed. In both
        // branches the dialog appears only when connected on a non-WiFi network; otherwise
        // checkAndUpload runs at once.
        val setting = WifiSetupDao().isWifiUnset(SharedPreference.getUserId())
        if (setting) {
            // 已经配置WIFI设置,且此时正在使用流量
            if (NetworkUtils.isConnected(context) && !NetworkUtils.isWifiConnected(context)) {
                val onlyWifiDialog = WifiDialogFragment()
                        .setMessage(R.string.wifi_only_wifi_but_not_wifi)
                        .setConfirmText(R.string.wifi_use_flow)
                        .setCancelText(R.string.wifi_network_setting)
                        .setOnConfirmListener { _, dialog ->
                            dialog.dismiss()
                            // Only this confirm path sets isFinished on every selected file;
                            // addUploadTaskToService copies it into greenChannel.
                            selectedList.forEach {
                                it.isFinished = true
                            }
                            checkAndUpload(target,selectedList, continueListener)
                        }
                        .setOnCancelListener { _, dialog ->
                            dialog.dismiss()
                            NetworkUtils.openWifiSettings(context)
                        }
                onlyWifiDialog.setDialogCancelable(false)
                // When context is not a FragmentActivity no dialog is shown, and since
                // checkAndUpload is only called from the confirm handler, no upload starts.
                if (context is FragmentActivity) {
                    onlyWifiDialog.show(
                            context.supportFragmentManager)
                }
            } else {
                checkAndUpload(target, selectedList, continueListener)
            }
        } else {
            // 未配置WIFI,流量已使用的情况下,提示用户
            if (NetworkUtils.isConnected(context) && !NetworkUtils.isWifiConnected(context)) {
                val dialog = WifiDialogFragment()
                        .setMessage(R.string.wifi_not_wifi_use_flow)
                        .setConfirmText(R.string.wifi_continue)
                        .setCancelText(R.string.wifi_network_setting)
                        .setOnConfirmListener { _, dialog ->
                            dialog.dismiss()
                            // Unlike the WiFi-only branch, confirming here leaves isFinished
                            // untouched.
                            checkAndUpload(target,selectedList,continueListener)
                        }
                        .setOnCancelListener { _, dialog ->
                            dialog.dismiss()
                            NetworkUtils.openWifiSettings(context)
                        }
                dialog.setDialogCancelable(false)
                if (context is FragmentActivity) {
                    dialog.show(context.supportFragmentManager)
                }
            } else {
                checkAndUpload(target, selectedList, continueListener)
            }
        }
    }

    private fun addUploadTasks(selectedList: ArrayList<UploadFileInfo>,
                               target: ANObjectItem,
                               emitter: Emitter<Int>,
                               partMinSize: Int) {
        var hasUploadTask = false
        // Each file is checked on its own. A missing path emits 1 and is skipped. An empty name,
        // or a name equal to the path, is replaced by the file's own name, e.g. path /sdcard/a.txt
        // gives a.txt. That name is then checked for legality, emitting 2 on failure.
        selectedList.forEach {
            val file = File(it.path)
            if (!file.exists()) {
                emitter.onNext(UPLOAD_FILE_NOT_EXIST)
                return@forEach
            }
            if (TextUtils.isEmpty(it.name) || it.name == it.path) {
                it.name = file.name
            }
            if (!PublicStaticMethod.isFileNamesLegal(it.name)) {
                emitter.onNext(UPLOAD_FILENAME_ILLEGAL)
                return@forEach
            }
            hasUploadTask = true
            addUploadTaskToService(it, target, partMinSize)
        }
        // The added toast and ActionParams(100) go out once, only if at least one file was queued.
        // onComplete is emitted in every case, which drives the caller's onComplete through the
        // subscribe Action.
        if (hasUploadTask) {
            emitter.onNext(UPLOAD_ADD_TO_LIST)
            EventBus.getDefault().post(ActionParams(100))
        }
        emitter.onComplete()
    }

    private fun addUploadTaskToService(info: UploadFileInfo, destParentItem: ANObjectItem, partMinSize: Int) {
        val taskData = UploadTaskData()
        taskData.greenChannel = info.isFinished
        // Strictly greater: with the default 4194304 threshold, a file of exactly 4194304 bytes is
        // not marked large.
        taskData.largeFile = info.size > partMinSize
        taskData.objectItem = destParentItem
        taskData.progress = 0
        // Initial progress text such as 0KB/<formatted total>, with state and progress starting at
        // 0.
        val sizeProgress = String.format("%s/%s", "0KB", SdcardFileUtil.FormetFileSize(info.size))
        taskData.sizeProgress = sizeProgress
        taskData.state = 0
        // Each task gets its own generated id, so uploading the same file twice creates two
        // independent tasks.
        taskData.taskId = UUIDUtils.getUploadTaskId().toString()
        taskData.fileInfo = info
        taskData.time = System.currentTimeMillis()
        // Every task is created with the auto-rename policy for duplicate names in the target
        // folder.
        taskData.onDup = AppConstants.CHECK_NAME_IF_SAME__AUTO_RENAME
        TransportProviderHolder.getInstance().transportProvider.addUploadTask(taskData)

    }

    class UploadCallback(private val selectedList: ArrayList<UploadFileInfo>,
                         private val target: ANObjectItem,
                         private val partMinSize: Int,
                         private val continueListener: ContinueListener?) : HttpHelper.ResultCallback<String>() {
        override fun onResult(resource: Resource<String>) {
            when (resource.status) {
                Resource.Status.SUCCESS -> {
                    // JSONObject.optInt returns 0 when "result" is missing or not numeric, so such
                    // a body takes the granted path.
                    val jsonObject = JSONObject(resource.data)
                    val result = jsonObject.optInt("result")
                    // Any non-zero result counts as denied.
                    if (result == 0) {
                        // 有权限
                        Observable.create<Int> { emitter ->
                            addUploadTasks(selectedList = selectedList, target = target,
                                    emitter = emitter, partMinSize = partMinSize)
                        }
                                .compose(RxSchedulers.ioToMain())
                                .subscribe(UploadResultConsumer, UploadErrorConsumer, Action {
                                    // Runs after addUploadTasks emits onComplete, so the caller's
                                    // completion follows all per-file toasts.
                                    continueListener?.onComplete()
                                })
                    } else {
                        ToastUtils.showMessage(R.string.toast_upload_fail_no_permission_do_operation)
                        // A denial ends with onComplete rather than onError, so the caller sees
                        // the same end signal as a finished upload.
                        continueListener?.onComplete()
                    }
                }

                // Both not-exists codes map to the folder-missing toast. Any other error shows the
                // server message, and onError is always called afterwards.
                Resource.Status.ERROR -> {
                    val exception = resource.exception
                    if (exception != null) {
                        when (exception?.errorCode) {
                            ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS, ErrorCodeConstants.DESTINATION_OBJECT_REQUESTED_NOT_EXISTS -> ToastUtils.showMessage(R.string.toast_upload_fail_folder_is_not_exist)
                            else -> ToastUtils.showMessage(exception.errorMsg)
                        }
                    } else {
                        ToastUtils.showMessage(exception?.errorMsg)
                    }
                    continueListener?.onError()
                }
                else -> {}
            }
        }

        /**
         * Turns each emitted status code into one toast. Codes outside the three constants are
         * ignored.
         */
        object UploadResultConsumer : Consumer<Int> {
            override fun accept(integer: Int) {
                when (integer) {
                    UPLOAD_FILE_NOT_EXIST -> {
                        ToastUtils.showMessage(R.string.toast_upload_fail_file_is_not_exist)
                    }
                    UPLOAD_FILENAME_ILLEGAL -> {
                        ToastUtils.showMessage(
                                R.string.toast_upload_fail_file_filename_illeagal)
                    }
                    UPLOAD_ADD_TO_LIST -> {
                        ToastUtils.showMessage(R.string.toast_upload_add)
                    }
                }
            }
        }

        /**
         * Throwables from the Observable are consumed without a toast or listener call, so the
         * caller gets neither onComplete nor onError in that case.
         */
        object UploadErrorConsumer : Consumer<Throwable> {
            override fun accept(throwable: Throwable) {
            }
        }
    }
}
