/*
 * Logs every connection state and, on Connected, reports this device's ID to the service as an
 * Update carrying app, system, firmware and zigbee version strings. Disconnected and other states
 * only reach the log.
 */
package com.galrenex.websocket

import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.websocket.model.ConnectionState

// 1. 收集者类
 internal class ConnectStatusCollector(private val service: WebSocketService) {
    /**
     * Sends a device Update report each time the state is Connected, so every reconnect reports
     * versions again.
     */
    suspend fun emit(state: ConnectionState) {
        // The log runs before the branch, so states that trigger no work still show up.
        Logger.d(WebSocketService.TAG, "WebSocket连接状态变化: $state")
        when (state) {
            is ConnectionState.Connected -> {
                // 连接成功后的处理
                service.reportDeviceMessage(
                    StaticDataManager.getDeviceID(),
                    IWebSocketService.ReportType.Update, mapOf(
                    "appVersion" to StaticDataManager.getAppVersionName(),
                    "sysVersion" to StaticDataManager.getRomVersion(),
                    "fwVersion" to StaticDataManager.getAppVersionName(),
                    "zigbeeVersion" to "1.0.0"
                ))
            }
            is ConnectionState.Disconnected -> {
                // 断开连接的处理
            }
            else -> { /* 其他状态处理 */ }
        }
    }
}
