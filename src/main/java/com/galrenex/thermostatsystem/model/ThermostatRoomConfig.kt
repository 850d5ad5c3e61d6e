/*
 * Holds a room's thermostat settings and turns them into a JSON string stamped with a version,
 * trace id and timestamp.
 */
package com.galrenex.thermostatsystem.model

import com.galrenex.common.model.BoostConfig
import com.google.gson.Gson

data class ThermostatRoomConfig(
    val name: String,
    val type: String,
    val temperatureSourceDeviceId: String,
    val actuatorDeviceId: String? = null,
    val mode: String?,
    val targetTempC: Float? = null,
    val tempHysteresis: TempHysteresisConfig,
    val boost: BoostConfig? = null,
    val schedule: ScheduleConfig? = null,
    val preferences: PreferencesConfig? = null
) {
    /**
     * Each call builds a new map, so the timestamp is the current time in milliseconds.
     */
    fun toJson(traceId: String): String {
        val map: MutableMap<String, Any?> = mutableMapOf(
            "version" to "1.0.0",
            "traceId" to traceId,
            "timestamp" to System.currentTimeMillis(),
            "name" to name,
            "type" to type,
            "temperatureSourceDeviceId" to temperatureSourceDeviceId,
            "mode" to mode,
            "tempHysteresis" to mapOf(
                "tempHysteresisC" to tempHysteresis.tempHysteresisC
            )
        )
        // Nullable fields are added only when set, so unset ones are left out as keys.
        actuatorDeviceId?.let { map["actuatorDeviceId"] = it }
        targetTempC?.let { map["targetTempC"] = it }
        // Boost is copied into a three-key map instead of passing the object itself.
        boost?.let {
            map["boost"] = mapOf(
                "targetTempC" to it.targetTempC,
                "endAtMs" to it.endAtMs,
                "cancel" to it.cancel
            )
        }
        // Gson serializes these objects reflectively from their fields.
        schedule?.let { map["schedule"] = it }
        preferences?.let { map["preferences"] = it }
        return Gson().toJson(map)
    }
}
