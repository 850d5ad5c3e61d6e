/*
 * Pushes the full thermostat state to websocket clients as a fixed sequence of notify messages:
 * system and room config, system and room runtime status, supported uiids, the current system id,
 * then offline devices. Config is read from the service once, and room and system statuses are
 * then fetched concurrently, each stream sampled once. System statuses are keyed by system id so
 * each room's status can carry its system's actuator flag. Every message goes through
 * sendThermostatNotify with needAuth set and the caller's sessionId.
 */
package com.galrenex.localweb.web.modules.thermostat.collection

import com.galrenex.common.db.entity.ThermostatRoomWithPreferencesAndSchedules
import com.galrenex.common.model.ThermostatSystemCapabilities
import com.galrenex.common.service_manager.IThermostatSystemService
import com.galrenex.common.service_manager.ThermostatSystemRuntimeStatus
import com.galrenex.common.service_manager.ThermostatSystemSnapshot
import com.galrenex.common.setting_config.ConfigConstants
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.localweb.web.WsMessageManager
import com.galrenex.localweb.web.modules.thermostat.ThermostatActions
import com.galrenex.localweb.web.modules.thermostat.protocol.toJson
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

suspend fun sendThermostatSnapshot(
    service: IThermostatSystemService,
    manager: WsMessageManager,
    sessionId: String? = null,
) {
    // Read once and reused for both config messages and the room list, so config and status
    // messages come from the same snapshot.
    val configSnapshots = service.getConfigSnapshot()
    val trvBoostSnapshot = service.getTrvBoostSupportSnapshot()
    sendThermostatFullConfig(
        manager = manager,
        snapshots = configSnapshots,
        trvBoostSupport = trvBoostSnapshot.supportByDeviceId,
        sessionId = sessionId,
    )
    // Rooms of all systems are flattened into one list; each room still knows its system through
    // room.room.systemId.
    val rooms = configSnapshots.flatMap { it.rooms }

    // coroutineScope waits for both fetches. A failure in one cancels the other and is rethrown
    // here. Each item times out on its own, so the wait is about one second at most, not two.
    val (roomStatusSnapshots, systemStatuses) = kotlinx.coroutines.coroutineScope {
        val roomStatusDeferred = async {
            fetchRoomStatuses(service, rooms)
        }
        val systemStatusDeferred = async {
            fetchSystemStatuses(service, configSnapshots)
        }
        roomStatusDeferred.await() to systemStatusDeferred.await()
    }
    // If two statuses share a systemId, associateBy keeps the later one.
    val systemActuatorMap = systemStatuses.associateBy { it.systemId }

    sendThermostatNotify(
        manager = manager,
        action = ThermostatActions.SYSTEMS_STATUS_NOTIFY,
        data = buildJsonArray {
            systemStatuses.forEach { status ->
                add(status.toJson())
            }
        },
        sessionId = sessionId,
    )

    sendThermostatNotify(
        manager = manager,
        action = ThermostatActions.ROOMS_STATUS_NOTIFY,
        data = buildJsonArray {
            roomStatusSnapshots.forEach { snapshot ->
                val systemStatus = systemActuatorMap[snapshot.room.room.systemId]
                add(
                    snapshot.status.toJson(
                        systemId = snapshot.room.room.systemId,
                        type = snapshot.room.room.type,
                        systemActuatorOn = systemStatus?.actuatorOn,
                    ),
                )
            }
        },
        sessionId = sessionId,
    )

    // These messages are sent one after another in this order, each after the previous send
    // returns.
    sendThermostatSupportUiids(manager, sessionId = sessionId)
    sendCurrentThermostatSystemNotify(manager, sessionId = sessionId)
    sendThermostatNotify(
        manager = manager,
        action = ThermostatActions.DEVICES_OFFLINE_NOTIFY,
        data = buildJsonArray {
            (service.observeOfflineDevices().firstOrNull() ?: emptyList()).forEach { item ->
                add(item.toJson())
            }
        },
        sessionId = sessionId,
    )
}

suspend fun sendCurrentThermostatSystemNotify(
    manager: WsMessageManager,
    sessionId: String? = null,
) {
    // Defaults to an empty string when the setting is absent.
    val currentThermostatSystemId = SecureConfigManager.getString(
        ConfigConstants.CURRENT_THERMOSTAT_SYSTEM_ID,
        "",
    )

    sendThermostatNotify(
        manager = manager,
        action = ThermostatActions.CURRENT_SYSTEM_NOTIFY,
        data = buildJsonObject {
            // A blank id, such as "" or "  ", is sent as JSON null.
            put("systemId", currentThermostatSystemId.takeIf { it.isNotBlank() })
        },
        sessionId = sessionId,
    )
}

