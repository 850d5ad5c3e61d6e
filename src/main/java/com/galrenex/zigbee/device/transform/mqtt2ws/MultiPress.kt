/*
 * Turns MQTT button press reports into websocket key, outlet and time fields. Both functions look
 * up the sub-device by MAC. They take the capability name from the last topic segment and map it
 * to a number through the device's capabilities. That number becomes a zero-based outlet. They
 * differ in how press names map to key ids and in whether the sequence is sent as trigTime or as a
 * formatted actionTime.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.common.model.SingleKeyType
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.common.utils.DateTimeUtil
import com.galrenex.zigbee.UpdateStatus
import com.galrenex.zigbee.device.ZigbeeDeviceManager
import com.galrenex.zigbee.device.convertMultiPressCapabilityName

internal fun transformMultiPressMqtt2WebSocket(
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    // Throws if the MAC is unknown to ZigbeeDeviceManager, as a missing press value does two steps
    // below.
    val subDevice: SubDevice = ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(updateStatus.deviceMac)!!
    val capability = subDevice.rawMessage.capabilities
    val capabilityName = updateStatus.topic.substringAfterLast("/")
    val number = convertMultiPressCapabilityName(capability, capabilityName)
    // A non-numeric result falls back to 1, giving outlet 0; "3" gives outlet 2.
    val outlet = (number.toIntOrNull() ?: 1) - 1
    val press = updateStatus.message["press"]!!
    websocketParams["key"] = if (press == "singlePress") SingleKeyType.CLICK.id
    else if (press == "doublePress") SingleKeyType.DOUBLE_CLICK.id
    else SingleKeyType.LONG_PRESS.id

    websocketParams["trigTime"] = updateStatus.config.sequence
    websocketParams["outlet"] = outlet
}

/**
 * transform 7039multiPress
 */
internal fun transformMultiPress7039Mqtt2WebSocket(
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    val subDevice: SubDevice = ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(updateStatus.deviceMac)!!
    val capability = subDevice.rawMessage.capabilities
    val capabilityName = updateStatus.topic.substringAfterLast("/")
    val number = convertMultiPressCapabilityName(capability, capabilityName)
    val outlet = (number.toIntOrNull() ?: 1) - 1
    val press = updateStatus.message["press"]
    // Unlike the function above, an unknown or missing press counts as a click rather than a long
    // press.
    websocketParams["key"] = if (press == "singlePress") SingleKeyType.CLICK.id
    else if (press == "doublePress") SingleKeyType.DOUBLE_CLICK.id
    else if (press == "triplePress") SingleKeyType.TRIPLE_PRESS.id
    else if (press == "longPress") SingleKeyType.LONG_PRESS.id
    else SingleKeyType.CLICK.id

    websocketParams["actionTime"] = DateTimeUtil.formatFromTimestamp((updateStatus.config.sequence).toLong())
    websocketParams["outlet"] = outlet
}
