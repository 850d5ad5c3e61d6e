/*
 * Converts breaker threshold settings from MQTT form into WebSocket parameters, in two variants.
 * The general entry point runs the supported-list conversion and then the breakerAction
 * conversion, and both write into the same websocketParams map. The 7054 entry point runs only its
 * own supported-list conversion, which reads breakerAction and autoRecovery from inside
 * supportedSetting. Each supported entry is matched through ThresholdBreakerConfig.fromMqttKey:
 * enable/value pairs collect in anyNode, while min/max ranges go straight into websocketParams. An
 * entry that fails is logged and skipped, and the others are still processed.
 */
package com.galrenex.zigbee.device.transform.settings2ws

import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.zigbee.safeGetSettingsPropertyValue

private const val TAG = "thresholdBreaker"

private fun transformThresholdBreakerSupported(
    size: Int,
    websocketParams: MutableMap<String, Any?>,
    settings: Any?,
) {
    if (settings !is Map<*, *>) {
        Logger.e(TAG, "settings 不为 Map")
        return
    }

    // MQTT: settings.supportedSetting.supported
    val supportedSetting = settings.safeGetSettingsPropertyValue("supportedSetting")
    if (supportedSetting !is Map<*, *>) {
        Logger.e(TAG, "supportedSetting 不为 Map")
        return
    }

    val supported = supportedSetting["supported"] as? List<*> ?: return

    // 用于合并所有 supportedSetting 的结果
    val anyNode = mutableMapOf<String, Any>()

    supported.forEach { item ->
        try {
            // 提取字段
            val item = item as? Map<*, *> ?: return@forEach
            // These unchecked casts throw when a field is missing or has the wrong type, and the
            // catch below moves on to the next entry. An entry without min_range or max_range
            // therefore writes nothing, not even its value.
            val name = item["name"] as String
            val data = item["value"] as Map<*, *>
            val value = data["value"] as Number? // 不是每个项都有 value，但是依然给出
            val minRange = data["min_range"] as Number
            val maxRange = data["max_range"] as Number

            val config = ThresholdBreakerConfig.fromMqttKey(name)
            // Names that fromMqttKey does not recognise are skipped without logging.
            if (config != null) {
                // en is 0 when value truncates to -1 and 1 otherwise, and val keeps the original
                // Number. For example, value 300 gives {en=1, val=300}.
                if (value != null) {
                    anyNode.putAll(
                        mapOf(
                            config.wsKey to mapOf("en" to if (value.toInt() != -1) 1 else 0, "val" to value),
                        ),
                    )
                }

                websocketParams.putAll(
                    mapOf(
                        config.wsMinKey to minRange,
                        config.wsMaxKey to maxRange,
                    ),
                )
            }
        } catch (e: Exception) {
            // 捕获异常，打印日志，继续处理下一项
            Log.e(TAG, "解析失败：item=$item | reason=${e.message}")
        }
    }

    // 为每个插座添加配置
    val overload = List(size) { index -> anyNode + mapOf("outlet" to index) }
    // overload holds size copies of anyNode, each tagged with its outlet index. For example, size
    // 2 gives two maps with outlet 0 and outlet 1. The list is written even when anyNode is empty.
    Log.d(TAG, "解析完成 $overload")
    websocketParams.putAll(
        mapOf("overload" to overload),
    )
}

private fun transformThresholdBreakerAction(
    websocketParams: MutableMap<String, Any?>,
    settings: Any?,
) {
    if (settings !is Map<*, *>) {
        Logger.e(TAG, "settings 不为 Map")
        return
    }

    // MQTT: settings.breakerAction
    val breakerAction = settings.safeGetSettingsPropertyValue("breakerAction")
    if (breakerAction !is String) {
        Logger.e(TAG, "breakerAction 不为 String")
        return
    }

    Log.d(TAG, "阈值保护触发通道关闭设置 $breakerAction")
    // protectedSet is true only for the exact string "protectedOn", and any other string gives
    // false. A non-string value returns early above, leaving protectedSet unset.
    websocketParams.putAll(
        mapOf("protectedSet" to (breakerAction == "protectedOn")),
    )
}

