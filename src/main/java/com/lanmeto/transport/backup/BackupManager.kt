/*
 * Gives one process-wide entry point to backup switches, the selected album names and upload
 * tasks, and passes each call on to one of three helpers created with the instance. Switch reads
 * and writes are keyed by the user id held in SharedPreference when the call is made, so they
 * follow whichever user is stored at that time. The album and task calls pass no user id.
 */
package com.lanmeto.transport.backup

import android.annotation.SuppressLint
import android.content.Context
import com.lanmeto.libcommon.utils.SharedPreference
import com.lanmeto.modulebase.bean.transport.UploadTaskData
import com.lanmeto.modulebase.cache2.BackupSetupDao
import com.lanmeto.modulebase.cache2.ImageBackupDb
import com.lanmeto.modulebase.cache2.UploadTaskDao

class BackupManager private constructor(context: Context) {
    /**
     * The application context is kept instead of the caller's, so the long-lived singleton does
     * not hold on to an Activity.
     */
    private val appContext: Context = context.applicationContext
    private val imgTaskHelper: UploadTaskDao = UploadTaskDao()
    private val switchHelper: BackupSetupDao = BackupSetupDao()
    private val selectImgHelper: ImageBackupDb = ImageBackupDb()

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: BackupManager? = null

        @JvmStatic
        fun getInstance(context: Context): BackupManager {
            // Double-checked locking: the outer check skips the lock once the instance exists, and
            // the inner check stops two threads that race here from each building one. Later calls
            // ignore their context argument.
            if (instance == null) {
                synchronized(BackupManager::class.java) {
                    if (instance == null) {
                        instance = BackupManager(context)
                    }
                }
            }
            return instance!!
        }
    }

    fun insertIfNotExist(userId: String) {
        // Defaults are written only when no setup row exists, so repeated calls leave a user's
        // saved switches unchanged.
        if (!switchHelper.hasSetup(userId)) {
            switchHelper.saveSetup(userId, false, false, true)
        }
    }

    fun isImageBackupEnabled(): Boolean {
        return switchHelper.isBackupEnabled(SharedPreference.getUserId(), "image")
    }

    fun getSelectedAlbums(): List<String> {
        return selectImgHelper.getImageNames()
    }

    fun isVideoBackupEnabled(): Boolean {
        return switchHelper.isBackupEnabled(SharedPreference.getUserId(), "video")
    }

    fun isWifiBackupEnabled(): Boolean {
        return switchHelper.isWifiOnly(SharedPreference.getUserId())
    }

    fun setImageBackupEnabled(enabled: Boolean) {  // 6. 设置图片备份状态
        switchHelper.setBackupEnabledByType(SharedPreference.getUserId(), enabled, "image")
    }

    fun setVideoBackupEnabled(enabled: Boolean) {   // 7. 设置视频备份状态
        switchHelper.setBackupEnabledByType(SharedPreference.getUserId(), enabled, "video")
    }

    fun setWifiBackupEnabled(enabled: Boolean) {  //8. 设置wifi备份状态
        switchHelper.setWifiOnly(SharedPreference.getUserId(), enabled)
    }

    /**
     * Makes two separate lookups and is true if image or video backup is on for the current user.
     */
    fun hasAnyBackupEnabled(): Boolean {
        return isImageBackupEnabled() || isVideoBackupEnabled()
    }

    fun getUploadingTasks(): ArrayList<UploadTaskData> {
        return imgTaskHelper.getTasks()
    }

    fun clearAll() {
        imgTaskHelper.clearTasks()
    }
}
