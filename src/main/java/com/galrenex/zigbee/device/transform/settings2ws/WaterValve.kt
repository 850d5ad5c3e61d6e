/*
 * Copies a device's stored settings into a flat parameter map for websocket clients. Each of the
 * three entry functions reads one nested settings group through safeGetSettingsPropertyValue and
 * writes renamed, defaulted keys into the caller's mutable map. A group that is missing or has the
 * wrong type is skipped, so keys are written only for groups that are present. The manual
 * irrigation volume is converted to liters first, then emitted in liters, US gallons and imperial
 * gallons. The twelve monthly seasonal factors are packed into one hex string.
 */
package com.galrenex.zigbee.device.transform.settings2ws

import com.galrenex.common.protocol.uiids.convertGallonsToL
import com.galrenex.common.protocol.uiids.convertImperialGallonsToL
import com.galrenex.common.protocol.uiids.convertLToGallons
import com.galrenex.common.protocol.uiids.convertLToImperialGallons
import com.galrenex.zigbee.safeGetSettingsPropertyValue

/**
 * This order fixes each month's place in the hex string built by toAdjustBySeason: january fills
 * the first two characters and december the last two.
 */
private val MONTHS = listOf(
    "january", "february", "march", "april", "may", "june",
    "july", "august", "september", "october", "november", "december"
)

/**
 * A missing or non-numeric value gives the default, and fractions are truncated by toInt. A stored
 * zero is also replaced when the default is non-zero, so fail_safe 0 becomes 10; with a default of
 * 0, a stored 0 is kept.
 */
private fun int_(map: Map<*, *>, key: String, default: Int = 0): Int =
    (map[key] as? Number)?.toInt()?.takeIf { it != 0 || default == 0 } ?: default

private fun float_(map: Map<*, *>, key: String, default: Float = 0f): Float =
    (map[key] as? Number)?.toFloat()?.takeIf { it != 0f || default == 0f } ?: default

/**
 * Anything that is not a real Boolean, including the string "true", reads as false.
 */
private fun bool(map: Map<*, *>, key: String): Boolean = map[key] as? Boolean ?: false

fun transformWaterValueSettings(websocketParams: MutableMap<String, Any?>, settings: Any?) {
    @Suppress("UNCHECKED_CAST")
    val settings = settings as? Map<*, *> ?: return

    val mds = settings.safeGetSettingsPropertyValue("manual_default_settings") as? Map<*, *>
    if (mds != null) {
        // The converted value replaces the raw amount below, so all three volume keys derive from
        // liters.
        var irrigationAmount = int_(mds, "irrigation_amount", 30)
        val irrigationAmountUnit = mds["irrigation_amount_unit"] as? String ?: "liter"

        val amountLiter = when {
            irrigationAmountUnit == "liter" -> irrigationAmount
            irrigationAmountUnit == "gallon" || irrigationAmountUnit == "us_gallon" ->
                convertGallonsToL(irrigationAmount)
            irrigationAmountUnit == "imperial_gallon" ->
                convertImperialGallonsToL(irrigationAmount)
            else -> irrigationAmount
        }
        irrigationAmount = amountLiter

        // Only "capacity" selects volume; a missing or different mode yields time.
        websocketParams["defaultManualMode"] =
            if (mds["irrigation_mode"] == "capacity") "volume" else "time"
        websocketParams["manualVolume"] = irrigationAmount
        websocketParams["manualVolumeGal"] = convertLToGallons(irrigationAmount)
        websocketParams["manualVolumeImGal"] = convertLToImperialGallons(irrigationAmount)
        websocketParams["failsafe"] = int_(mds, "fail_safe", 10)
        websocketParams["manualDuration"] = int_(mds, "irrigation_total_duration", 1)
    }

    val waterFlowUnit = settings.safeGetSettingsPropertyValue("water_flow_unit") as? String
    if (waterFlowUnit != null) {
        // Only us_gallon and imperial_gallon get their own code; any other string, including
        // "gallon", maps to "l".
        websocketParams["volumeUnit"] = when (waterFlowUnit) {
            "us_gallon" -> "g"
            "imperial_gallon" -> "imG"
            else -> "l"
        }
    }

    @Suppress("UNCHECKED_CAST")
    val seasonalAdj = settings.safeGetSettingsPropertyValue("seasonal_watering_adjustment") as? Map<String, Number>
    if (seasonalAdj != null) {
        // This can throw IllegalArgumentException. Keys already written above stay in
        // websocketParams, and the alarm group below is then not processed.
        websocketParams["adjustBySeason"] = seasonalAdj.toAdjustBySeason()
    }

    val alarmSettings = settings.safeGetSettingsPropertyValue("valve_alarm_settings") as? Map<*, *>
    if (alarmSettings != null) {
        websocketParams["waterShortage"] = int_(alarmSettings, "alarm_water_shortage_duration", 5)
        websocketParams["waterShortageClose"] =
            bool(alarmSettings, "enable_water_shortage_auto_close")
        websocketParams["waterLeakage"] = int_(alarmSettings, "alarm_water_leak_duration", 1)
        websocketParams["frostProtection"] = int_(alarmSettings, "set_frost_temperature", 5)
    }
}

