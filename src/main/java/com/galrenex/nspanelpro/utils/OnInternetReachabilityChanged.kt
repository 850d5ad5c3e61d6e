/*
 * Runs an internet reachability check tagged with a Wi-Fi source only when the connection flag is
 * true; false does nothing.
 */
package com.galrenex.nspanelpro.utils

import com.galrenex.common.manager.network.InternetConnectivityChecker

/**
 * 连接状态变化时，若已连接则检测外网可达性
 */
suspend fun onInternetReachabilityChanged(isConnected: Boolean) {
    if (isConnected) {
        InternetConnectivityChecker.checkInternetReachability(source = "Wi-Fi 连接")
    }
}
