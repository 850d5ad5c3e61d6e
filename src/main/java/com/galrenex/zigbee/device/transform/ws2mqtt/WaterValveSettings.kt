/*
 * Builds MQTT control messages that configure one channel of a water valve: manual default
 * irrigation settings, a monthly seasonal adjustment table, and alarm thresholds. Each public
 * transform reads WebSocket parameters, converts them into snake_case wire fields and nests them
 * under one outer key. The message goes to a configure topic built from the device MAC and
 * channel. The manual settings also read the device's cached status to choose which volume
 * parameter and unit to send. Each function handles missing or malformed input differently: it
 * fills defaults, throws, or logs and returns a fallback message.
 */
package com.galrenex.zigbee.device.transform.ws2mqtt

import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.zigbee.device.MqttControlMessage

/**
 * Water valve manual default settings write.
 *
 * Outer key: "manual_default_settings".
 */
fun transformManualDefaultSettingsWebSocket2Mqtt(
    subDevice: SubDevice,
    websocketParams: Map<String, Any>,
    channel: Int = 1
): MqttControlMessage {
    // Channel defaults to 1, and the topic is identical for the seasonal and alarm writes, so only
    // the outer params key distinguishes the three kinds of settings.
    return MqttControlMessage(
        topic = "zigbee/device/${subDevice.mac}/configure/water-valve-settings/$channel",
        params = mapOf("manual_default_settings" to buildSettings(websocketParams, subDevice))
    )
}

/**
 * Builds the inner manual default settings map. The volume field read depends on the
 * device's current "volumeUnit" status ("l" when absent).
 */
private fun buildSettings(params: Map<String, Any>, subDevice: SubDevice): Map<String, Any> {
    // Only the exact string "volume" selects capacity mode; any other value, including a missing
    // key or a non-string, falls back to duration.
    val irrigationMode =
        when (params["defaultManualMode"]) {
            "volume" -> "capacity"
            else -> "duration"
        }

    // A missing or non-string volumeUnit in the stored status counts as liters, which is also what
    // the else branches below assume.
    val volumeUnit =
        (DeviceStatusManager.getStatus(subDevice.deviceid)["volumeUnit"] as? String) ?: "l"
    val unitWireValue =
        when (volumeUnit) {
            "g" -> "gallon"
            "imG" -> "imperial_gallon"
            else -> "liter"
        }
    // Only the parameter matching the unit is read. For example, with volumeUnit "g" and
    // manualVolumeGal 12.7 the amount is 12 because toInt truncates, and manualVolume is ignored.
    // A missing or non-numeric value in the chosen field gives 30.
    val irrigationAmount =
        when (volumeUnit) {
            "g" -> (params["manualVolumeGal"] as? Number)?.toInt()
            "imG" -> (params["manualVolumeImGal"] as? Number)?.toInt()
            else -> (params["manualVolume"] as? Number)?.toInt()
        } ?: 30

    // Both duration fields come from manualDuration but default differently: if it is absent,
    // irrigation_total_duration is 0 and irrigation_duration is 1. interval_duration is always 10,
    // and a missing failsafe becomes 0.
    return mapOf(
        "irrigation_mode" to irrigationMode,
        "irrigation_total_duration" to ((params["manualDuration"] as? Number)?.toInt() ?: 0),
        "irrigation_duration" to ((params["manualDuration"] as? Number)?.toInt() ?: 1),
        "interval_duration" to 10,
        "irrigation_amount_unit" to unitWireValue,
        "irrigation_amount" to irrigationAmount,
        "fail_safe" to ((params["failsafe"] as? Number)?.toInt() ?: 0)
    ).filterValues { it != null }
}

/**
 * Seasonal watering adjustment write.
 *
 * ws_param: adjustBySeason (24 hex characters, two per month from January to December).
 * Each month's two hex characters map to MQTT value = parsed value / 10.0.
 */
