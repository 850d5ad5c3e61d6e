/*
 * Builds a new thermostat system and its rooms from an app create request, then returns the stored
 * configuration. Every room is parsed before the service call, so a malformed room throws and
 * nothing is created. The result is the fresh config snapshot, mapped into system and room maps.
 */
package com.galrenex.thermostatsystem.service

import com.galrenex.common.model.Antifrost
import com.galrenex.common.model.TemperatureUnit
import com.galrenex.common.service_manager.ThermostatSystemInput
import org.json.JSONArray
import org.json.JSONObject

internal class ThermostatAppProtocolManagerCreateSystem(
    private val payload: JSONObject,
    private val manager: ThermostatAppProtocolManager,
) {
    suspend operator fun invoke(): Map<String, Any?> {
        val systemJson = payload.getJSONObject("system")
        // Persistent ids are assigned on creation, so a payload that carries one fails here with
        // IllegalArgumentException.
        require(!systemJson.has("id")) { "create system must not contain id" }
        val roomInputs = with(manager) { payload.getJSONArray("rooms").objects() }.map { room ->
            require(!room.has("id") && !room.has("systemId")) {
                "create room must not contain persistent ids"
            }
            // The system id is an empty string because the system does not exist yet while rooms
            // are parsed.
            manager.parseRoomInput(systemId = "", roomId = null, json = room, includeInitialState = true)
        }
        val system = manager.service.createSystem(
            input = ThermostatSystemInput(
                name = with(manager) { systemJson.requiredString("name") },
                temperatureUnit = TemperatureUnit.valueOf(
                    with(manager) { systemJson.requiredString("temperatureUnit") },
                ),
                antifrost = Antifrost(
                    targetTempC = systemJson.getJSONObject("antiFrost").getDouble("targetTempC").toFloat(),
                ),
                executionDevice = manager.parseExecutionDevice(systemJson.getJSONObject("executionDevice")),
            ),
            rooms = roomInputs,
            source = ThermostatAppProtocolManager.APP_SOURCE,
        )
        // Re-reads the created system's snapshot so the response includes room state; if no
        // snapshot matches the new id, first throws NoSuchElementException.
        val snapshot = manager.service.getConfigSnapshot(system.id).first { it.system.id == system.id }
        return mapOf(
            "system" to manager.dataMapper.systemConfig(snapshot.system),
            "rooms" to snapshot.rooms.map { manager.dataMapper.roomConfigWithState(it) },
        )
    }
}
