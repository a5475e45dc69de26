/*
 * Implements ItemOperationListener by forwarding each item action to a matching component, helper
 * or manager, passing along the context and the shared statusListener. Before most dispatches it
 * records the operation's kind in operateType: COPY, MOVE or DELETE for those actions, LOADING for
 * the rest. Copy and move go through CopyCutLauncher without a status listener. Download reports
 * through the caller's ContinueListener and leaves operateType untouched.
 */
package com.lanmeto.modulebase.module.function

import android.content.Context
import com.lanmeto.libcommon.bean.ANObjectItem
import com.lanmeto.modulebase.download.AttributeComponent
import com.lanmeto.modulebase.download.BatchAttributeHelper
import com.lanmeto.modulebase.download.CollectComponent
import com.lanmeto.modulebase.download.CommentHelper
import com.lanmeto.modulebase.download.CopyCutLauncher
import com.lanmeto.modulebase.download.DeleteHelper
import com.lanmeto.modulebase.download.LabelComponent
import com.lanmeto.modulebase.download.LockComponent
import com.lanmeto.modulebase.download.RenameHelper
import com.lanmeto.modulebase.listener.ContinueListener
import com.lanmeto.modulebase.listener.StatusListener

/**
 * JvmOverloads gives Java callers a context-only constructor, with statusListener set to null.
 */
class OperateManager @JvmOverloads constructor(var context: Context, var statusListener: StatusListener? = null) :
    ItemOperationListener {

    /**
     * Built eagerly; CreateDirManager inflates and configures its dialog in its constructor, so
     * the context must be able to inflate views.
     */
    private val deleteManager = DeleteManager(context)
    private val renameManager = RenameManager(context)
    private val createDirManager = CreateDirManager(context)

    /**
     * Holds the kind of the most recently dispatched operation and starts as LOADING.
     */
    var operateType = OperateType.LOADING

    override fun toggleCollect(anObjectItem: ANObjectItem) {
        operateType = OperateType.LOADING
        CollectComponent.collect(anObjectItem, statusListener)
    }

    override fun showAttributes(list: ArrayList<ANObjectItem>) {
        operateType = OperateType.LOADING
        AttributeComponent.attribute(context, list, statusListener)
    }

    override fun openOutLink(anObjectItem: ANObjectItem) {
        operateType = OperateType.LOADING
        RenameHelper.outLink(context, anObjectItem, statusListener)
    }

    override fun renameItem(anObjectItem: ANObjectItem) {
        operateType = OperateType.LOADING
        renameManager.rename(anObjectItem, statusListener)
    }

    override fun openItem(anObjectItem: ANObjectItem) {
    }

    override fun openInnerLink(anObjectItem: ANObjectItem) {
        operateType = OperateType.LOADING
        DeleteHelper.innerLink(context, anObjectItem, statusListener)
    }

    override fun commentItem(anObjectItem: ANObjectItem) {
        operateType = OperateType.LOADING
        CommentHelper.comment(context, anObjectItem, statusListener)
    }

    override fun moveItems(list: ArrayList<ANObjectItem>) {
        operateType = OperateType.MOVE
        CopyCutLauncher.cut(context, list)
    }

    override fun createDir(anObjectItem: ANObjectItem) {
        operateType = OperateType.LOADING
        createDirManager.createDir(anObjectItem, statusListener)
    }

    override fun labelItems(list: ArrayList<ANObjectItem>) {
        operateType = OperateType.LOADING
        LabelComponent.label(context, list, statusListener)
    }

    override fun deleteItems(list: ArrayList<ANObjectItem>) {
        operateType = OperateType.DELETE
        deleteManager.delete(list, statusListener)
    }

    override fun download(list: ArrayList<ANObjectItem>, continueListener: ContinueListener?) {
        BatchAttributeHelper.download(context, list, continueListener)
    }

    override fun toggleLock(anObjectItem: ANObjectItem) {
        operateType = OperateType.LOADING
        LockComponent.lock(anObjectItem, statusListener)
    }

    override fun copyItems(list: ArrayList<ANObjectItem>) {
        operateType = OperateType.COPY
        CopyCutLauncher.copy(context, list)
    }

    /**
     * COPY, MOVE and DELETE are each set by one action only; every other status-reporting action
     * sets LOADING.
     */
    enum class OperateType {
        COPY, MOVE, DELETE, LOADING
    }
}
