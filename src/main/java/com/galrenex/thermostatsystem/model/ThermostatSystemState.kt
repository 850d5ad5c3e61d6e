/*
 * Holds optional system-wide connectivity and actuator state and serializes them like the room
 * state, with version, trace id and epoch-millisecond timestamp.
 */
package com.galrenex.thermostatsystem.model

import com.google.gson.Gson

data class ThermostatSystemState(
    val connectivity: Connectivity? = null,
    val actuatorState: ActuatorState? = null
) {
    fun toJson(traceId: String): String {
        val map = mutableMapOf<String, Any>(
            "version" to "1.0.0",
            "traceId" to traceId,
            "timestamp" to System.currentTimeMillis()
        )

        // Null fields are left out entirely.
        connectivity?.let { map["connectivity"] = it.name }
        actuatorState?.let { map["actuatorState"] = it.name }

        return Gson().toJson(map)
    }
}
