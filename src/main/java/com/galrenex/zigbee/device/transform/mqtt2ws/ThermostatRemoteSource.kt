/*
 * Forwards a remote temperature-source bind status to the linkage adapter and copies it into the
 * WebSocket parameters as temSouce. A missing or non-numeric status does nothing.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.common.manager.binding_relation.adapter.ThermostatRemoteSourceLinkageAdapter
import com.galrenex.zigbee.UpdateStatus
import com.galrenex.zigbee.device.ZigbeeDeviceManager

/**
 * 远端调温器外部温度源
 */
public fun transformThermostatRemoteSourceMqtt2WebSocket(
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    val bindStatus = updateStatus.message["bindStatus"] as? Number
    bindStatus?.toInt()?.let {
        val deviceMac = updateStatus.deviceMac
        val deviceId = ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(deviceMac)?.deviceid
        // deviceId is null when no device matches the MAC, and it is passed to the adapter as it
        // is.
        ThermostatRemoteSourceLinkageAdapter.handleStatusChange(deviceId, it)
        websocketParams.putAll(mapOf("temSouce" to it))
    }

}
