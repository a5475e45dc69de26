/*
 * Manages download bookkeeping by pairing the database helpers for active tasks, download history,
 * preview history and default-place copies with the object and preview file caches. Most methods
 * first look up a record by docid, otag and docname, then check or delete the matching cache file
 * using docid, doctype, display and otag. State changes are announced on the default EventBus,
 * usually as an ActionPayload with code 5 followed by a DownloadCommand. copyFile exports a cached
 * download into the default download folder, avoiding names that already exist, and records the
 * copy in the place store.
 */
package com.lanmeto.transport.backup

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import com.lanmeto.libcommon.bean.ANObjectItem
import com.lanmeto.libcommon.bean.placefile.PlaceDownloadFileInfo
import com.lanmeto.libcommon.utils.CommonUtils
import com.lanmeto.libcommon.utils.SdcardFileUtil
import com.lanmeto.libcommon.utils.SharedPreference
import com.lanmeto.modulebase.bean.transport.DownloadTaskData
import com.lanmeto.modulebase.cache.ObjectCache
import com.lanmeto.modulebase.cache.PreviewCache
import com.lanmeto.modulebase.cache2.DownloadHistoryDbHelper
import com.lanmeto.modulebase.cache2.DownloadPlaceStore
import com.lanmeto.modulebase.cache2.DownloadTaskDbHelper
import com.lanmeto.modulebase.cache2.FilePreviewHistoryDb
import com.lanmeto.modulebase.message.Messages
import com.lanmeto.modulebase.message.TaskMessages
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class DownloadDataManager private constructor(context: Context) {
    /**
     * Only the application context is kept, so the process-wide instance in the companion does not
     * hold on to an Activity.
     */
    private val context: Context = context.applicationContext
    private val taskDbHelper: DownloadTaskDbHelper = DownloadTaskDbHelper()
    private val historyDbHelper: DownloadHistoryDbHelper = DownloadHistoryDbHelper()
    private val previewDbHelper: FilePreviewHistoryDb = FilePreviewHistoryDb()
    private val defaultPlaceDbHelper: DownloadPlaceStore = DownloadPlaceStore()

    fun getDownloaded(): ArrayList<ANObjectItem> {
        return historyDbHelper.queryAll()
    }
    fun getDownloading(): ArrayList<DownloadTaskData> {
        return taskDbHelper.queryAll()
    }

    /**
     * Clears only the preview history row and the preview cache file. The download history record
     * and the object cache file are left untouched.
     */
    fun deleteDownloaded(item: ANObjectItem){
        previewDbHelper.delete(item.docid)
        PreviewCache.getInstance().deleteFile(item.docid,item.doctype,item.display,item.otag);
    }
    /**
     * 查询已下载记录，不存在返回null
     */
    fun getExistFile(item: ANObjectItem): ANObjectItem? {
        // A history row whose docid is empty is treated the same as no row.
        var obj: ANObjectItem? = historyDbHelper.queryItem(item.docid, item.otag, item.docname)
        return if (obj != null && !TextUtils.isEmpty(obj.docid)) {
             obj
        } else null
    }

    /**
     * Returns a record only when the preview row exists and its file is still present in the
     * preview cache, so a row without its file counts as absent.
     */
    fun getExistPreviewFile(item: ANObjectItem): ANObjectItem? {
        var obj: ANObjectItem? = previewDbHelper.getItem(item.docid, item.otag, item.docname)
        return if (obj != null && !TextUtils.isEmpty(obj.docid)
                && PreviewCache.getInstance().fileExists(obj.docid, obj.doctype, obj.display, obj.otag)) {
            obj
        } else null
    }

    fun isFilePreviewExist(item: ANObjectItem) :Boolean{
        val data: ANObjectItem? = previewDbHelper.getItem(item.docid, item.otag, item.docname)
        // Unlike getExistPreviewFile, this does not check for an empty docid. A missing row yields
        // false.
        return data?.let { PreviewCache.getInstance().fileExists(it.docid, it.doctype, it.display, it.otag) } ?: false
    }
    /**
     * 移除预览文件
     *
     * @param item
     */
    fun deleteFilePreview(item: ANObjectItem?) {
        if (item != null) {
            // Despite the name, this rewrites the names on the download history row and posts
            // update events. The preview database and preview cache are not touched.
            historyDbHelper.updateNames(item.docid, item.display, item.docname, item.otag)
            //发送事件
            EventBus.getDefault().post(Messages.ActionPayload(5, item))
            //发送事件
            EventBus.getDefault().post(TaskMessages.DownloadCommand(TaskMessages.DownloadCommand.FINISHED_ITEM_UPDATED, item))
        }
    }
    /**
     * 删除已下载文件
     * @param items 已下载的item
     */
    fun batchDeleteDownloaded(items:List<ANObjectItem>?){
        if(items!=null){
            // All rows are deleted in one call before any files are removed. A null list does
            // nothing, but an empty list still posts the removal event.
            historyDbHelper.deleteItems(items)
            for (anObjectItem in items) {
                if (!TextUtils.isEmpty(anObjectItem.docid)) {
                    // Items with an empty docid still get their per-item event below, but no cache
                    // file is deleted for them.
                    ObjectCache.getInstance().deleteFile(anObjectItem.docid,anObjectItem.doctype,anObjectItem.display,anObjectItem.otag)
                }
                //发送事件
                EventBus.getDefault().post(Messages.ActionPayload(5, anObjectItem))
            }
            //发送事件
            EventBus.getDefault().post(TaskMessages.DownloadCommand(TaskMessages.DownloadCommand.FINISHED_ITEMS_REMOVED,items))
        }
    }

    /**
     * 检查文件是否下载，不存在，从已下载移除
     */
    fun checkFileIsExist(item: ANObjectItem): Boolean {
        var obj: ANObjectItem? = historyDbHelper.queryItem(item.docid, item.otag, item.docname)
        if (obj != null && !TextUtils.isEmpty(obj.docid)) {
            // The file may be cached under its plain name or its watermark name. The row counts as
            // stale only when neither name is found.
            if (!ObjectCache.getInstance().fileExists(obj.docid, obj.doctype, obj.display, obj.otag)) {
                // A clone is used so the history record keeps its own names for the
                // updateDownloaded call below.
                val watermarkCopy = obj.clone()
                watermarkCopy.docname = watermarkCopy.waterMarkName
                watermarkCopy.display = watermarkCopy.docname
                if (!ObjectCache.getInstance().fileExists(watermarkCopy.docid, watermarkCopy.doctype, watermarkCopy.display, watermarkCopy.otag)) {
                    // Deletes the stale row and posts removal events, so calling this check can
                    // change the history.
                    updateDownloaded(obj)
                    return false
                }
            }
            return true
        }
        return false
    }

    /**
     * 复制到默认下载根目录
     */
    fun copyFile(item: ANObjectItem){
        var isCopy = true;
        // The copy is skipped if any recorded copy of this item still exists in the default
        // folder. When a record's filename matches the item's name, ignoring case, the item's own
        // name is used for the existence check.
        val list: List<PlaceDownloadFileInfo> = defaultPlaceDbHelper.queryByItem(item);
        for (placeDownloadFileInfo in list){
            if(placeDownloadFileInfo.filename.equals(SdcardFileUtil.getFileName(item.docname),true)){
                if( !File(SharedPreference.getDefaultDownloadPlace() + "/" + SdcardFileUtil.getFileName(item.docname)).exists()){
                    continue;
                }
            }else if(!File(SharedPreference.getDefaultDownloadPlace() + "/" + placeDownloadFileInfo.filename).exists()){
                continue;
            }
            isCopy = false;
        }

        if(isCopy){
            val file: File = ObjectCache.getInstance().getFile(item.docid,item.doctype,item.display,item.otag);
            // The input and output paths both start as docname, and the counter starts at 1, so
            // the first suffixed name is "(2)".
            copyFileWithUniqueName(item,file,item.docname,item.docname,1);
        }
    }

    fun updateDownloaded(item: ANObjectItem?) {
        if (null != item) {
            var findItem: ANObjectItem? = null
            val list = getDownloaded()
            for (obj in list) {
                // Only the first history row with the same non-empty docid is used.
                if (!TextUtils.isEmpty(item.docid) && item.docid == obj.docid) {
                    if (item.waterMarkType == "2") {
                        // This renames the caller's item, not the found row. The cache file is
                        // deleted under the found row's names.
                        item.docname = item.waterMarkName
                        item.display = item.docname
                    }
                    findItem = obj
                    break
                }
            }
            if (findItem != null) {
                ObjectCache.getInstance().deleteFile(findItem.docid, findItem.doctype, findItem.display, findItem.otag)
                historyDbHelper.deleteItem(findItem)
                //发送事件
                EventBus.getDefault().post(Messages.ActionPayload(5, findItem))
                //发送事件
                EventBus.getDefault().post(TaskMessages.DownloadCommand(TaskMessages.DownloadCommand.FINISHED_ITEM_REMOVED, findItem))
            }
        }
    }

    /**
     * 清空所有数据
     */
    fun clearAll() {
        // The place store and the cache files are kept, and only the finished-items event is
        // posted.
        taskDbHelper.clear()
        historyDbHelper.clear()
        previewDbHelper.clear()
        EventBus.getDefault().post(TaskMessages.DownloadCommand(TaskMessages.DownloadCommand.FINISHED_ITEMS_CLEARED))
    }

    fun getFileFromDownloading(docid: String): DownloadTaskData? {
        return taskDbHelper.getTask(docid)
    }

    fun updateWaterMark(taskId: String, waterMark: String) {
        val list = getDownloading()
        for (task in list) {
            if (TextUtils.equals(task.taskId, taskId)) {
                taskDbHelper.updateWatermark(taskId, waterMark)
                val tmpObj = task.objectItem.clone()
                // Any value other than "2" targets the watermark-named cache file. For "2", the
                // plain name is used, which is the reverse of applyWaterMark below.
                if(waterMark != "2"){
                    tmpObj.docname = tmpObj.waterMarkName
                    tmpObj.display = tmpObj.docname
                }
                ObjectCache.getInstance().deleteFile(tmpObj.docid, tmpObj.doctype, tmpObj.display ,tmpObj.otag)
            }
        }
    }

    fun checkAllDownloadingByParentDocId(docId: String):ArrayList<String>{
        val dataList: ArrayList<DownloadTaskData>? = taskDbHelper.queryByParentPath(docId)
        val result = ArrayList<String>()
        // An empty list is returned when no tasks match or the query gives null.
        if (!CommonUtils.isNullOrEmpty(dataList)){
            dataList!!.forEach{
                result.add(it.taskId)
            }
        }

        return result
    }

    fun checkFileIsDownloading(item: ANObjectItem): Boolean {
        val data = taskDbHelper.getTask(item.docid)
        // A task with any status other than 5 counts as downloading, and no task means false.
        if (data!=null && data.status != 5) {
            return true
        }
        return false
    }

    fun applyWaterMark(taskId: String, waterMark: String){
        val list: List<DownloadTaskData> = getDownloading()
        for (task in list) {
            if (TextUtils.equals(task.taskId, taskId)) {
                val tmpObj = task.objectItem.clone()
                // This only removes the cache file; the task's stored watermark value is left
                // unchanged.
                if (waterMark == "2") {
                    //waterMark为"2"时按水印文件名删除缓存
                    tmpObj.docname = tmpObj.waterMarkName
                    tmpObj.display = tmpObj.docname
                }
                ObjectCache.getInstance().deleteFile(tmpObj.docid, tmpObj.doctype, tmpObj.display, tmpObj.otag)
            }
        }
    }

    private fun copyFileWithUniqueName(item:ANObjectItem,oldFile:File,inputPath:String,outputPath:String,num:Int){
        // filename is the candidate name to try, and outname is always the original name used to
        // build the next candidate. For example, with "a.txt" taken and num 1, the next call tries
        // "a(2).txt", then "a(3).txt".
        val filename:String = SdcardFileUtil.getFileName(inputPath)
        val outname:String = SdcardFileUtil.getFileName(outputPath)
        val newFilePath: String = SharedPreference.getDefaultDownloadPlace() + "/" + filename
        val newFile = File(newFilePath);
        //目标文件夹不存在则创建
        if (!newFile.getParentFile().exists()) {
            newFile.getParentFile().mkdirs()
        }
        var fi:FileInputStream? = null
        var fo:FileOutputStream? = null
        //目标文件不存在则复制
        if(newFile.exists()){
            // The split is at the first dot, so "a.tar.gz" becomes "a(2).tar.gz". A name without a
            // dot gets the suffix at its end.
            val filenameSeg = outname.indexOf('.')
            if (filenameSeg > -1) {
                val name = outname.substring(0, filenameSeg)
                val exp = outname.substring(filenameSeg, outname.length)
                copyFileWithUniqueName(item,oldFile, name + "(" + (num + 1) + ")" + exp,outname,num+1)
            } else {
                copyFileWithUniqueName(item,oldFile, outname + "(" + (num + 1) + ")",outname,num+1)
            }
        }else {
            try {
                // The place record is written under the final unique name, after all bytes are
                // copied.
                newFile.createNewFile()
                fi = FileInputStream(oldFile)
                fo = FileOutputStream(newFile)
                // Bytes are copied in 1024-byte chunks until read returns -1.
                val b = ByteArray(1024)
                var j = 0
                while (-1 != j) {
                    j = fi.read(b)
                    if (-1 == j) {
                        break
                    }
                    fo.write(b, 0, j)
                }
                fi.close()
                fo.close()
                // The recorded name is the suffixed candidate, which is what copyFile later
                // compares against.
                defaultPlaceDbHelper.insert(item,filename)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                // A partly written file is removed, and no place record is inserted.
                newFile.delete()
            } catch (e: IOException) {
                e.printStackTrace()
                newFile.delete()
            } finally {
                // The streams may already be closed after a normal copy. These calls cover the
                // paths where an exception left them open.
                try { fi?.close() } catch (e: IOException) { e.printStackTrace() }
                try { fo?.close() } catch (e: IOException) { e.printStackTrace() }
            }
        }
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile private var instance: DownloadDataManager? = null
        @JvmStatic
        fun getInstance(context: Context): DownloadDataManager {
            // This is double-checked locking on the volatile field. The synchronized block's value
            // is ignored, and the non-null instance is read back through let.
            return instance ?: synchronized(DownloadDataManager::class.java) {
                if (instance == null) {
                    instance = DownloadDataManager(context);
                }
            }.let { instance!! }
        }
    }

}