fun transformSeasonalAdjustmentWebSocket2Mqtt(
    subDevice: SubDevice,
    websocketParams: Map<String, Any>,
    channel: Int = 1
): MqttControlMessage {
    // Only a String is accepted; a missing or non-string value throws to the caller instead of
    // producing a message.
    val adjustBySeason =
        (websocketParams["adjustBySeason"] as? String)
            ?: throw IllegalArgumentException("Invalid or missing adjustBySeason")

    return MqttControlMessage(
        topic = "zigbee/device/${subDevice.mac}/configure/water-valve-settings/$channel",
        params = mapOf("seasonal_watering_adjustment" to adjustBySeason.toSeasonalAdjustment())
    )
}

/**
 * Converts the 24-character hex-packed seasonal adjustment into
 * 12 month labels mapped to (two-hex-character value) / 10.0.
 */
private fun String.toSeasonalAdjustment(): Map<String, Double> {
    // The length check runs before any slicing, so substring cannot run past the end. A correctly
    // sized string with non-hex characters still makes toInt(16) throw NumberFormatException.
    require(length == 24) { "adjustBySeason must be 24 characters (12 months × 2 hex chars), got: $length" }
    val months =
        listOf(
            "january",
            "february",
            "march",
            "april",
            "may",
            "june",
            "july",
            "august",
            "september",
            "october",
            "november",
            "december"
        )
    // Month i takes characters 2i and 2i+1. A string starting "1E0A" gives january 30 / 10.0 = 3.0
    // and february 10 / 10.0 = 1.0, and the largest pair "FF" gives 25.5.
    return months.mapIndexed { i, month ->
        month to (substring(i * 2, i * 2 + 2).toInt(16) / 10.0)
    }.toMap()
}

/**
 * Water valve alarm settings write.
 *
 * Outer key: "valve_alarm_settings".
 */
fun transformAlarmSettingsWebSocket2Mqtt(
    subDevice: SubDevice,
    websocketParams: Map<String, Any>,
    channel: Int = 1
): MqttControlMessage {
    // The alarm enable flags are always on and leak auto-close is always off; only the
    // water shortage auto-close flag and the numeric thresholds come from the parameters.
    try {
        // Each required value throws inside the try, so any missing or wrong-typed field ends in
        // the catch below rather than reaching the caller. Numbers are truncated with toInt, and
        // waterShortageClose must be an actual Boolean, not the string "true".
        val alarmWaterShortageThreshold = (websocketParams["waterShortage"] as? Number)?.toInt()
            ?: throw IllegalArgumentException("Invalid or missing waterShortage")
        val alarmWaterShortageClose = websocketParams["waterShortageClose"] as? Boolean
            ?: throw IllegalArgumentException("Invalid or missing waterShortageClose")
        val alarmWaterLeakageThreshold = (websocketParams["waterLeakage"] as? Number)?.toInt()
            ?: throw IllegalArgumentException("Invalid or missing waterLeakage")
        val frostTemperature = (websocketParams["frostProtection"] as? Number)?.toInt()
            ?: throw IllegalArgumentException("Invalid or missing frostProtection")

        return MqttControlMessage(
            topic = "zigbee/device/${subDevice.mac}/configure/water-valve-settings/$channel",
            params =
                mapOf(
                    "valve_alarm_settings" to
                        mapOf(
                            "enable_alarm_water_shortage" to true,
                            "enable_alarm_water_leak" to true,
                            "enable_frost_protection" to true,
                            "enable_water_shortage_auto_close" to alarmWaterShortageClose,
                            "enable_water_leak_auto_close" to false,
                            "alarm_water_shortage_duration" to alarmWaterShortageThreshold,
                            "alarm_water_leak_duration" to alarmWaterLeakageThreshold,
                            "set_frost_temperature" to frostTemperature
                        )
                )
        )
    } catch (e: Exception) {
        // The exception is only logged at debug level and not rethrown, so execution falls through
        // to the return below.
        Logger.d("transformAlarmSettingsWebSocket2Mqtt", "异常： $e")
    }
    // This is reached only after an exception inside the try. The caller then receives a message
    // with an empty topic and empty params, which is the only sign that the alarm write was not
    // built.
    return MqttControlMessage(
        topic = "",
        params = mapOf()
    )
}