// Rooms whose status doesn't arrive within a second are left out.
internal suspend fun fetchRoomStatuses(
    service: IThermostatSystemService,
    rooms: List<ThermostatRoomWithPreferencesAndSchedules>,
): List<RoomRuntimeSnapshot> = kotlinx.coroutines.coroutineScope {
    rooms.map { room ->
        async {
            // The timeout is in milliseconds. A flow that completes without emitting also gives
            // null. Either null is removed by filterNotNull, and the surviving rooms keep their
            // input order.
            withTimeoutOrNull(1_000) {
                service.observeRoomRuntimeStatus(room.room.id).firstOrNull()
            }?.let { status ->
                RoomRuntimeSnapshot(room = room, status = status)
            }
        }
    }.awaitAll().filterNotNull()
}

// Systems whose status doesn't arrive within a second are left out.
internal suspend fun fetchSystemStatuses(
    service: IThermostatSystemService,
    snapshots: List<ThermostatSystemSnapshot>,
): List<ThermostatSystemRuntimeStatus> = kotlinx.coroutines.coroutineScope {
    snapshots.map { snapshot ->
        async {
            withTimeoutOrNull(1_000) {
                // Same sampling and timeout as for rooms, keyed by the system's id.
                service.observeSystemRuntimeStatus(snapshot.system.id).firstOrNull()
            }
        }
    }.awaitAll().filterNotNull()
}

private suspend fun sendThermostatFullConfig(
    manager: WsMessageManager,
    snapshots: List<ThermostatSystemSnapshot>,
    trvBoostSupport: Map<String, Boolean>,
    sessionId: String? = null,
) {
    // One entry per system, in snapshot order.
    sendThermostatNotify(
        manager = manager,
        action = ThermostatActions.SYSTEMS_CONFIG_NOTIFY,
        data = buildJsonArray {
            snapshots.forEach { snapshot ->
                add(snapshot.system.toJson())
            }
        },
        sessionId = sessionId,
    )

    sendThermostatNotify(
        manager = manager,
        action = ThermostatActions.ROOMS_CONFIG_NOTIFY,
        data = buildJsonArray {
            // Rooms of every system go into a single array, and each room is serialized with the
            // whole trvBoostSupport map.
            snapshots.forEach { snapshot ->
                snapshot.rooms.forEach { room ->
                    add(room.toJson(trvBoostSupport))
                }
            }
        },
        sessionId = sessionId,
    )
}

private suspend fun sendThermostatSupportUiids(
    manager: WsMessageManager,
    sessionId: String?,
) {
    // Exec, temp and TRV uiids are sent as three separate messages, each a flat array of ints.
    sendThermostatNotify(
        manager = manager,
        action = ThermostatActions.SUPPORT_EXEC_UIIDS_NOTIFY,
        data = buildJsonArray {
            // Each id is an Int, so the array holds JSON integers.
            ThermostatSystemCapabilities.execUiids.forEach { add(JsonPrimitive(it)) }
        },
        sessionId = sessionId,
    )
    sendThermostatNotify(
        manager = manager,
        action = ThermostatActions.SUPPORT_TEMP_UIIDS_NOTIFY,
        data = buildJsonArray {
            ThermostatSystemCapabilities.tempUiids.forEach { add(JsonPrimitive(it)) }
        },
        sessionId = sessionId,
    )
    sendThermostatNotify(
        manager = manager,
        action = ThermostatActions.SUPPORT_TRV_UIIDS_NOTIFY,
        data = buildJsonArray {
            ThermostatSystemCapabilities.trvUiids.forEach { add(JsonPrimitive(it)) }
        },
        sessionId = sessionId,
    )
}

/**
 * Single path for every thermostat notification in this file, so the auth flag is set in one
 * place.
 */
suspend fun sendThermostatNotify(
    manager: WsMessageManager,
    action: String,
    data: JsonElement,
    sessionId: String? = null,
) {
    // needAuth is always true for these notifications; a null sessionId is passed through
    // unchanged to notify.
    manager.notify(action = action, data = data, needAuth = true, sessionId = sessionId)
}
