/*
 * Builds weather settings from loosely typed rain, temperature and humidity maps, each read for
 * "enable" and "value" keys.
 */
package com.galrenex.common.protocol.uiids

internal suspend fun mapWeatherAdjust(
    rainParam: Any?,
    tempParam: Any?,
    humidityParam: Any?
): UIID7047Protocol.WeatherAdjust? {
    val rainMap = rainParam as? Map<String, Any?>
    val tempMap = tempParam as? Map<String, Any?>
    val humidityMap = humidityParam as? Map<String, Any?>

    // Any one map is enough; missing maps and keys default to disabled and 0.
    if (rainMap == null && tempMap == null && humidityMap == null) return null

    // Values are truncated by toInt, so 2.7 becomes 2.
    return UIID7047Protocol.WeatherAdjust(
        rainMap?.get("enable") as? Boolean ?: false,
        (rainMap?.get("value") as? Number)?.toInt() ?: 0,
        tempMap?.get("enable") as? Boolean ?: false,
        (tempMap?.get("value") as? Number)?.toInt() ?: 0,
        humidityMap?.get("enable") as? Boolean ?: false,
        (humidityMap?.get("value") as? Number)?.toInt() ?: 0
    )
}
