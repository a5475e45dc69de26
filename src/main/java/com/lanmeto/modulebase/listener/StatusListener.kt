/*
 * Receives an operation's loading start and end, and its success with a FileComponentEvent.
 */
package com.lanmeto.modulebase.listener

import com.lanmeto.modulebase.constant.FileComponentEvent

interface StatusListener {
    fun onLoadingEnd()
    fun onSucceed(event: FileComponentEvent)
    fun onLoadingStart()
}
