package com.lanmeto.modulebase.download

import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter
import com.lanmeto.libcommon.bean.ANObjectItem
import com.lanmeto.libcommon.utils.SharedPreference
import com.lanmeto.libcommon.utils.ToastUtils
import com.lanmeto.modulebase.R
import com.lanmeto.modulebase.constant.ExtraConstant
import com.lanmeto.modulebase.listener.StatusListener

/**
 * 内链：打开内链页面，链接由文档路径换成内链前缀
 */
object DeleteHelper {

    @JvmStatic
    fun innerLink(context: Context, item: ANObjectItem, statusListener: StatusListener?) {
        statusListener?.onStart()
        ARouter.getInstance().build("/inner/InnerLinkActivity")
            .withString(ExtraConstant.InnerLinkActivity.innerLinkKey, item.path?.replaceFirst("gns://", SharedPreference.getInternalLinkPrefix()))
            .withSerializable(ExtraConstant.InnerLinkActivity.chooseShareKey, item)
            .navigation(context)
    }

    /**
     * 服务器不支持该操作（400003）
     */
    @JvmStatic
    fun handleUnsupported(context: Context, item: ANObjectItem) {
        ToastUtils.showMessage(R.string.operation_service_no_support)
    }
}
