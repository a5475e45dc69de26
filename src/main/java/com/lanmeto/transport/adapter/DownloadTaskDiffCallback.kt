/*
 * Tells DiffUtil how two snapshots of download tasks differ: rows match by taskId, and a matched
 * row counts as changed when its status, progress or sizeprogress differs, so only those rows get
 * rebound.
 */
package com.lanmeto.transport.adapter

import android.support.v7.util.DiffUtil
import com.lanmeto.modulebase.bean.transport.DownloadTaskData

class DownloadTaskDiffCallback(private val oldList: List<DownloadTaskData>, private val newList: List<DownloadTaskData>) : DiffUtil.Callback() {
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean = oldList[oldItemPosition].taskId == newList[newItemPosition].taskId
    override fun getOldListSize(): Int = oldList.size
    override fun getNewListSize(): Int = newList.size
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]
        // A change in any other field reports the row as unchanged, so it is not redrawn.
        return when {
            oldItem.status != newItem.status -> false
            oldItem.progress != newItem.progress -> false
            oldItem.sizeprogress != newItem.sizeprogress -> false
            else -> true
        }
    }
}
