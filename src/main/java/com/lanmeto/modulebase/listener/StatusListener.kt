package com.lanmeto.modulebase.listener

import com.lanmeto.modulebase.constant.FileComponentEvent

/**
 * OperateManager hands one shared, possibly null, instance to every single-item operation.
 */
interface StatusListener {
    fun onStart()
    fun onSucceed(event: FileComponentEvent)
    fun onError()
}
