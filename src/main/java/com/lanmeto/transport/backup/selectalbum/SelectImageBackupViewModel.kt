/*
 * Queries the media store for images on a worker thread and groups the files that exist into
 * albums keyed by lowercased parent folder name. It then marks the albums stored for the user as
 * selected and publishes the list through mInfos. The activity flips the selection flags on those
 * albums. submit compares the selected names with the stored ones; when they differ, it saves
 * them, resets the backup time and restarts the backup. getImagesFromDisk scans at most once per
 * instance, and onCleared empties both lists.
 */
package com.lanmeto.transport.backup.selectalbum

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.content.ContentResolver
import android.provider.MediaStore
import com.lanmeto.libcommon.bean.upload.ANPictureInfo
import com.lanmeto.libcommon.thread.WorkThread
import com.lanmeto.libcommon.utils.FileUtil
import com.lanmeto.libcommon.utils.SharedPreference
import com.lanmeto.modulebase.cache2.ImageBackupDb
import com.lanmeto.modulebase.transport.TransportProviderHolder
import java.io.File

/**
 *  选择图片
 */
class SelectImageBackupViewModel(application: Application) : AndroidViewModel(application) {
    private val userId = SharedPreference.getUserId()
    private val mSelectBackupImgDBHelper = ImageBackupDb()
    val mInfos = MutableLiveData<ArrayList<AlbumInfo>>()
    private val innerInfos = ArrayList<AlbumInfo>()
    private var scanStarted = false

    /**
     * A user with no record first gets "camera" saved as a default. Each stored name then marks
     * the first album whose name matches it ignoring case.
     */
    private fun setSelectedFromDB() {
        if (!mSelectBackupImgDBHelper.hasUser(userId)) {
            mSelectBackupImgDBHelper.saveImage(userId, "camera")
            mSelectBackupImgDBHelper.insertIfAbsent(userId, userId)
        }
        // A null result leaves every album unselected.
        val list = mSelectBackupImgDBHelper.getImageNames() as List<String>?
        list?.run {
            list.forEach {
                var ob = it
                for (info in innerInfos) {
                    if (info.name.equals(ob, true)) {
                        info.isSelected = true
                        break
                    }
                }
            }
        }
    }

    /**
     * Collects the names of selected albums in list order, so the camera album comes first when it
     * is selected.
     */
    fun submit() {
        val selectedBelowDb=ArrayList<String>()
        innerInfos.forEach {
            if (it.isSelected) {
                selectedBelowDb.add(it.name)
            }
        }

        var saveOrUpdate=true

        // Save only when the selection differs from the stored names
        val selectedInDb=mSelectBackupImgDBHelper.getImageNames()
        // The save is skipped only when the stored list has exactly one more entry than the
        // selection and contains every selected name. Example: 4 stored and 3 selected, all
        // present, means no save; any other size means a save.
        if(selectedInDb!!.size-1==selectedBelowDb.size) {
            saveOrUpdate=false
            for (dbItem in selectedBelowDb) {
                if(!selectedInDb.contains(dbItem)) {
                    saveOrUpdate = true
                    break
                }
            }
        }


        // The backup time is reset to 0 and the backup restarted only when batchInsert reports
        // success.
        if (saveOrUpdate&&mSelectBackupImgDBHelper.batchInsert(userId, selectedBelowDb)) {
            SharedPreference.setBackupImgTime(0)
            TransportProviderHolder.getInstance().transportProvider.restartBackup()
        }
    }

    override fun onCleared() {
        mInfos.value?.clear()
        innerInfos.clear()
        super.onCleared()
    }

    fun getImagesFromDisk(contentResolver: ContentResolver) {
        // The list is scanned once per ViewModel; later observers receive the retained value.
        if (scanStarted) return
        scanStarted = true
        // Albums are built off the main thread, which is why the result is published with
        // postValue.
        WorkThread.getInstance().post {
            val IMAGE_PROJECTION = arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE)
            // Rows are ordered by file path descending, and that order sets which file becomes
            // each album's cover.
            val cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION, null, null, MediaStore.Images.Media.DATA + "  desc")
            cursor?.run {
                while (moveToNext()) {
                    val picInfo = ANPictureInfo()
                    picInfo.path = getString(getColumnIndex(MediaStore.Images.Media.DATA))
                    picInfo.name = getString(getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME))
                    picInfo.size = getLong(getColumnIndex(MediaStore.Images.Media.SIZE))
                    val file = File(picInfo.path)
                    val folder = file.parentFile
                    var folderName = folder.name
                    // Lowercasing makes the exact-match findByName group folders
                    // case-insensitively, e.g. "Camera" and "camera" share one album.
                    folderName = folderName.toLowerCase()
                    if (FileUtil.isFileExists(picInfo.path)) {
                        var albumInfo = findByName(folderName)
                        if (albumInfo == null) {
                            // An album's first existing file becomes its cover, and "camera" is
                            // inserted at the front of the list.
                            albumInfo = AlbumInfo(picInfo.path, folderName)
                            albumInfo.pictureInfos.add(picInfo)
                            if ("camera".equals(folderName, true)) {
                                innerInfos.add(0, albumInfo)
                            } else {
                                innerInfos.add(albumInfo)
                            }
                        } else {
                            albumInfo.pictureInfos.add(picInfo)
                        }
                    }
                }
                close()
            }
            // Guarantees a camera entry exists, with a null cover and no pictures, appended at the
            // end.
            if (findByName("camera") == null) {
                innerInfos.add(AlbumInfo(null, "camera"))
            }
            // Flags from the database are applied before publishing, so the first delivery already
            // shows stored selections.
            setSelectedFromDB()
            mInfos.postValue(innerInfos)
        }
    }

    /**
     * Names are compared exactly; callers pass lowercased names.
     */
    private fun findByName(name: String): AlbumInfo? {
        innerInfos.forEach {
            if (it.name == name) return it
        }
        return null
    }


}
