/*
 * Converts notification thresholds into a nested notification_threshold payload. Each value is
 * rounded to one decimal, and the cost fields are first scaled by 100.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.zigbee.device.MqttControlMessage
import kotlin.math.roundToInt

/**
 * P_T151_推送通知(低离小于上限离)
 */
internal fun transformDeviceNotificationWebSocket2Mqtt(
    deviceMac: String,
    websocketParams: Map<String, Any?>
): MqttControlMessage {
    // Without a threshold map, it returns an empty payload on the update/system topic instead of
    // the notification topic.
    val threshold =
        websocketParams["threshold"] as? Map<*, *> ?: return MqttControlMessage("zigbee/device/$deviceMac/update/system", emptyMap())
    val map = mutableMapOf<String, Any>()

    // 按比例缩放后保留一位小数
    fun Map<*, *>.putScaled(key: String, scale: Float = 1.0f) {
        (this[key] as? Number)?.let {
            // Multiplying by 10 before rounding keeps one decimal. For example, costDay 0.1234
            // scales to 12.34, times 10 gives 123.4, which rounds to 123, giving 12.3.
            val scaledValue = it.toFloat() * scale * 10
            val rounded = scaledValue.roundToInt() / 10.0f
            map[key] = rounded
        }
    }

    threshold.putScaled("dayKwh")
    threshold.putScaled("monthKwh")
    threshold.putScaled("reverseDayKwh")
    threshold.putScaled("reverseMonthKwh")
    threshold.putScaled("costDay", 100f)
    threshold.putScaled("costMonth", 100f)

    return MqttControlMessage(
        "zigbee/device/$deviceMac/configure/device-notification",
        mapOf("notification_threshold" to map)
    )
}
