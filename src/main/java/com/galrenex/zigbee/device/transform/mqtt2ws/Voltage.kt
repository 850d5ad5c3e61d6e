/*
 * Turns MQTT voltage reports into websocket fields, scaling the raw value by the caller's
 * threshold. The generic converter decides whether to push the value, based on the device
 * protocol's push type, the read-result flag and whether the device UI is active. The 7054 variant
 * wraps the generic converter and renames pushed values to voltageMax or voltageMin, with a
 * threshold-crossing check.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import android.util.Log
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.manager.device.DeviceUIActiveManager
import com.galrenex.common.protocol.functions.DevPushTypeFunction
import com.galrenex.common.protocol.manager.ThresholdCrossingManager
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.zigbee.UpdateStatus
import com.galrenex.zigbee.device.ZigbeeDeviceManager

fun transformRunVoltageMqtt2WebSocket(
    threshold: Float,
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    val message = updateStatus.message
    val voltage = message["voltage"]
    if (voltage is Number) {
        // The scaled value is truncated to an int and written as at least four lowercase hex
        // digits. For example, a voltage of 2205 with a threshold of 0.1 gives 220.5, which
        // truncates to 220 and is written as "00dc".
        val runVoltage = String.format("%04x", (voltage.toFloat() * threshold).toInt())
        websocketParams.putAll(
            mapOf(
                "runVoltage" to runVoltage,
            )
        )
    }
}

fun transformVoltageMqtt2WebSocket(
    threshold: Float,
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus,
    isReadResult: Boolean
) {
    val message = updateStatus.message
    val voltage = message["voltage"]
    if (voltage is Number) {
        // For example, a raw value of 2300 with a threshold of 0.1 gives about 230.0, and this
        // scaled float is what every branch below writes.
        val voltageFloat = voltage.toFloat() * threshold
        /////////////////////////////////////////////////////////////////////////////////增加上报策略
        var devPushType: Int? = null
        var isDeviceUIActive = false //app是否处于前台
        val zigbeeDevice = ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(updateStatus.deviceMac)
        if (zigbeeDevice != null) {
            val uiid = zigbeeDevice.uiid
            val deviceid = zigbeeDevice.deviceid

            // Only protocols that implement DevPushTypeFunction can supply a push type. For any
            // other protocol, devPushType stays null.
            when (val protocol = UIIDCommonConfig.createProtocol(uiid)) {
                is DevPushTypeFunction -> {
                    devPushType = protocol.getDevPushType(deviceid, "voltage", voltageFloat)
                }
            }
            isDeviceUIActive = DeviceUIActiveManager.isDeviceUIActive(deviceid)
        }
        // The branches are checked in order. A push type sends the voltage together with
        // devPushType. Otherwise, a read result always sends the voltage. Otherwise, the voltage
        // is sent only while the device UI is active. If the MAC matches no device, devPushType is
        // null and the UI counts as inactive, so a non-read report is stored locally under the
        // device id "".
        if (devPushType != null) {
            websocketParams.putAll(
                mapOf(
                    "devPushType" to devPushType,
                    "voltage" to voltageFloat,
                )
            )
        } else {
            if (isReadResult) {
                websocketParams.putAll(
                    mapOf(
                        "voltage" to voltageFloat,
                    )
                )
            } else {
                if (isDeviceUIActive) {
                    websocketParams.putAll(
                        mapOf(
                            "voltage" to voltageFloat,
                        )
                    )
                } else {
                    // If the value is not sent, it is still recorded in DeviceStatusManager so the
                    // local status stays current.
                    Log.i("transformVoltageMqtt2WebSocket", "电压改变，但不上报云端")
                    DeviceStatusManager.updateStatusProperty(zigbeeDevice?.deviceid ?: "", "voltage", voltageFloat)
                }
            }
        }
    }
}

/**
 * Runs the generic converter first. Push type 1 then turns voltage into voltageMax, and push type
 * 2 turns it into voltageMin. devPushType is kept only when ThresholdCrossingManager reports a
 * crossing for that key. For any other push type, voltage is removed and devPushType is left as it
 * is.
 */
fun transform7054VoltageMqtt2WebSocket(
    threshold: Float,
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus,
    isReadResult: Boolean
) {
    transformVoltageMqtt2WebSocket(
        threshold,
        websocketParams,
        updateStatus,
        isReadResult
    )
    // devPushType exists only when the generic step found one. Without it, the plain voltage field
    // is left unchanged.
    if (websocketParams.contains("devPushType")) {
        val voltage = websocketParams["voltage"] //上面的方法 转成浮点型的数据
        if (voltage is Number) {//将电压替换
            websocketParams.remove("voltage")
            val devPushType = websocketParams["devPushType"]
            val zigbeeDevice = ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(updateStatus.deviceMac)
            val deviceId = zigbeeDevice?.deviceid
            if (devPushType == 1){
                // The key is "<deviceId>-voltageMax". If no device matches the MAC, the string
                // template produces "null-voltageMax".
                val isCross = ThresholdCrossingManager.isCrossing("${deviceId}-voltageMax",true)
                Log.d("transform7054VoltageMqtt2WebSocket",
                    "阈值触发消息推送  $devPushType voltageMax isCrossing："+isCross)
                if (isCross){
                    websocketParams.put("devPushType",1)
                }else{
                    websocketParams.remove("devPushType")
                }
                // voltageMax is written whether or not a crossing was reported. Only the push flag
                // depends on the crossing.
                websocketParams.putAll(mapOf("voltageMax" to voltage))
            }else if (devPushType == 2){
                websocketParams.putAll(mapOf("voltageMin" to voltage))

                val isCross = ThresholdCrossingManager.isCrossing("${deviceId}-voltageMin",true)
                Log.d("transform7054VoltageMqtt2WebSocket",
                    "阈值触发消息推送 $devPushType voltageMin isCrossing："+isCross)
                if (isCross){
                    websocketParams.put("devPushType",2)
                }else{
                    websocketParams.remove("devPushType")
                }
            }
        }
    }
}
