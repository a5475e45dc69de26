/*
 * Base class for network tasks: subclasses supply the lifecycle hooks, start only runs onExecute,
 * and isNetworkAllowed checks the connection against wifiOnly.
 */
package com.lanmeto.transport.backup

import android.content.Context
import com.lanmeto.libcommon.utils.NetworkUtils

abstract class NetworkTaskBase(mContext: Context) {
    protected var context: Context
    var wifiOnly = true

    init {
        this.context = mContext
    }

    /**
     * 停止任务
     */
    abstract fun onStop()

    /**
     * 为任务做数据的准备工作
     */
    abstract fun onPrepare()
    /**
     * 暂停任务
     */
    abstract fun onPause()
    /**
     * 取消任务
     */
    abstract fun onCancel()
    /**
     *  正式执行函数
     */
    abstract fun onExecute()
    /**
     * 执行任务
     */
    open fun start() {
        onExecute()
    }

    /**
     * && binds tighter than ||, so Wi-Fi always allows the task. Mobile data allows it only when
     * wifiOnly is false; mobile data with wifiOnly true gives false.
     */
    val isNetworkAllowed:Boolean
         get() = NetworkUtils.isWifiConnected(context) ||
                (NetworkUtils.isMobileConnected(context)) && !wifiOnly
}
