/*
 * Dispatches thermostat configuration requests from a WebSocket message to the thermostat system
 * service. The base class's handleRequest supplies the message data as a JSON object. Each branch
 * reads the identifiers it needs, parses any nested JSON into service inputs, and calls the
 * matching service create, update, delete or import method, passing changeSource. Every branch
 * that completes answers with ok(). An action with no branch raises an error inside the request
 * block.
 */
package com.galrenex.localweb.web.modules.thermostat.handler

import com.galrenex.common.service_manager.IThermostatSystemService
import com.galrenex.common.service_manager.ThermostatImportSchedulesInput
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.thermostat.ThermostatActions
import com.galrenex.localweb.web.modules.thermostat.protocol.parsePreference
import com.galrenex.localweb.web.modules.thermostat.protocol.parseRoomConfig
import com.galrenex.localweb.web.modules.thermostat.protocol.parseSchedule
import com.galrenex.localweb.web.modules.thermostat.protocol.parseSystemConfig
import com.galrenex.localweb.web.modules.thermostat.protocol.requiredArray
import com.galrenex.localweb.web.modules.thermostat.protocol.requiredObject
import com.galrenex.localweb.web.modules.thermostat.protocol.requiredString

import kotlinx.serialization.json.jsonObject

internal class ThermostatConfigHandler(
    requestAction: String,
    serviceProvider: () -> IThermostatSystemService?,
) : ThermostatHandler(requestAction, serviceProvider) {
    /**
     * The branch is chosen by the handler's action, not by a field in the message, so one instance
     * serves only the action it was built with.
     */
    override suspend fun doHandle(context: WsMessageContext): WsHandleResult =
        handleRequest(context) { data ->
            when (action) {
                ThermostatActions.CREATE_SYSTEM -> createSystem(data)
                ThermostatActions.UPDATE_SYSTEM -> {
                    // Passes false where createSystem passes true, so the system is parsed
                    // differently for an update than for a creation.
                    service.updateSystem(parseSystemConfig(data.requiredObject("system"), false), changeSource)
                    ok()
                }

                ThermostatActions.DELETE_SYSTEM -> {
                    // A system delete needs only its id, while the room, preference and schedule
                    // deletes below need every id from systemId down to their own.
                    service.deleteSystem(data.requiredString("systemId"), changeSource)
                    ok()
                }

                ThermostatActions.CREATE_ROOM -> createRoom(data)
                ThermostatActions.UPDATE_ROOM -> updateRoom(data)
                ThermostatActions.DELETE_ROOM -> {
                    service.deleteRoom(data.requiredString("systemId"), data.requiredString("roomId"), changeSource)
                    ok()
                }

                ThermostatActions.UPDATE_PREFERENCE -> updatePreference(data)
                ThermostatActions.DELETE_PREFERENCE -> {
                    service.deletePreference(
                        data.requiredString("systemId"),
                        data.requiredString("roomId"),
                        data.requiredString("preferenceId"),
                        changeSource,
                    )
                    ok()
                }
                ThermostatActions.UPDATE_SCHEDULE -> updateSchedule(data)
                ThermostatActions.DELETE_SCHEDULE -> {
                    service.deleteSchedule(
                        data.requiredString("systemId"),
                        data.requiredString("roomId"),
                        data.requiredString("scheduleId"),
                        changeSource,
                    )
                    ok()
                }
                ThermostatActions.IMPORT_SCHEDULES -> importSchedules(data)
                else -> error("Unsupported thermostat config action: $action")
            }
        }

    /**
     * The system and every room are parsed before the service is called, so the service gets the
     * system and its whole room list in a single createSystem call.
     */
    private suspend fun createSystem(data: kotlinx.serialization.json.JsonObject): WsHandleResult {
        val system = parseSystemConfig(data.requiredObject("system"), true)
        // Rooms are parsed before the system exists, so they carry a placeholder system id
        val rooms =
            data.requiredArray("rooms").map {
                parseRoomConfig(it.jsonObject, "pending-system", true, true)
            }
        service.createSystem(system, rooms, changeSource)
        return ok()
    }

    private suspend fun createRoom(data: kotlinx.serialization.json.JsonObject): WsHandleResult {
        val systemId = data.requiredString("systemId")
        // Takes the system id from the request's top-level systemId and passes the same true, true
        // flags that rooms get during system creation.
        val input = parseRoomConfig(data.requiredObject("room"), systemId, true, true)
        service.createRoom(input, changeSource)
        return ok()
    }

    private suspend fun updateRoom(data: kotlinx.serialization.json.JsonObject): WsHandleResult {
        val systemId = data.requiredString("systemId")
        val roomId = data.requiredString("roomId")
        // Passes false, false here, unlike the true, true used when creating a room.
        val input = parseRoomConfig(data.requiredObject("room"), systemId, false, false)
        // copy replaces the parsed id with the top-level roomId, so the room that is updated is
        // always the one named by roomId.
        service.updateRoom(input.copy(id = roomId), changeSource)
        return ok()
    }

    private suspend fun updatePreference(data: kotlinx.serialization.json.JsonObject): WsHandleResult {
        // The three arguments are evaluated in order: systemId, then roomId, then the parsed
        // preference.
        service.updatePreference(
            data.requiredString("systemId"),
            data.requiredString("roomId"),
            parsePreference(data.requiredObject("preference")),
            changeSource,
        )
        return ok()
    }

    private suspend fun updateSchedule(data: kotlinx.serialization.json.JsonObject): WsHandleResult {
        service.updateSchedule(
            data.requiredString("systemId"),
            data.requiredString("roomId"),
            parseSchedule(data.requiredObject("schedule")),
            changeSource,
        )
        return ok()
    }

    /**
     * Both arrays are parsed in full and bundled into one ThermostatImportSchedulesInput, so
     * preferences and schedules for one room reach the service together in a single call.
     */
    private suspend fun importSchedules(data: kotlinx.serialization.json.JsonObject): WsHandleResult {
        service.importSchedules(
            ThermostatImportSchedulesInput(
                data.requiredString("systemId"),
                data.requiredString("roomId"),
                data.requiredArray("preferences").map { parsePreference(it.jsonObject) },
                data.requiredArray("schedules").map { parseSchedule(it.jsonObject) },
            ),
            changeSource,
        )
        return ok()
    }
}
