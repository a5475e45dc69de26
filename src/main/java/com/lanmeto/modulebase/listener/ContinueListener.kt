/*
 * Callbacks a download operation reports to: start, error and completion.
 */
package com.lanmeto.modulebase.listener

/**
 * 下载操作的回调
 */
interface ContinueListener {
    fun onStart()

    fun onError()

    fun onComplete()
}
