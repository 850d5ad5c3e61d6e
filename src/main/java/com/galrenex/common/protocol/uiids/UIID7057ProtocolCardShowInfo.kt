/*
 * Builds the flat key-value map that describes one card's display data from the temperature,
 * humidity and pressure tuples.
 */
package com.galrenex.common.protocol.uiids

/**
 * 卡片显示信息构建扩展函数
 */
internal fun UIID7057Protocol.getCardShowInfo(
    temperature: Triple<String?, String?, String?>,
    humidity: Pair<String?, String?>,
    pressure: Triple<String?, String?, String?>
): Map<String, String?> {
    // Tuple slots are positional: first is the reading, second the unit and third the comfort, but
    // humidity's second slot is its comfort and its unit is always the fixed "%RH"; null slots
    // stay as null values in the map.
    return mapOf(
        "temperature" to temperature.first,          // 当前温度
        "humidity" to humidity.first,               // 当前湿度
        "pressure" to pressure.first,               // 当前气压
        "temperatureUnit" to temperature.second,    // 温度单位
        "humidityUnit" to "%RH",                   // 湿度单位
        "pressureUnit" to pressure.second,          // 气压单位
        "humiComfort" to humidity.second,           // 湿度舒适度
        "tempComfort" to temperature.third,         // 温度舒适度
        "pressureComfort" to pressure.third,        // 气压舒适度
        "type" to "BarometricPressureHumiture"      // 类型
    )
}
