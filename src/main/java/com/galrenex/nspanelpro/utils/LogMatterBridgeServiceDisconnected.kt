/*
 * Writes an info-level log line recording that MatterBridgeService disconnected.
 */
package com.galrenex.nspanelpro.utils

import com.galrenex.common.log.Logger

/**
 * MatterBridgeService 断开连接时记录日志
 */
suspend fun logMatterBridgeServiceDisconnected() {
    Logger.i(TAG, "MatterBridgeService 服务断开连接")
}
