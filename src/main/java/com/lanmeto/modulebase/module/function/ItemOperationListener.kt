/*
 * Declares the callbacks that item actions fire for file operations. Bulk actions such as copy,
 * move, delete, label and attributes take a list. Open, rename, lock, collect, comment, link and
 * create-directory actions take one item.
 */
package com.lanmeto.modulebase.module.function

import com.lanmeto.libcommon.bean.ANObjectItem
import com.lanmeto.modulebase.listener.ContinueListener

interface ItemOperationListener {
    fun showAttributes(itemList: ArrayList<ANObjectItem>)

    fun openOutLink(item: ANObjectItem)

    fun labelItems(itemList: ArrayList<ANObjectItem>)

    fun openInnerLink(selectItem: ANObjectItem)

    fun createDir(item: ANObjectItem)

    fun renameItem(selectItem: ANObjectItem)

    fun openItem(selectItem: ANObjectItem)

    fun toggleLock(item: ANObjectItem)

    fun copyItems(selectedList: java.util.ArrayList<ANObjectItem>)

    fun toggleCollect(item: ANObjectItem)

    fun moveItems(itemList: ArrayList<ANObjectItem>)

    fun commentItem(item: ANObjectItem)

    fun deleteItems(itemList: ArrayList<ANObjectItem>)

    fun download(selectedList: java.util.ArrayList<ANObjectItem>, listener: ContinueListener?)
}
