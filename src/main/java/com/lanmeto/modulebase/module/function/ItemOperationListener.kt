package com.lanmeto.modulebase.module.function

import com.lanmeto.libcommon.bean.ANObjectItem
import com.lanmeto.modulebase.listener.ContinueListener

/**
 * Item actions come in single-item and list forms. Implementers must handle both.
 */
interface ItemOperationListener {
    fun favoriteItems(itemList: ArrayList<ANObjectItem>) //收藏

    fun copyItem(item: ANObjectItem)

    fun copyItems(itemList: ArrayList<ANObjectItem>)  //复制

    fun showDetails(selectItem: ANObjectItem) //详情

    fun renameItem(item: ANObjectItem)  //重命名

    fun downloadItem(selectItem: ANObjectItem)  //下载

    fun openItem(selectItem: ANObjectItem)

    fun deleteItem(item: ANObjectItem)

    /**
     * java.util.ArrayList is the same type that Kotlin's ArrayList aliases.
     */
    fun deleteItems(selectedList: java.util.ArrayList<ANObjectItem>)

    fun shareItem(item: ANObjectItem)

    fun shareItems(itemList: ArrayList<ANObjectItem>)  //分享

    fun moveItem(item: ANObjectItem) //移动

    fun moveItems(itemList: ArrayList<ANObjectItem>)

    /**
     * This overload adds a nullable ContinueListener.
     */
    fun download(selectedList: java.util.ArrayList<ANObjectItem>, listener: ContinueListener?)
}
