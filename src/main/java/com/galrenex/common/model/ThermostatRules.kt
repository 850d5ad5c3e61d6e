/*
 * Holds shared limits and validation for thermostat systems, rooms and preferences. Each validate
 * function throws IllegalArgumentException at the first failed check and returns nothing on
 * success. Room and system checks share the trimmed-name rule and the global temperature bounds.
 * executionDeviceKey builds a string key from a device and its outlet.
 */
package com.galrenex.common.model

import java.util.UUID

object ThermostatRules {
    const val MAX_SCHEDULE_COUNT = 20
    const val MAX_NAME_LENGTH = 50
    const val DEFAULT_HYSTERESIS_C = 0.5f
    const val DEFAULT_ANTI_FROST_C = 5.0f
    const val DEFAULT_TEMP_MIN_C = 7.0f
    const val DEFAULT_TEMP_MAX_C = 37.0f
    const val GLOBAL_MIN_TEMP_C = -10.0f
    const val GLOBAL_MAX_TEMP_C = 60.0f
    const val MAX_ROOM_COUNT = 15
    const val MAX_SYSTEM_COUNT = 5

    /**
     * Names are checked after trimming, so an all-whitespace name fails and surrounding spaces
     * don't count toward the limit.
     */
    fun isValidName(name: String): Boolean {
        val trimmed = name.trim()
        return trimmed.isNotEmpty() && trimmed.length <= MAX_NAME_LENGTH
    }

    fun validateSystemFields(
        name: String,
        antifrost: Antifrost,
        executionDevice: ExecutionDevice
    ) {
        require(isValidName(name)) { "Invalid system name" }
        requireValidTemperature(antifrost.targetTempC, "Invalid antifrost temperature")
        require(executionDevice.deviceId.isNotBlank()) { "System execution device is required" }
    }

    fun validateRoomFields(
        name: String,
        type: ThermostatRoomType,
        temperatureSourceDeviceId: String,
        executionDevice: ExecutionDevice?,
        tempHysteresisC: Float,
        targetTempConfig: TargetTempConfig
    ) {
        require(isValidName(name)) { "Invalid room name" }
        require(temperatureSourceDeviceId.isNotBlank()) { "Temperature source is required" }
        // A hysteresis of zero is accepted, while NaN, infinity and negative values are rejected.
        require(tempHysteresisC.isFinite() && tempHysteresisC >= 0f) { "Invalid hysteresis" }
        validateTemperatureRange(targetTempConfig)
        // Only SensorSwitch demands an execution device, so TRV and SensorVirtualSwitch may pass
        // null.
        if (type == ThermostatRoomType.SensorSwitch) {
            requireNotNull(executionDevice) { "SensorSwitch requires execution device" }
        }
    }

    fun validatePreference(preference: Preference) {
        validatePreferenceId(preference.id)
        requireValidTemperature(preference.targetTempC, "Invalid preference temperature")
    }

    fun validatePreferenceId(id: String) {
        // Any parse failure from UUID.fromString is replaced with one fixed message.
        runCatching { UUID.fromString(id) }
            .getOrElse { throw IllegalArgumentException("Preference id must be UUID") }
    }

    fun validateTemperatureRange(config: TargetTempConfig) {
        // Equal min and max are allowed, and both ends must also fit -10..60 °C, so 5..65 passes
        // this check but fails the next one.
        require(config.min.isFinite() && config.max.isFinite() && config.min <= config.max) {
            "Invalid temperature range"
        }
        require(
            config.min >= GLOBAL_MIN_TEMP_C &&
                config.max <= GLOBAL_MAX_TEMP_C
        ) { "Temperature range out of bounds" }
    }

    fun requireValidTemperature(value: Float, message: String = "Invalid temperature") {
        require(
            value.isFinite() &&
                value >= GLOBAL_MIN_TEMP_C &&
                value <= GLOBAL_MAX_TEMP_C
        ) { message }
    }

    fun executionDeviceKey(device: ExecutionDevice): String {
        // A missing outlet is keyed as 0, so device "dev1" with outlet null or outlet 0 gives the
        // same key "dev1:0".
        return "${device.deviceId}:${device.outlet ?: 0}"
    }
}