fun transformThresholdBreakerMqttCapability2WebSocket(
    size: Int,
    websocketParams: MutableMap<String, Any?>,
    settings: Any?,
) {
    // Each step checks settings on its own and returns independently, so an early return in the
    // supported step does not stop breakerAction from being converted.
    transformThresholdBreakerSupported(size, websocketParams, settings)
    transformThresholdBreakerAction(websocketParams, settings)
}

// region 7054
fun transform7054ThresholdBreakerMqttCapability2WebSocket(
    size: Int,
    websocketParams: MutableMap<String, Any?>,
    settings: Any?,
) {
    transform7054ThresholdBreakerSupported(size, websocketParams, settings)
}

private fun transform7054ThresholdBreakerSupported(
    size: Int,
    websocketParams: MutableMap<String, Any?>,
    settings: Any?,
) {
    if (settings !is Map<*, *>) {
        Logger.e(TAG, "settings 不为 Map")
        return
    }

    // MQTT: settings.supportedSetting.supported
    val supportedSetting = settings.safeGetSettingsPropertyValue("supportedSetting")
    if (supportedSetting !is Map<*, *>) {
        Logger.e(TAG, "supportedSetting 不为 Map")
        return
    }

    val supported = supportedSetting["supported"] as? List<*> ?: return

    // 用于合并所有 supportedSetting 的结果
    val anyNode = mutableMapOf<String, Any>()

    supported.forEach { item ->
        try {
            // 提取字段
            val item = item as? Map<*, *> ?: return@forEach
            val name = item["name"] as String
            val data = item["value"] as Map<*, *>
            // Unlike the general variant, value, enable and the ranges use safe casts. Only name
            // and the value map must be present, and a missing range becomes 0.
            val value = data["value"] as? Number
            val enableState = data["enable"] as? String
            val minRange = data["min_range"] as? Number ?: 0
            val maxRange = data["max_range"] as? Number ?: 0

            val config = ThresholdBreakerConfig.fromMqttKey(name)
            if (config != null) {
                // en follows the enable string: anything other than "off", including a missing
                // one, gives 1. val is truncated with toInt, so 12.7 becomes 12.
                if (value != null) {
                    anyNode.putAll(
                        mapOf(
                            config.wsKey to mapOf("en" to if (enableState != "off") 1 else 0, "val" to value.toInt()),
                        ),
                    )
                }

                // Ranges are written as Int, so a fractional range is truncated in the same way.
                websocketParams.putAll(
                    mapOf(
                        config.wsMinKey to minRange.toInt(),
                        config.wsMaxKey to maxRange.toInt(),
                    ),
                )
            }
        } catch (e: Exception) {
            // 捕获异常，打印日志，继续处理下一项
            Log.e(TAG, "解析失败：item=$item | reason=${e.message}")
        }
    }

    // breakerAction
    val breakerAction = supportedSetting["breakerAction"] as? String
    // Here breakerAction is read from supportedSetting, not from settings as in the general
    // variant.
    Log.d(TAG, "阈值保护触发通道关闭设置 $breakerAction $anyNode")

    // protectedSet and voltageRecovery are added only when at least one entry produced a value.
    // Otherwise overload_00 is written as an empty map.
    if (anyNode.isNotEmpty()) {
        anyNode.putAll(
            mapOf(
                "protectedSet" to (breakerAction == "protectedOn"),
            ),
        )

        // 增加设置值恢复（支持设备：7054）
        val autoRecovery = supportedSetting["autoRecovery"] as? Boolean
        Log.d(TAG, "是否启用自动恢复 $autoRecovery")
        // voltageRecovery is true only when autoRecovery is the Boolean true. A missing or
        // non-Boolean value gives false.
        anyNode.putAll(
            mapOf(
                "voltageRecovery" to (autoRecovery == true),
            ),
        )
    }

    Log.d(TAG, "解析完成 $anyNode")
    // Everything is written as one map under overload_00 rather than as a per-outlet list.
    websocketParams.putAll(
        mapOf("overload_00" to anyNode),
    )
}
// endregion
