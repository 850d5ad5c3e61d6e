/*
 * On calibration timeout, stores the device's timeout report params as status properties, then
 * reports them over the WebSocket as an update.
 */
package com.galrenex.websocket.handler

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.CalibrationFunction
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager

internal suspend fun handleCalibrationTimeout(
    calibFunc: CalibrationFunction,
    device: DeviceEntity,
) {
    // 创建状态更新参数并通过DeviceStatusManager自动更新
    val params = calibFunc.getCalibrationTimeoutReportParams(device.deviceId)
    // Null params mean nothing to report, so status and WebSocket stay untouched.
    if (params != null) {
        // The later report is skipped if no WebSocket service exists; this stored status still
        // applies.
        DeviceStatusManager.updateStatusProperties(
            deviceId = device.deviceId,
            properties = params
        )
        
        // 上报状态更新
        ServiceManager.webSocketService?.reportDeviceMessage(
            device.deviceId,
            IWebSocketService.ReportType.Update,
            params
        )
    }
}
