/*
 * Converts an MQTT power report into websocket parameters, scaling the raw reading and deciding
 * whether it is sent or only stored locally. The 7054 config variant runs the same power path with
 * crossing enabled, then adds maintenance times taken from the message's maintenance status. Both
 * functions only add keys to the caller's map.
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

private const val TAG = "transformElectricPowerMqtt2WebSocket"

/**
 * 瞬时功率转换，加入瞬时功率变频
 * 是否加入阈值触发保存
 * @param webSocketParams 转换数据
 * @param updateStatus mqtt 推送数据
 * @param isReadResult 是否为读取指令
 */
fun transformElectricPowerMqtt2WebSocket(
    threshold: Float,
    webSocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus,
    isReadResult: Boolean,
    useCrossing: Boolean = false,
) {
    val mqttParams = updateStatus.message
    val electricPower = mqttParams["electric-power"] as? Number
    var devPushType: Int? = null
    // A report whose reason is "threshold-reached" is always forwarded with power, ahead of every
    // other rule below.
    val thresholdReached = (mqttParams["reason"] as? String) == "threshold-reached"
    // Nothing happens when "electric-power" is absent or not a Number, so the map is left
    // unchanged.
    electricPower?.toFloat()?.let {
        // The raw reading is multiplied by threshold, e.g. 1234 with threshold 0.1 gives 123.4.
        val powerValue = it * threshold

        var isUIActive = false
        val zigbeeDevice = ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(updateStatus.deviceMac)
        zigbeeDevice?.let { device ->
            val uiid = device.uiid
            val deviceId = device.deviceid
            val function = UIIDCommonConfig.createProtocol(uiid)
            if (function is DevPushTypeFunction) {
                // Only protocols implementing DevPushTypeFunction can yield a devPushType; for
                // others, or an unknown device, it stays null.
                devPushType = function.getDevPushType(deviceId, "power", powerValue)

                if (useCrossing) {
                    /**阈值触发*/
                    val key = deviceId + "-" + "power"
                    // With crossing enabled, devPushType is kept only when isCrossing returns true
                    // for the "<deviceId>-power" key, given whether a push type was found.
                    val isCrossing = ThresholdCrossingManager.isCrossing(key, devPushType != null)
                    Log.d(
                        TAG,
                        "阈值触发消息推送 当前electricPower ${devPushType} power isCrossing：$isCrossing"
                    )
                    devPushType = if (isCrossing) {
                        devPushType
                    } else {
                        null
                    }
                }
            }
            isUIActive = DeviceUIActiveManager.isDeviceUIActive(deviceId)
        }

        if (thresholdReached) {
            val paramsMap = mapOf<String, Any>("power" to powerValue)
            webSocketParams.putAll(paramsMap)
        } else if (devPushType != null) {
            val typeParamsMap = mapOf<String, Any>("devPushType" to devPushType!!, "power" to powerValue)
            webSocketParams.putAll(typeParamsMap)
        }
        else {
            // Without the threshold reason or a push type, power is still sent for read responses
            // or when the device UI is active.
            if (isReadResult) {
                val readParamsMap = mapOf<String, Any>("power" to powerValue)
                webSocketParams.putAll(readParamsMap)
            } else if (isUIActive) {
                val activeParamsMap = mapOf<String, Any>("power" to powerValue)
                webSocketParams.putAll(activeParamsMap)
            } else {
                // Otherwise power is only recorded in DeviceStatusManager and webSocketParams is
                // not touched.
                Log.i(TAG, "功率改变，但不上报云端")
                DeviceStatusManager.updateStatusProperty(zigbeeDevice?.deviceid?:"", "power", powerValue)
            }
        }
    }
}


/**
 * 7054瞬时功率转换，加入瞬时功率变频，产品配置数据
 * @param webSocketParams 转换数据
 * @param updateStatus mqtt 推送数据
 * @param isReadResult 是否为读取指令响应
 */
fun transform7054ElectricPowerConfigMqtt2WebSocket(
    threshold: Float,
    webSocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus,
    isReadResult: Boolean,
) {
    val mqttParams = updateStatus.message

    // 使用公共的 transformElectricPowerMqtt2WebSocket 逻辑处理功率
    transformElectricPowerMqtt2WebSocket(threshold, webSocketParams, updateStatus, isReadResult, true)

    // 解析维护提醒状态
    val maintenanceStatus = mqttParams["maintenanceReminderStatus"] as? Map<String, Any?>

    maintenanceStatus?.let {
        val mTInfo = mutableMapOf<String, Any>()
        (it["accumulatedTime"] as? Number)?.let { accumulatedTime ->
            mTInfo["accumulateTime"] = accumulatedTime.toLong() / 60
        }
        (it["remainingTime"] as? Number)?.let { remainingTime ->
            mTInfo["remainTime"] = remainingTime.toLong() / 60
        }
        // If neither time is a Number, maintenanceTimeInfo is left out entirely.
        if (mTInfo.isNotEmpty()) {
            webSocketParams["maintenanceTimeInfo"] = mTInfo
        }
    }
}
