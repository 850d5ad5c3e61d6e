package com.galrenex.nspanelpro.manager

import android.content.Context
import com.galrenex.common.log.Logger

/**
 * Started by AppLauncher once the security manager is up; the device online monitoring itself runs
 * in DeviceMonitorManager.
 */
object DeviceOnlineStateListenerManager {
    private const val TAG = "DeviceOnlineStateListenerManager"

    /**
     * Calling it again only writes another log line.
     */
    fun initialize(context: Context) {
        Logger.d(TAG, "初始化设备在线状态监听管理类")
    }
}
