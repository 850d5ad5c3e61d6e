/*
 * Copies threshold entries from settings.supportedSetting.supported into the WebSocket parameter
 * map. For each entry, the name is looked up in mappingOfThreshold to get three target keys:
 * alarm, range min and range max. The entry's value is scaled by 0.01 before it is written.
 * Entries with an unknown name, the wrong shape or no numeric value are skipped, and nothing is
 * written if settings is not a map.
 */
package com.galrenex.zigbee.device.transform.settings2ws

import com.galrenex.zigbee.safeGetSettingsPropertyValue

// 阈值配置
private val mappingOfThreshold = mapOf(
    // MQTT: lowerPower
    Pair("lowerPower", Triple("pAlarmMin", "pLowRangeMin", "pLowRangeMax")),

    // MQTT: upperPower
    Pair("upperPower", Triple("pAlarmMax", "pUpRangeMin", "pUpRangeMax")),

    // MQTT: lowerElectricCurrent
    Pair("lowerElectricCurrent", Triple("cAlarmMin", "cRangeMin", "cRangeMax")),

    // MQTT: upperElectricCurrent
    Pair("upperElectricCurrent", Triple("cAlarmMax", "cRangeMin", "cRangeMax")),

    // MQTT: lowerVoltage
    Pair("lowerVoltage", Triple("vAlarmMin", "vRangeMin", "vRangeMax")),

    // MQTT: upperVoltage
    Pair("upperVoltage", Triple("vAlarmMax", "vRangeMin", "vRangeMax")),
)

fun transformThresholdSettings(
    websocketParams: MutableMap<String, Any?>,
    settings: Any?,
) {
    if (settings !is Map<*, *>) {
        return
    }

    // MQTT: settings.supportedSetting.supported
    val supported = (settings
        .safeGetSettingsPropertyValue("supportedSetting") as? Map<*, *>)
        ?.get("supported") as? List<*> ?: return

    supported.forEach { item ->
        // 转换一些字段
        val item = item as? Map<*, *> ?: return@forEach
        val name = item["name"] as? String ?: return@forEach
        val data = item["value"] as? Map<*, *> ?: return@forEach
        // The current and voltage entries share their range keys, so a lower and an upper entry
        // write the same min/max keys, and whichever comes later in the list wins.
        val confs = mappingOfThreshold[name] ?: return@forEach

        val (confName1, confName2, confName3) = confs

        // 没有 value 时，不处理范围
        val value = (data["value"] as? Number)?.toDouble() ?: return@forEach
        // -1 is kept as the integer -1 instead of being scaled. Any other value is multiplied by
        // 0.01, so 2500 becomes 25.0.
        websocketParams[confName1] = if (value == -1.0) -1 else value * 0.01

        (data["min_range"] as? Number)?.toDouble()?.also {
            websocketParams[confName2] = it * 0.01
        }

        (data["max_range"] as? Number)?.toDouble()?.also {
            websocketParams[confName3] = it * 0.01
        }
    }
}
