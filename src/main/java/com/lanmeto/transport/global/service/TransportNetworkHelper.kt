/*
 * Maps the current connection and the Wi-Fi-only setting to a transfer State.
 */
package com.lanmeto.transport.global.service

import com.lanmeto.libcommon.base.BaseApplication
import com.lanmeto.libcommon.utils.NetworkUtils

/**
 * 传输任务随网络变化的状态：可传输、等待WiFi、等待网络
 */
object TransportNetworkHelper {

    enum class State {
        ON_AVAILABLE, ON_WAITING_WIFI, ON_WAITING_NETWORK
    }

    fun connectedState(): State = State.ON_AVAILABLE

    /**
     * 移动网络：仅WiFi传输时等待WiFi
     */
    fun stateForWifi(onlyWifi: Boolean): State = if (onlyWifi) State.ON_WAITING_WIFI else State.ON_AVAILABLE

    fun stateWithoutNetwork(onlyWifi: Boolean): State = if (onlyWifi) State.ON_WAITING_WIFI else State.ON_WAITING_NETWORK

    /**
     * 当前网络下的状态
     */
    fun stateOf(onlyWifi: Boolean): State {
        val context = BaseApplication.getAppContext()
        return when {
            // Wi-Fi is checked first. A non-Wi-Fi connection waits only when onlyWifi is set. With
            // no connection, onlyWifi still reports waiting for Wi-Fi rather than waiting for any
            // network. Example: mobile data with onlyWifi false gives ON_AVAILABLE.
            NetworkUtils.isWifiConnected(context) -> connectedState()
            NetworkUtils.isConnected(context) -> stateForWifi(onlyWifi)
            else -> stateWithoutNetwork(onlyWifi)
        }
    }
}
