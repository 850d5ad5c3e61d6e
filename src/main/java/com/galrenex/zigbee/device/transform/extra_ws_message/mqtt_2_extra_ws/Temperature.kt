/*
 * Turns the temperature field of an MQTT update into an extra WebSocket params map. It returns
 * null if the field is missing or not a Number, or if no device matches the MAC (that case is
 * logged). It also returns null unless the uiid's protocol implements both the frequent-mode and
 * sensor-temperature functions and reports frequent mode for this device.
 */
package com.galrenex.zigbee.device.transform.extra_ws_message.mqtt_2_extra_ws

import com.galrenex.common.log.Logger
import com.galrenex.common.protocol.functions.FrequentModeFunction
import com.galrenex.common.protocol.functions.SensorTemperatureFunction
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.zigbee.UpdateStatus
import com.galrenex.zigbee.device.ZigbeeDeviceManager

/**
 * 实时更新时，将mqtt的温度消息转换为额外的websocket消息（仅频繁上报模式下）
 */
fun transformRealTimeTemperatureMqtt2ExtraWebSocket(updateStatus: UpdateStatus): Map<String, Any>? {
    (updateStatus.message["temperature"] as? Number)?.let {
        val temperature = it.toFloat()
        val deviceMac = updateStatus.deviceMac
        val subDevice = ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(updateStatus.deviceMac)
        if (subDevice == null) {
            Logger.e("transformRealTimeTemperatureMqtt2WebSocket", "找不到 subDevice $deviceMac")
            return null
        }
        val uiid = subDevice.uiid
        val protocol = UIIDCommonConfig.createProtocol(uiid)
        if (protocol is FrequentModeFunction &&
            protocol.isFrequentMode(subDevice.deviceid) &&
            protocol is SensorTemperatureFunction) {
            // The humidity argument is null here, and the temperature reading fills the first
            // value slot.
            return protocol.getFrequentModeHumitureParams(subDevice.deviceid, temperature, null, updateStatus.config.sequence)
        }
    }
    return null
}
