/*
 * Diffs two lists of object items for DiffUtil: rows match by docid and count as changed only when
 * display differs, so a renamed item is rebound in place rather than removed and reinserted.
 */
package com.lanmeto.transport.adapter

import android.support.v7.util.DiffUtil
import com.lanmeto.libcommon.bean.ANObjectItem

class ObjectItemDiffCallback(private val oldList: List<ANObjectItem>, private val newList: List<ANObjectItem>) : DiffUtil.Callback() {
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean = oldList[oldItemPosition].docid == newList[newItemPosition].docid
    override fun getOldListSize(): Int = oldList.size
    override fun getNewListSize(): Int = newList.size
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean = oldList[oldItemPosition].display == newList[newItemPosition].display
}
