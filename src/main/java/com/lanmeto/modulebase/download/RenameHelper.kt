package com.lanmeto.modulebase.download

import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter
import com.lanmeto.libcommon.bean.ANObjectItem
import com.lanmeto.modulebase.constant.ExtraConstant
import com.lanmeto.modulebase.listener.StatusListener

/**
 * 外链：打开分享页面
 */
object RenameHelper {

    @JvmStatic
    fun outLink(context: Context, item: ANObjectItem, statusListener: StatusListener?) {
        statusListener?.onStart()
        ARouter.getInstance().build("/share/ShareActivity")
            .withSerializable(ExtraConstant.ShareActivity.fileKey, item)
            .navigation(context)
    }
}
