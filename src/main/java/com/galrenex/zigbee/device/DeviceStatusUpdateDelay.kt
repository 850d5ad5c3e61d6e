package com.galrenex.zigbee.device

import com.galrenex.common.eventbus.ZigbeeWsEventBus
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.SubDevice

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/** 延迟后向 WebSocket 上报状态并总线通知。 */
internal class DeviceStatusUpdateDelay(
    private val delayMs: Long,
    private val subDevice: SubDevice,
    private val groupParams: Map<String, Any>,
    private val deviceMac: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // delay suspends without blocking; if the scope is cancelled during the wait, neither the
        // report nor the event below is sent.
        delay(delayMs)
        val webSocketService = ServiceManager.webSocketService
        // When the socket is missing or disconnected the report is skipped, but the bus event
        // below is still published.
        if (webSocketService != null && webSocketService.isConnected()) {
            // The property is read a second time, so the safe call skips the report if it turned
            // null after the check.
            ServiceManager.webSocketService?.reportDeviceMessage(
                subDevice.deviceid,
                IWebSocketService.ReportType.Update,
                groupParams
            )
        }
        ZigbeeWsEventBus.publish(ZigbeeWsEventBus.ZigbeeEvent.DeviceStatusUpdated(deviceMac))
    }
}
