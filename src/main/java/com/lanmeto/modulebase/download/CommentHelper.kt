/*
 * Opens the comment screen for a document through ARouter, passing its docid and docname as string
 * extras. The listener's loading state is ended first, and a null listener is skipped.
 */
package com.lanmeto.modulebase.download

import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter
import com.lanmeto.libcommon.bean.ANObjectItem
import com.lanmeto.modulebase.constant.ExtraConstant
import com.lanmeto.modulebase.listener.StatusListener

/**
 * 评论：打开评论页面
 */
object CommentHelper {

    @JvmStatic
    fun comment(context: Context, item: ANObjectItem, statusListener: StatusListener?) {
        statusListener?.onLoadingEnd()
        ARouter.getInstance().build("/comment/CommentActivity")
            .withString(ExtraConstant.CommentActivity.commentDocidKey, item.docid)
            .withString(ExtraConstant.CommentActivity.commentFilenameKey, item.docname)
            .navigation(context)
    }
}
