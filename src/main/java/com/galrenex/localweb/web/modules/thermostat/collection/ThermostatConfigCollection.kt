/*
 * Watches thermostat configuration and sends add, update and delete notices through the web socket
 * manager for each system and room that changed. A coroutine on the IO dispatcher runs each time
 * the change flow emits. It reads the full config snapshot and the TRV boost support map, compares
 * them with the pair kept from the run before, and sends one delta per changed entity. The first
 * emission only sets up this baseline. Systems and rooms count as changed when their JSON form
 * differs, so fields left out of the JSON never cause a notice.
 */
package com.galrenex.localweb.web.modules.thermostat.collection

import com.galrenex.common.service_manager.IThermostatSystemService
import com.galrenex.common.service_manager.ThermostatSystemSnapshot
import com.galrenex.localweb.web.WsMessageManager
import com.galrenex.localweb.web.modules.thermostat.ThermostatActions
import com.galrenex.localweb.web.modules.thermostat.protocol.toJson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

fun CoroutineScope.startThermostatConfigCollection(
    service: IThermostatSystemService,
    manager: WsMessageManager
): Job {
    return launch(Dispatchers.IO) {
        // Null means no baseline yet, so the first emission sends nothing and only stores the
        // snapshot.
        var previous: List<ThermostatSystemSnapshot>? = null
        // Set in the same step as previous, so it is non-null whenever previous is.
        var previousTrvBoostSupport: Map<String, Boolean>? = null
        // collectLatest cancels a run that is still going when a new change arrives. If that
        // happens before the baseline is updated, the next run compares against the older
        // snapshot, so no change is lost, though some deltas may be sent again.
        service.observeConfigChanges().collectLatest {
            val current = service.getConfigSnapshot()
            val currentTrvBoostSupport = service.getTrvBoostSupportSnapshot().supportByDeviceId
            val previousValue = previous
            if (previousValue != null) {
                notifyThermostatConfigChanged(
                    manager,
                    previousValue,
                    current,
                    previousTrvBoostSupport.orEmpty(),
                    currentTrvBoostSupport
                )
            }
            previous = current
            previousTrvBoostSupport = currentTrvBoostSupport
        }
    }
}

private suspend fun notifyThermostatConfigChanged(
    manager: WsMessageManager,
    previous: List<ThermostatSystemSnapshot>,
    current: List<ThermostatSystemSnapshot>,
    previousTrvBoostSupport: Map<String, Boolean>,
    currentTrvBoostSupport: Map<String, Boolean>
) {
    // Keyed by system id. If two snapshots share an id, associateBy keeps the last one.
    val previousSystems = previous.associateBy { it.system.id }
    val currentSystems = current.associateBy { it.system.id }

    currentSystems.forEach { (systemId, currentSystem) ->
        val previousSystem = previousSystems[systemId]
        if (previousSystem == null) {
            sendThermostatConfigDelta(
                manager,
                ThermostatActions.SYSTEM_CONFIG_NOTIFY,
                buildJsonObject {
                    put("action", "add")
                    put("systemId", systemId)
                    put("system", currentSystem.system.toJson())
                }
            )
        } else if (previousSystem.system.toJson() != currentSystem.system.toJson()) {
            sendThermostatConfigDelta(
                manager,
                ThermostatActions.SYSTEM_CONFIG_NOTIFY,
                buildJsonObject {
                    put("action", "update")
                    put("systemId", systemId)
                    put("system", currentSystem.system.toJson())
                }
            )
        }
    }

    // Deletes go out after all adds and updates. Their payload is JsonNull because the system no
    // longer exists.
    previousSystems.keys.filterNot { it in currentSystems }.forEach { systemId ->
        sendThermostatConfigDelta(
            manager,
            ThermostatActions.SYSTEM_CONFIG_NOTIFY,
            buildJsonObject {
                put("action", "delete")
                put("systemId", systemId)
                put("system", JsonNull)
            }
        )
    }

    // Rooms are flattened across all systems and keyed by room id alone. A room id that moves to
    // another system is therefore sent as an update carrying the new systemId, not as a delete and
    // an add.
    val previousRooms = previous.flatMap { system -> system.rooms }.associateBy { it.room.id }
    val currentRooms = current.flatMap { system -> system.rooms }.associateBy { it.room.id }

    currentRooms.forEach { (roomId, currentRoom) ->
        val previousRoom = previousRooms[roomId]
        if (previousRoom == null) {
            sendThermostatConfigDelta(
                manager,
                ThermostatActions.ROOM_CONFIG_NOTIFY,
                buildJsonObject {
                    put("action", "add")
                    put("systemId", currentRoom.room.systemId)
                    put("roomId", roomId)
                    put("room", currentRoom.toJson(currentTrvBoostSupport))
                }
            )
        } else if (previousRoom.toJson(previousTrvBoostSupport) != currentRoom.toJson(currentTrvBoostSupport)) {
            sendThermostatConfigDelta(
                manager,
                ThermostatActions.ROOM_CONFIG_NOTIFY,
                buildJsonObject {
                    put("action", "update")
                    put("systemId", currentRoom.room.systemId)
                    put("roomId", roomId)
                    put("room", currentRoom.toJson(currentTrvBoostSupport))
                }
            )
        }
    }

    // Removed rooms are only reported while their system still exists
    previousRooms.keys.filterNot { it in currentRooms }
        .filter { roomId -> previousRooms.getValue(roomId).room.systemId in currentSystems }
        .forEach { roomId ->
            val previousRoom = previousRooms.getValue(roomId)
            // Rooms whose system was deleted get no delete of their own here, because the filter
            // above drops them.
            sendThermostatConfigDelta(
                manager,
                ThermostatActions.ROOM_CONFIG_NOTIFY,
                buildJsonObject {
                    put("action", "delete")
                    put("systemId", previousRoom.room.systemId)
                    put("roomId", roomId)
                    put("room", JsonNull)
                }
            )
        }
}

/**
 * Passes the action name and payload unchanged to sendThermostatNotify. This gives all config
 * deltas one shared place to send from.
 */
private suspend fun sendThermostatConfigDelta(
    manager: WsMessageManager,
    action: String,
    data: JsonElement
) {
    sendThermostatNotify(manager, action, data)
}
