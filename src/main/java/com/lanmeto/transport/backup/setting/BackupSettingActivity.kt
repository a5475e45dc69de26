/*
 * A settings screen that turns image backup, video backup and the Wi-Fi-only limit on or off for
 * the current user. initView loads the saved flags from BackupManager into the three check boxes
 * and the m* fields, and only then attaches the listeners. Enabling image or video runs a
 * permission request, a confirm dialog, a user-info request and two server path lookups, whose
 * docids go into SharedPreference before the transport provider is told to start. The m* fields
 * mirror what was last persisted and guard every listener, so programmatic check changes made to
 * roll back the UI do not persist anything twice.
 */
package com.lanmeto.transport.backup.setting

import android.Manifest
import android.content.DialogInterface
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.lanmeto.libcommon.base.BaseActivity
import com.lanmeto.libcommon.bean.ANObjectItem
import com.lanmeto.libcommon.bean.login.UserInfo
import com.lanmeto.libcommon.global.ErrorCodeConstants
import com.lanmeto.libcommon.result.Results
import com.lanmeto.libcommon.global.interf.ConvertCallBack
import com.lanmeto.libcommon.http.HttpHelper
import com.lanmeto.libcommon.network.retrofit.ApiException
import com.lanmeto.libcommon.network.retrofit.Resource
import com.lanmeto.libcommon.thread.WorkThread
import com.lanmeto.libcommon.utils.LogUtils
import com.lanmeto.libcommon.utils.NetWorkCheckUtils
import com.lanmeto.libcommon.utils.PublicStaticMethod
import com.lanmeto.libcommon.utils.SharedPreference
import com.lanmeto.libcommon.utils.ToastUtils
import com.lanmeto.libcommon.utils.ValuesUtil
import com.lanmeto.libcommon.widget.NormalDialog
import com.lanmeto.modulebase.cache2.ImageBackupDb
import com.lanmeto.modulebase.message.Messages
import com.lanmeto.modulebase.transport.TransportProviderHolder
import com.lanmeto.transport.R
import com.lanmeto.transport.backup.BackupManager
import com.lanmeto.transport.backup.selectalbum.SelectAlbumBackupActivity
import com.lanmeto.transport.global.bean.FileGetInfoByPathBean
import com.lanmeto.login.global.requestbean.UserGetBean
import kotlinx.android.synthetic.main.module_ts_activity_backup_setting.*
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

@Route(path = "/transport/BackupSettingActivity")
class BackupSettingActivity : BaseActivity(), View.OnClickListener {

    /**
     * Mirrors of the persisted BackupManager flags; each listener compares the new check state
     * with its flag and acts only on a real change, which is how programmatic isChecked
     * assignments are filtered out.
     */
    private var mBackupImg = false
    private var mBackupVideo = false
    private var mOnlyWifiBackup = false
    /**
     * Assigned in initView and used only inside the WorkThread task posted by insertIfAbsent.
     */
    private lateinit var mSelectBackupImgDBHelper: ImageBackupDb

    companion object {
        private val TAG = BackupSettingActivity::class.java.simpleName
    }

