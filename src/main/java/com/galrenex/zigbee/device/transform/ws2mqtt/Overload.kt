/*
 * Converts breaker threshold settings from WebSocket params into MQTT messages on the
 * configure/threshold-breaker topic. The first converter reads the first map of the "overload"
 * list and maps each key through ThresholdBreakerConfig. The overload_00 converter reads four
 * fixed threshold keys, adds breaker-action and recovery flags, and clears the device's
 * threshold-crossing records. Both share the private helpers and the log tag, and both catch
 * parsing exceptions: the first returns null and the second returns a message with empty params.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import android.util.Log
import com.galrenex.common.protocol.manager.ThresholdCrossingManager
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.zigbee.device.MqttControlMessage
import com.galrenex.zigbee.device.transform.settings2ws.ThresholdBreakerConfig

/**
 * Shared by both converters, so their log lines carry the same tag.
 */
private const val TAG = "transformOverloadWebSocket2Mqtt"

/**
 * overload (断路器综合配置) 的 WebSocket 到 MQTT 消息转换
 */
fun transformOverloadWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any>
): MqttControlMessage? {
    try {
        val supportedList = mutableListOf<Map<String, Any?>>()
        // A missing or non-list "overload" throws here, and the outer catch turns that into a null
        // result.
        val overloadList = websocketParams["overload"] as List<*>
        // Only the first element is read; any further elements of the list are ignored.
        val overload = overloadList[0] as Map<*, *>
        overload.forEach { (wsKey, item) ->
            try {
                // Keys with no matching config are skipped silently and add nothing to
                // supportedList.
                val config = ThresholdBreakerConfig.fromWsKey(wsKey)
                if (config != null) {
                    val map = item as Map<*, *>
                    val value = map["val"] as Number
                    // A missing or non-numeric "val" or "en" throws, so only this entry is logged
                    // and dropped while the others are still converted.
                    val enableValue = (map["en"] as Number).toInt()

                    val enable = enableValue == 1
                    // A disabled threshold is sent as -1: {val: 30, en: 1} sends 30, while {val:
                    // 30, en: 0} sends -1.
                    val finalValue = if (enable) value else -1

                    supportedList.add(
                        mapOf(
                            "name" to config.mqttKey,
                            "value" to mapOf("value" to finalValue)
                        )
                    )
                }
            } catch (e: Exception) {
                Log.e(TAG, "解析失败：$wsKey | reason=${e.message}")
            }
        }

        return MqttControlMessage(
            topic = "zigbee/device/${deviceMac}/configure/threshold-breaker",
            params = mapOf("supported" to supportedList)
        )
    } catch (e: Exception) {
        // An empty but well-formed overload map reaches here without error and returns a message
        // with an empty supported list instead of null.
        Log.e(TAG, "解析异常：reason=${e.message}")
        return null
    }
}

/**
 * overload_00 (断路器配置) 的 WebSocket 到 MQTT 消息转换
 */
fun transformOverload00WebSocket2Mqtt(
    subDevice: SubDevice,
    websocketParams: Map<String, Any>
): MqttControlMessage {
    val devId = subDevice.mac

    try {
        // A missing or non-map overload_00 returns a message with empty params, and the crossing
        // records are not cleared.
        val raw = websocketParams["overload_00"] as? Map<*, *>
            ?: return MqttControlMessage(
                topic = "zigbee/device/${devId}/configure/threshold-breaker",
                params = emptyMap()
            )

        val maxAP = raw["maxAP"] as? Map<*, *>
        val minV = raw["minV"] as? Map<*, *>
        val maxV = raw["maxV"] as? Map<*, *>
        val maxC = raw["maxC"] as? Map<*, *>

        // A missing or non-Boolean flag counts as false, so the breaker action becomes
        // protectedOff and autoRecovery false.
        val voltageRecovery = raw["voltageRecovery"] as? Boolean ?: false
        val protectedSet = raw["protectedSet"] as? Boolean ?: false

        val supportedList = mutableListOf<Map<String, Any?>>()

        // Entries are added in a fixed order: current, power, upper voltage, lower voltage. Each
        // one appears only when its key holds a map.
        if (maxC != null) {
            supportedList.add(
                mapOf(
                    "name" to "upperElectricCurrent",
                    "value" to mapOf(
                        "enable" to getEnable(maxC, true),
                        "value" to getValue(maxC).toInt()
                    )
                )
            )
        }

        // Like current, power is always sent as "always_on", whatever its "en" holds; only the
        // voltage limits follow their "en" field.
        if (maxAP != null) {
            supportedList.add(
                mapOf(
                    "name" to "upperPower",
                    "value" to mapOf(
                        "enable" to getEnable(maxAP, true),
                        "value" to getValue(maxAP).toInt()
                    )
                )
            )
        }

        // Values are truncated to Int, so a val of 250.9 is sent as 250, and a missing val is sent
        // as 0.
        if (maxV != null) {
            supportedList.add(
                mapOf(
                    "name" to "upperVoltage",
                    "value" to mapOf(
                        "enable" to getEnable(maxV),
                        "value" to getValue(maxV).toInt()
                    )
                )
            )
        }

        if (minV != null) {
            supportedList.add(
                mapOf(
                    "name" to "lowerVoltage",
                    "value" to mapOf(
                        "enable" to getEnable(minV),
                        "value" to getValue(minV).toInt()
                    )
                )
            )
        }

        // pushNotification is always false for this conversion.
        val params = mutableMapOf<String, Any?>(
            "supported" to supportedList,
            "breakerAction" to if (protectedSet) "protectedOn" else "protectedOff",
            "autoRecovery" to voltageRecovery,
            "pushNotification" to false
        )

        val deviceid = subDevice.deviceid
        // Clears the crossing records stored under the device id with each of the four suffixes;
        // this happens only after parsing succeeds, never on the early or error returns.
        ThresholdCrossingManager.clearByKey("$deviceid-current")
        ThresholdCrossingManager.clearByKey("$deviceid-voltageMax")
        ThresholdCrossingManager.clearByKey("$deviceid-voltageMin")
        ThresholdCrossingManager.clearByKey("$deviceid-power")

        return MqttControlMessage(
            topic = "zigbee/device/${devId}/configure/threshold-breaker",
            params = params
        )
    } catch (e: Exception) {
        Log.e(TAG, "解析异常：reason=${e.message}")
        // An exception anywhere above still yields a sendable message on the same topic with empty
        // params, unlike the null returned by the list-based converter.
        return MqttControlMessage(
            topic = "zigbee/device/${devId}/configure/threshold-breaker",
            params = mapOf()
        )
    }
}

/**
 * Returns "always_on" when keepAlive is set, ignoring the item. Otherwise it returns "on" only
 * when "en" is a number whose Int value is 1, and "off" for a missing map, a missing or
 * non-numeric "en", or any other number.
 */
private fun getEnable(item: Map<*, *>?, keepAlive: Boolean = false): String {
    if (keepAlive) return "always_on"
    return if ((item?.get("en") as? Number)?.toInt() == 1) "on" else "off"
}

/**
 * A null map or a missing or non-numeric "val" gives 0.0.
 */
private fun getValue(item: Map<*, *>?): Double =
    (item?.get("val") as? Number)?.toDouble() ?: 0.0
