/*
 * Turns the humidity field of an MQTT update into an extra WebSocket params map. It returns null
 * if the field is missing or not a Number, or if no device matches the MAC (that case is logged).
 * It also returns null unless the uiid's protocol implements both the frequent-mode and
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
 * 实时更新时，将mqtt的湿度消息转换为额外的websocket消息（仅频繁上报模式下）
 */
fun transformRealTimeHumidityMqtt2ExtraWebSocket(updateStatus: UpdateStatus): Map<String, Any>? {
    (updateStatus.message["humidity"] as? Number)?.let {
        val deviceMac = updateStatus.deviceMac
        val subDevice = ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(updateStatus.deviceMac)
        if (subDevice == null) {
            Logger.e("transformRealTimeHumidityMqtt2ExtraWebSocket", "找不到 subDevice $deviceMac")
            return null
        }
        val uiid = subDevice.uiid
        val protocol = UIIDCommonConfig.createProtocol(uiid)
        if (protocol is FrequentModeFunction &&
            protocol.isFrequentMode(subDevice.deviceid) &&
            protocol is SensorTemperatureFunction) {
            // Temperature is passed as null. The humidity reading goes in as a Float, along with
            // the update's sequence.
            return protocol.getFrequentModeHumitureParams(subDevice.deviceid, null, it.toFloat(), updateStatus.config.sequence)
        }
    }

    return null
}