    //监听checked事件
    private fun addOnCheckedChangeListener() {
        // Checking starts the enable flow only while the flag is still false; the flag itself is
        // set later, in switchBackupSuccess, after the user-info request succeeds. If permission
        // is denied, the Runnable unchecks the box again and opens the system settings page.
        ck_img.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                if (!mBackupImg) {
                    requestPermission(4,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            ::showImgBackupDialog,
                            Runnable {
                                switchBackupFailure(true)
                                PublicStaticMethod.goSystemSetting(activityContext, false, 4)
                            })
                }
            } else {
                // Example: after a failed doc lookup, switchBackupFailure unchecks the box while
                // mBackupImg is already true, so this branch runs and undoes the enable: flag
                // false, setting persisted off, backup stopped, Wi-Fi row re-evaluated.
                if (mBackupImg) {
                    mBackupImg = false
                    // The BackupManager write is posted to the worker thread, but the in-memory
                    // flag changes at once, so the next check event already sees the new state.
                    WorkThread.getInstance().post {
                        BackupManager.getInstance(activityContext)
                                .setImageBackupEnabled(false)
                    }
                    notifyStopBackup(true)
                    // Hides the Wi-Fi-only row once neither box is checked; ck_only_wifi's own
                    // state and stored setting are left unchanged.
                    checkOnlyWifiState()
                }
            }
        }

        // Same flow as the image box, with false passed on so every later step targets video.
        ck_video.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                if (!mBackupVideo) {
                    requestPermission(4,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            ::showVideoBackupDialog,
                            Runnable {
                                switchBackupFailure(false)
                                PublicStaticMethod.goSystemSetting(activityContext, false, 4)
                            })
                }
            } else {
                if (mBackupVideo) {
                    mBackupVideo = false
                    WorkThread.getInstance().post {
                        BackupManager.getInstance(activityContext)
                                .setVideoBackupEnabled(false)
                    }
                    notifyStopBackup(false)
                    checkOnlyWifiState()
                }
            }
        }

        // Turning Wi-Fi-only on takes effect at once and broadcasts Results.EnabledFlag(true);
        // turning it off waits for a confirmation dialog.
        ck_only_wifi.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                if (!mOnlyWifiBackup) {
                    mOnlyWifiBackup = true
                    WorkThread.getInstance().post {
                        BackupManager.getInstance(activityContext)
                                .setWifiBackupEnabled(true)
                    }
                    LogUtils.d(TAG, "Open only wifi backup task.")
                    EventBus.getDefault().post(Results.EnabledFlag(true))
                }
            } else {
                if (mOnlyWifiBackup) {
                    // The flag stays true until the dialog's positive button, so re-checking the
                    // box on cancel is ignored by this listener.
                    showOnlyWifiBackupDialog()
                }
            }
        }
    }

    private fun checkOnlyWifiState() {
        // Reads the check boxes, not the flags, so a box that is checked but still waiting for
        // confirmation already shows the row.
        val openBackup = ck_img.isChecked || ck_video.isChecked
        rl_only_wifi_backup.visibility = if (openBackup) View.VISIBLE else View.GONE
    }


    private fun insertIfAbsent() {
        // Runs on the worker thread; only a user without a row gets the "camera" entry and the
        // insertIfAbsent(userId, userId) call, so confirming again later writes nothing new.
        WorkThread.getInstance().post {
            val userId = SharedPreference.getUserId()
            if (!mSelectBackupImgDBHelper.hasUser(userId)) {
                mSelectBackupImgDBHelper.saveImage(userId, "camera")
                mSelectBackupImgDBHelper.insertIfAbsent(userId, userId)
            }
        }
    }

    private fun notifyStartBackup() {
        LogUtils.d(TAG, "Start backup task.")
        // Reached only after the user-doc docid and the sub-folder docid (possibly empty) have
        // been written to SharedPreference.
        TransportProviderHolder.getInstance().transportProvider.startBackup()
    }

    private fun showImgBackupDialog() {
        // Apart from the icon colour the builder gets -1 and null; back key and outside touches
        // are disabled so the user must press a button.
        val dialog = NormalDialog.Builder(activityContext, -1, -1, ValuesUtil.getColor(R.color.icon_color), -1, null)
        dialog.setMessage(ValuesUtil.getString(R.string.backup_img_dialog_message))
                .setTitle(ValuesUtil.getString(R.string.dialog_title_prompt))
                .setPositiveButton(ValuesUtil.getString(R.string.dialog_button_sure), DialogInterface.OnClickListener { dialogInterface, _ ->
                    dialogInterface.dismiss()
                    // Confirm makes sure the local image-backup row exists, then getUserInfo
                    // decides between switchBackupSuccess and switchBackupFailure.
                    insertIfAbsent()
                    getUserInfo(true)
                }).setNegativeButton(ValuesUtil.getString(R.string.dialog_button_cancel), DialogInterface.OnClickListener { dialogInterface, _ ->
                    dialogInterface.dismiss()
                    // Unchecking here fires the listener while mBackupImg is still false, so
                    // nothing is persisted or stopped.
                    ck_img.isChecked = false
                })
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.create().show()
    }

    private fun showOnlyWifiBackupDialog() {
        val dialog = NormalDialog.Builder(activityContext, -1, -1, ValuesUtil.getColor(R.color.icon_color), -1, null)
        dialog.setMessage(ValuesUtil.getString(R.string.wifi_not_wifi_backup))
                .setTitle(ValuesUtil.getString(R.string.dialog_title_prompt))
                .setPositiveButton(ValuesUtil.getString(R.string.dialog_button_sure), DialogInterface.OnClickListener { dialogInterface, _ ->
                    dialogInterface.dismiss()
                    // Confirming turns Wi-Fi-only off in memory at once, persists it on the worker
                    // thread and announces it with EnabledFlag(false).
                    mOnlyWifiBackup = false
                    WorkThread.getInstance().post {
                        BackupManager.getInstance(activityContext)
                                .setWifiBackupEnabled(false)
                    }
                    LogUtils.d(TAG, "Close only wifi backup task.")
                    EventBus.getDefault().post(Results.EnabledFlag(false))
                }).setNegativeButton(ValuesUtil.getString(R.string.dialog_button_cancel), DialogInterface.OnClickListener { dialogInterface, _ ->
                    dialogInterface.dismiss()
                    // Cancel restores the check; the listener sees mOnlyWifiBackup still true and
                    // does nothing.
                    ck_only_wifi.isChecked = true
                })
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.create().show()
    }

    private fun showVideoBackupDialog() {
        val dialog = NormalDialog.Builder(activityContext, -1, -1, ValuesUtil.getColor(R.color.icon_color), -1, null)
        dialog.setMessage(ValuesUtil.getString(R.string.backup_video_dialog_message))
                .setTitle(ValuesUtil.getString(R.string.dialog_title_prompt))
                .setPositiveButton(ValuesUtil.getString(R.string.dialog_button_sure), DialogInterface.OnClickListener { dialogInterface, _ ->
                    dialogInterface.dismiss()

                    // Same steps as the image dialog; false is passed so any later failure
                    // unchecks ck_video.
                    insertIfAbsent()

                    getUserInfo(false)
                }).setNegativeButton(ValuesUtil.getString(R.string.dialog_button_cancel), DialogInterface.OnClickListener { dialogInterface, _ ->
                    dialogInterface.dismiss()
                    ck_video.isChecked = false
                })
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.create().show()
    }

    //切换备份成功
    private fun switchBackupSuccess(isImage: Boolean) {
        // The type is persisted as enabled before the server lookups; if a lookup fails,
        // switchBackupFailure unchecks the box and the listener's disable branch rolls this back.
        rl_only_wifi_backup.visibility = View.VISIBLE
        if (isImage) {
            mBackupImg = true
            WorkThread.getInstance().post {
                BackupManager.getInstance(activityContext)
                        .setImageBackupEnabled(true)
            }
        } else {
            mBackupVideo = true
            WorkThread.getInstance().post {
                BackupManager.getInstance(activityContext)
                        .setVideoBackupEnabled(true)
            }
        }

        // The stored "username" serves as the user doc path; if it is absent the default empty
        // string is posted as is.
        val userDocPath = SharedPreference.getString("username", "")
        // First lookup, with myImg false, so a not-exist error also shows the closed-user-doc
        // toast.
        getInfoByUserDocPath(userDocPath, false, UserDocCreateCallback(userDocPath, isImage))
    }

    //切换备份失败
    private fun switchBackupFailure(isImage: Boolean) {
        // Only unchecks the box; whether anything is persisted or stopped is decided by the check
        // listener through the flag.
        if (isImage) {
            ck_img.isChecked = false
        } else {
            ck_video.isChecked = false
        }
    }

    /**
     * Chains the two lookups: the user doc's docid is stored first, then the fixed sub-folder
     * under that path is looked up.
     */
    private inner class UserDocCreateCallback(
            private val userDocPath: String,
            private val isImage: Boolean
    ) : ConvertCallBack<ANObjectItem> {
        override fun onSuccess(info: ANObjectItem) {
            SharedPreference.setUserdocDocid(info.docid, SharedPreference.getUserId())
            // myImg true suppresses the not-exist toast in FileInfoCallback because that case is
            // accepted in MyImgDocidCallback.onError.
            getInfoByUserDocPath(userDocPath + "/我的相册", true, MyImgDocidCallback())
        }

        override fun onError(error: ApiException) {
            cancelLoadingDialog()
            switchBackupFailure(isImage)
        }

        private inner class MyImgDocidCallback : ConvertCallBack<ANObjectItem> {
            override fun onSuccess(info: ANObjectItem) {
                cancelLoadingDialog()
                // A size of -1 stores the returned docid; any size of 0 or more stores an empty
                // docid, and so does a response without "size", since optLong falls back to 0.
                if (info.size > -1) {
                    SharedPreference.setMyimgDocid("", SharedPreference.getUserId())
                } else {
                    SharedPreference.setMyimgDocid(info.docid, SharedPreference.getUserId())
                }
                notifyStartBackup()
            }

            override fun onError(error: ApiException) {
                cancelLoadingDialog()
                when (error.errorCode) {
                    // A missing sub-folder is not a failure: its docid is cleared and backup still
                    // starts.
                    ErrorCodeConstants.SEARCH_INNER_OBJECT_NOT_EXIST, ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS -> {
                        SharedPreference.setMyimgDocid("", SharedPreference.getUserId())
                        notifyStartBackup()
                    }
                    else -> {
                        switchBackupFailure(isImage)
                    }
                }
            }
        }
    }

    /**
     * Turns the raw string response of a path lookup into an ANObjectItem for a ConvertCallBack,
     * and picks a toast for known error codes.
     */
    private class FileInfoCallback(
            private val back: ConvertCallBack<ANObjectItem>,
            private val myImg: Boolean
    ) : HttpHelper.ResultCallback<String>() {
        override fun onResult(resource: Resource<String>) {
            when (resource.status) {
                // No loading dialog is shown for the path lookups.
                Resource.Status.LOADING -> {
                }
                Resource.Status.SUCCESS -> {
                    try {
                        val json = JSONObject(resource.data)
                        val info = ANObjectItem()
                        // optString and optLong return "" and 0 for absent keys instead of
                        // throwing, so only malformed JSON reaches the catch.
                        info.docid = json.optString("docid")
                        info.size = json.optLong("size")
                        back.onSuccess(info)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        back.onError(ApiException.handleException(e))
                    }
                }
                Resource.Status.ERROR -> {
                    // The callback's onError runs before any toast, so its rollback happens
                    // whichever message is shown.
                    back.onError(resource.exception)
                    when (resource.exception.errorCode) {
                        ErrorCodeConstants.SEARCH_INNER_OBJECT_NOT_EXIST, ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS -> {
                            if (!myImg) {
                                ToastUtils.showMessage(R.string.backup_img_no_open_userdoc_close)
                            }
                        }
                        ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT, ErrorCodeConstants.URI_ERROR_OR_API_NO_SUPPORT, ErrorCodeConstants.URI_ILLEGAL_PARAMS -> {
                            ToastUtils.showMessage(R.string.backup_img_service_no_support)
                        }
                        ErrorCodeConstants.USER_CLASSIFIED_LEVEL_IS_LOWER_THAN_DOC_CLASSIFIED_EVEL -> {
                            ToastUtils.showMessage(R.string.backup_img_folder_create_fail)
                        }
                        else -> {
                            // Other errors show the server message only when the network check
                            // passes.
                            if (NetWorkCheckUtils.checkBeforeSendReq()) {
                                ToastUtils.showMessage(resource.exception.errorMsg)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Posts a FileGetInfoByPathBean to the getEfast port; the TAG client tag lets onDestroy cancel
     * it.
     */
    private fun getInfoByUserDocPath(userDocPath: String, myImg: Boolean, back: ConvertCallBack<ANObjectItem>) {
        HttpHelper.defaultBuilder()
                .clientTag(TAG)
                .port(SharedPreference.getEfast())
                .build()
                .postObject(FileGetInfoByPathBean(userDocPath), FileInfoCallback(back, myImg))
    }

    /**
     * Fetches the current user; a frozen account aborts enabling with a toast, while any other
     * success, including a null body, continues to switchBackupSuccess.
     */
    private fun getUserInfo(isImage: Boolean) {
        HttpHelper.defaultBuilder()
                .clientTag(TAG)
                .port(SharedPreference.getEacp())
                .build()
                .postObject(UserGetBean(), object : HttpHelper.ResultCallback<UserInfo>() {
                    override fun onResult(resource: Resource<UserInfo>) {
                        when (resource.status) {
                            Resource.Status.LOADING -> {
                                // The dialog opened here is cancelled in both the SUCCESS and the
                                // ERROR branch.
                                showLoadingDialog()
                            }
                            Resource.Status.SUCCESS -> {
                                cancelLoadingDialog()
                                val userInfo = resource.data
                                // A null body counts as not frozen.
                                if (userInfo != null && userInfo.freezestatus) {
                                    cancelLoadingDialog()
                                    switchBackupFailure(isImage)
                                    ToastUtils.showMessage(ValuesUtil.getString(R.string.backup_im_no_open_the_user_has_been_frozen))
                                } else {
                                    switchBackupSuccess(isImage)
                                }
                            }
                            Resource.Status.ERROR -> {
                                cancelLoadingDialog()
                                // Any request error unchecks the box; the flag is still false
                                // here, so nothing is persisted or stopped.
                                switchBackupFailure(isImage)

                                ToastUtils.showMessage(resource.exception.errorMsg)
                            }
                        }
                    }
                })
    }

    override fun beforeInitView() {
        super.beforeInitView()
        img_back.setOnClickListener(this)
        rl_select_album_backup.setOnClickListener(this)
    }

    override fun createContentView(): View =
            View.inflate(activityContext, R.layout.module_ts_activity_backup_setting, null)

    override fun initView() {
        // Must run before any listener can fire, since insertIfAbsent uses this lateinit field.
        mSelectBackupImgDBHelper = ImageBackupDb()

        // Ensures BackupManager has a row for the current user before the three flags are read;
        // this call runs on the main thread, unlike the writes.
        BackupManager.getInstance(activityContext).insertIfNotExist(SharedPreference.getUserId())

        mBackupImg = BackupManager.getInstance(activityContext).isImageBackupEnabled()
        // Boxes are set before addOnCheckedChangeListener, so loading the saved state triggers no
        // listener.
        ck_img.isChecked = mBackupImg

        mBackupVideo = BackupManager.getInstance(activityContext).isVideoBackupEnabled()
        ck_video.isChecked = mBackupVideo

        mOnlyWifiBackup = BackupManager.getInstance(activityContext).isWifiBackupEnabled()
        ck_only_wifi.isChecked = mOnlyWifiBackup

        // Same visibility rule as checkOnlyWifiState, applied to the loaded flags.
        rl_only_wifi_backup.visibility = if(!mBackupImg && !mBackupVideo) View.GONE else View.VISIBLE

        addOnCheckedChangeListener()
    }

    private fun notifyStopBackup(image: Boolean) {
        LogUtils.d(TAG, "Stop backup ${if (image) "image" else "video"} task.")
        // The EventBus event is posted before the provider is told to stop the given type.
        EventBus.getDefault().post(Messages.ActionParams(102))
        TransportProviderHolder.getInstance().transportProvider.stopBackup(image)
    }

    /**
     * Passed as the granted callback of requestPermission in onClick.
     */
    fun startSelectAlbumBackupActivity() {
        val intent = SelectAlbumBackupActivity.createIntent(activityContext)
        startActivity(intent)
    }

    override fun onBackPressed() {
        finish()
        overridePreviousTransition()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.img_back -> onBackPressed()
            // Album selection needs the same storage permission; on denial only the settings page
            // opens, as there is no box to undo.
            R.id.rl_select_album_backup -> requestPermission(4,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    ::startSelectAlbumBackupActivity,
                    Runnable {
                        PublicStaticMethod.goSystemSetting(activityContext, false, 4)
                    })
        }
    }

    override fun onDestroy() {
        // Cancels the requests that getInfoByUserDocPath and getUserInfo built with
        // clientTag(TAG), before super.onDestroy.
        HttpHelper.cancel(TAG)
        super.onDestroy()
    }
}
