/*
 * Process-wide singleton over two upload DAOs, one for pending upload tasks and one for finished
 * upload history. It also announces changes to finished items on the default EventBus. Reads
 * return the DAOs' lists. Each history write first changes the DAO and then posts an UploadCommand
 * carrying the kind of change and the affected item or list, so subscribers receive the post only
 * after the write call has returned.
 */
package com.lanmeto.transport.backup

import android.annotation.SuppressLint
import android.content.Context
import com.lanmeto.libcommon.bean.ANObjectItem
import com.lanmeto.modulebase.bean.transport.UploadTaskData
import com.lanmeto.modulebase.cache2.UploadFileDao
import com.lanmeto.modulebase.cache2.UploadTaskDao2
import com.lanmeto.modulebase.message.TaskMessages
import org.greenrobot.eventbus.EventBus

class UploadDBUtils private constructor(context: Context) {

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: UploadDBUtils? = null

        /**
         * Double-checked locking: once the instance is built, the volatile read skips the lock.
         * Only the first caller's context is used; later callers' contexts are ignored.
         */
        fun getInstance(context: Context) = instance ?: synchronized(UploadDBUtils::class.java) {
            instance ?: UploadDBUtils(context).also { instance = it }
        }
    }

    private val appContext = context.applicationContext
    private val uploadTaskDbHelper = UploadTaskDao2()
    private val uploadHistoryDbHelper = UploadFileDao()

    fun getUploaded(): ArrayList<ANObjectItem> {
        return uploadHistoryDbHelper.all
    }

    fun getUploading(): ArrayList<UploadTaskData> {
        return uploadTaskDbHelper.all
    }

    /**
     * A null item is ignored; otherwise FINISHED_ITEM_REMOVED is posted after the row is removed.
     */
    fun deleteUploaded(info: ANObjectItem?) {
        info?.let {
            uploadHistoryDbHelper.let { dbHelper ->
                dbHelper.deleteByDocId(it.docid)
                EventBus.getDefault().post(TaskMessages.UploadCommand(TaskMessages.UploadCommand.FINISHED_ITEM_REMOVED, it))
            }
        }
    }

    /**
     * Only docid, display and docname are written. A null item is ignored; otherwise
     * FINISHED_ITEM_UPDATED carries the item.
     */
    fun updateUploaded(item: ANObjectItem?) {
        item?.let {
            uploadHistoryDbHelper.let { dbHelper ->
                dbHelper.updateNames(it.docid, it.display, it.docname)
                EventBus.getDefault().post(TaskMessages.UploadCommand(TaskMessages.UploadCommand.FINISHED_ITEM_UPDATED, it))
            }
        }
    }

    /**
     * An empty list still posts FINISHED_ITEMS_REMOVED; only null is skipped.
     */
    fun batchDeleteUploaded(infos: List<ANObjectItem>?) {
        infos?.let {
            uploadHistoryDbHelper.deleteItems(it)
            EventBus.getDefault().post(TaskMessages.UploadCommand(TaskMessages.UploadCommand.FINISHED_ITEMS_REMOVED, it))
        }
    }

    /**
     * Clears both pending and finished uploads, then posts a single FINISHED_ITEMS_CLEARED with no
     * item.
     */
    fun clearAll() {
        uploadTaskDbHelper.deleteAll()
        uploadHistoryDbHelper.deleteAll()
        EventBus.getDefault().post(TaskMessages.UploadCommand(TaskMessages.UploadCommand.FINISHED_ITEMS_CLEARED))
    }

}
