/*
 * Looks up one device by MAC and, if it is found, sends the full object from buildDeviceObject
 * under the device-status action.
 */
package com.galrenex.localweb.web.modules.zigbee.notifier

import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.IZigbeeService
import com.galrenex.localweb.web.WsSessionManager
import com.galrenex.localweb.web.modules.zigbee.ZigbeeActions
import com.galrenex.localweb.web.modules.zigbee.protocol.buildDeviceObject

/**
 * Push a single device object when its state changes.
 */
suspend fun deviceStatusNotify(
    deviceMac: String,
    zigbeeService: IZigbeeService?,
) {
    val device = zigbeeService?.getZigbeeDeviceByDeviceMac(deviceMac)
    // A null service and an unknown MAC both end here with a warning, and nothing is sent.
    if (device == null) {
        Logger.w("ZigbeeModule", "device not found: $deviceMac")
        return
    }
    val deviceObj = buildDeviceObject(device, zigbeeService)
    WsSessionManager.notify(ZigbeeActions.DEVICE_STATUS_NOTIFY, deviceObj.toJson(), true)
}