// Encodes each month's factor (0.1~2.0) as tenths in two hex digits
private fun Map<String, Number>.toAdjustBySeason(): String = buildString(24) {
    MONTHS.forEach { month ->
        val value = this@toAdjustBySeason[month]
            ?: throw IllegalArgumentException("Missing month: $month")
        val doubleValue = value.toDouble()
        // toInt truncates, so 0.05 becomes 0 and fails the range check, while 1.25 becomes 12. For
        // example, 1.0 becomes 10, written as "0A", and 2.0 becomes 20, written as "14", so a map
        // of all 1.0 gives "0A" twelve times.
        val adjusted = (10 * doubleValue).toInt()
        require(adjusted in 1..20) {
            "Month $month value $doubleValue out of range (0.1~2.0)"
        }
        append(String.format("%02X", adjusted))
    }
}

fun transformWaterValueSchedule(websocketParams: MutableMap<String, Any?>, settings: Any?) {
    @Suppress("UNCHECKED_CAST")
    val settings = settings as? Map<*, *> ?: return
    // Without this group, nothing at all is written.
    val adj = settings.safeGetSettingsPropertyValue("weather_based_adjustment") as? Map<*, *> ?: return

    // A rain threshold of 0 is replaced by 10, while a frost threshold of 0 is kept because its
    // default is 0.
    websocketParams["adjustByRain"] = mapOf(
        "value" to int_(adj, "rain_probability_threshold", 10),
        "enable" to bool(adj, "enable_rain_delay")
    )
    websocketParams["adjustByHumidity"] = mapOf(
        "value" to int_(adj, "humidity_delay_threshold", 40),
        "enable" to bool(adj, "enable_humidity_delay")
    )
    websocketParams["adjustByTemp"] = mapOf(
        "value" to int_(adj, "frost_temperature_threshold", 0),
        "enable" to bool(adj, "enable_frost_delay")
    )
}

fun transformWaterValueLocation(websocketParams: MutableMap<String, Any?>, settings: Any?) {
    @Suppress("UNCHECKED_CAST")
    val settings = settings as? Map<*, *> ?: return
    val lon = settings.safeGetSettingsPropertyValue("longitude") as? Number
    val lat = settings.safeGetSettingsPropertyValue("latitude") as? Number
    // geo is written only when both coordinates are present. toString keeps the number's own
    // formatting, e.g. a Double 31.2 gives "31.2".
    if (lon != null && lat != null) {
        websocketParams["geo"] = mapOf(
            "lat" to lat.toString(),
            "lon" to lon.toString()
        )
    }
}
