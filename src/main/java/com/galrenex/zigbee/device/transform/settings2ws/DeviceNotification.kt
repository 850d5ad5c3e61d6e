/*
 * Converts the notification_threshold settings object into a "threshold" map. Each of six numeric
 * fields is copied under the same key. The cost fields are first multiplied by 0.01, and every
 * value is rounded half-up to one decimal place. A value that is not a Map at any level stops the
 * conversion.
 */
package com.galrenex.zigbee.device.transform.settings2ws

import com.galrenex.common.log.Logger
import com.galrenex.zigbee.safeGetSettingsPropertyValue
import java.math.BigDecimal
import java.math.RoundingMode

private const val TAG = "deviceNotification"

/**
 * 将数值乘以 multiply 后按 HALF_UP 保留 0.1 精度。
 * 例：-14.229*0.01=-0.14229... → -0.1
 */
private fun toWsFloat(value: Number, multiply: Float): Float {
    // The Float is passed through toString so BigDecimal rounds the printed value: 12.35 gives
    // "12.35" and then 12.4.
    return BigDecimal((value.toFloat() * multiply).toString())
        .setScale(1, RoundingMode.HALF_UP)
        .toFloat()
}

/**
 * notification_threshold → threshold
 * 数值乘以 multiply 并保留 0.1 精度后输出。
 */
fun transformDeviceNotificationMqttCapability2WebSocket(
    websocketParams: MutableMap<String, Any?>, settings: Any?
) {
    if (settings !is Map<*, *>) {
        Logger.e(TAG, "settings 不是 Map")
        return
    }
    @Suppress("UNCHECKED_CAST")
    val settingsMap = settings as Map<String, Any?>
    val notificationThreshold = settingsMap.safeGetSettingsPropertyValue("notification_threshold") as? Map<String, Any?>
        ?: return
    val thresholdMap = mutableMapOf<String, Any>()
    // This local helper writes into the enclosing thresholdMap and skips keys whose value is not a
    // Number.
    fun Map<String, Any?>.putScaled(key: String, multiply: Float = 1f) {
        (get(key) as? Number)?.let { thresholdMap[key] = toWsFloat(it, multiply) }
    }
    notificationThreshold.putScaled("dayKwh")
    notificationThreshold.putScaled("monthKwh")
    notificationThreshold.putScaled("reverseDayKwh")
    notificationThreshold.putScaled("reverseMonthKwh")
    // Example: costDay 1423 * 0.01 gives 14.23, which rounds to 14.2.
    notificationThreshold.putScaled("costDay", 0.01f)
    notificationThreshold.putScaled("costMonth", 0.01f)
    if (thresholdMap.isNotEmpty()) websocketParams["threshold"] = thresholdMap
}
