/*
 * Writes a brightness value from an MQTT update to the cct or rgb WebSocket field, chosen by the
 * device's stored colorMode.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.zigbee.UpdateStatus
import com.galrenex.zigbee.device.ZigbeeDeviceManager

/**
 * 現在のcolorModeに応じて明るさを振り分ける
 */
fun transformBrightnessMqttMsg2WebSocket(
    webSocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    // Both !! calls throw NullPointerException if the device MAC is unknown or the message has no
    // brightness.
    val zigbeeDevice = ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(updateStatus.deviceMac)!!
    val lightMode = DeviceStatusManager.getStatusProperty(zigbeeDevice.deviceid, "colorMode")
    val brightness = updateStatus.message["brightness"]!!
    if (lightMode == "cct") {
        webSocketParams["cctBrightness"] = brightness
    } else if(lightMode == "rgb") {
        webSocketParams["rgbBrightness"] = brightness
    } else {
        webSocketParams["cctBrightness"] = brightness
        webSocketParams["rgbBrightness"] = brightness
    }
}
