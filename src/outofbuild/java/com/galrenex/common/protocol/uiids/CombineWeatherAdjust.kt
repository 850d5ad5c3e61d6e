/*
 * Merges three optional raw setting maps for temperature, humidity and light into a single
 * WeatherAdjust, reading an enable flag and an integer value from each.
 */
package com.galrenex.common.protocol.uiids

private fun combineWeatherAdjust(
    temp: Any?,
    humi: Any?,
    light: Any?
): UIID7048Protocol.WeatherAdjust? {
    val t = temp as? Map<String, Any>
    val h = humi as? Map<String, Any>
    val l = light as? Map<String, Any>

    // Null is returned only when none of the inputs is a map; any missing part defaults to
    // disabled and 0.
    if (t == null && h == null && l == null) return null

    // Numeric values are truncated to Int, so 25.7 becomes 25.
    return UIID7048Protocol.WeatherAdjust(
        tempEnable = t?.get("enable") as? Boolean ?: false,
        tempValue = (t?.get("value") as? Number)?.toInt() ?: 0,
        humiEnable = h?.get("enable") as? Boolean ?: false,
        humiValue = (h?.get("value") as? Number)?.toInt() ?: 0,
        lightEnable = l?.get("enable") as? Boolean ?: false,
        lightValue = (l?.get("value") as? Number)?.toInt() ?: 0
    )
}
