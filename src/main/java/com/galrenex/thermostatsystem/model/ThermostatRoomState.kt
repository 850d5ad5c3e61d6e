/*
 * Holds a room's optional readings and serializes them with Gson into a JSON object stamped with a
 * version, the given trace id and the current epoch milliseconds.
 */
package com.galrenex.thermostatsystem.model

import com.google.gson.Gson

data class ThermostatRoomState(
    val temperatureC: Float? = null,
    val actuatorState: ActuatorState? = null,
    val trvDemand: ActuatorState? = null,
    val connectivity: Connectivity? = null
) {
    fun toJson(traceId: String): String {
        val map = mutableMapOf<String, Any>(
            "version" to "1.0.0",
            "traceId" to traceId,
            "timestamp" to System.currentTimeMillis()
        )

        // Unset fields are left out rather than written as null, and enums are stored by name.
        temperatureC?.let { map["temperatureC"] = it }
        actuatorState?.let { map["actuatorState"] = it.name }
        trvDemand?.let { map["trvDemand"] = it.name }
        connectivity?.let { map["connectivity"] = it.name }

        return Gson().toJson(map)
    }
}
