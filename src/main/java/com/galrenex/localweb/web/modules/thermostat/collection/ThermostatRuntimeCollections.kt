/*
 * Streams thermostat runtime state to WebSocket clients as notify messages. The status collector
 * follows config changes and keeps one coroutine per configured room and one per system. Each
 * system coroutine sends system notifies and also publishes its latest status into a shared state
 * flow, which virtual-switch rooms combine with their own status. One mutex guards the active id
 * sets, the room subscription keys and the last-sent payloads, so a notify goes out only while its
 * id is still configured and its payload differs from the last one sent. Offline devices are
 * forwarded separately, one whole array per emission.
 */
package com.galrenex.localweb.web.modules.thermostat.collection

import com.galrenex.common.model.ThermostatRoomRuntimeStatus
import com.galrenex.common.model.ThermostatRoomType
import com.galrenex.common.service_manager.IThermostatSystemService
import com.galrenex.common.service_manager.ThermostatSystemRuntimeStatus
import com.galrenex.localweb.web.WsMessageManager
import com.galrenex.localweb.web.modules.thermostat.ThermostatActions
import com.galrenex.localweb.web.modules.thermostat.protocol.toJson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonArray
import java.util.concurrent.ConcurrentHashMap

fun CoroutineScope.startThermostatStatusCollection(
    service: IThermostatSystemService,
    manager: WsMessageManager,
): Job = launch(Dispatchers.IO) {
    // Child jobs run on IO threads alongside this loop, so the active sets, subscription keys and
    // last-sent maps below are only read or changed under this lock.
    val mutex = Mutex()
    val activeRoomIds = mutableSetOf<String>()
    val activeSystemIds = mutableSetOf<String>()
    val roomSubscriptionKeys = mutableMapOf<String, RoomStatusSubscriptionKey>()
    // Last payload sent per room, compared against to drop repeats; the system map below does the
    // same per system.
    val currentRoomStatuses = mutableMapOf<String, JsonElement>()
    val currentSystemStatuses = mutableMapOf<String, JsonElement>()
    val roomJobs = mutableMapOf<String, Job>()
    val systemJobs = mutableMapOf<String, Job>()
    // Room jobs on other threads getOrPut here too, so each system gets exactly one flow.
    val systemStatusFlows = ConcurrentHashMap<String, MutableStateFlow<ThermostatSystemRuntimeStatus?>>()

    try {
        // Each config emission triggers a full resync against a fresh snapshot; collect handles
        // emissions one at a time, so resyncs never overlap.
        service.observeConfigChanges().collect {
            val config = service.getConfigSnapshot()
            val roomConfigs = config.flatMap { it.rooms }
            val roomIds = roomConfigs.map { it.room.id }.toSet()
            val systemIds = config.map { it.system.id }.toSet()
            val roomSubscriptionKeyByRoomId = roomConfigs.associate { roomConfig ->
                roomConfig.room.id to RoomStatusSubscriptionKey(
                    systemId = roomConfig.room.systemId,
                    type = roomConfig.room.type,
                )
            }
            val staleRoomIds: Set<String>
            val staleSystemIds: Set<String>
            val previousRoomSubscriptionKeys: Map<String, RoomStatusSubscriptionKey>
            // Stale ids are computed and the active sets swapped in one locked step, so a stale
            // room's job that emits before its cancellation is already rejected by the notify
            // check.
            mutex.withLock {
                staleRoomIds = activeRoomIds - roomIds
                staleSystemIds = activeSystemIds - systemIds
                previousRoomSubscriptionKeys = roomSubscriptionKeys.toMap()
                activeRoomIds.clear()
                activeRoomIds += roomIds
                activeSystemIds.clear()
                activeSystemIds += systemIds
                // Removed rooms lose their key and kept or new rooms get the current one, so an
                // old job whose key no longer matches is silenced.
                roomSubscriptionKeys.keys.retainAll(roomIds)
                roomSubscriptionKeys.putAll(roomSubscriptionKeyByRoomId)
                for (roomId in staleRoomIds) {
                    currentRoomStatuses.remove(roomId)
                }
                for (systemId in staleSystemIds) {
                    currentSystemStatuses.remove(systemId)
                }
            }
            // Cancellation happens outside the lock; a cancelled job may be waiting on this mutex.
            for (roomId in staleRoomIds) {
                roomJobs.remove(roomId)?.cancel()
            }
            for (systemId in staleSystemIds) {
                systemJobs.remove(systemId)?.cancel()
                // Dropping the flow means a system that returns later gets a fresh flow that
                // starts at null.
                systemStatusFlows.remove(systemId)
            }
            for (roomConfig in roomConfigs) {
                val roomId = roomConfig.room.id
                val systemId = roomConfig.room.systemId
                val roomType = roomConfig.room.type
                val subscriptionKey = RoomStatusSubscriptionKey(systemId, roomType)
                val activeJob = roomJobs[roomId]
                val previousSubscriptionKey = previousRoomSubscriptionKeys[roomId]
                // A room restarts when it has no job, its job ended, or its system or type
                // changed; for example, moving a room from system A to B gives a new key, so the
                // old job is cancelled and a new one started.
                if (activeJob == null || !activeJob.isActive || previousSubscriptionKey != subscriptionKey) {
                    activeJob?.cancel()
                    roomJobs[roomId] = launch {
                        val roomStatuses = service.observeRoomRuntimeStatus(roomId)
                        // Only virtual-switch rooms need the system status; getOrPut may create
                        // the flow here before the system loop, which then reuses the same
                        // instance.
                        val systemStatuses = if (roomConfig.room.type == ThermostatRoomType.SensorVirtualSwitch) {
                            systemStatusFlows.getOrPut(roomConfig.room.systemId) {
                                MutableStateFlow(null)
                            }.filterNotNull()
                        } else {
                            null
                        }
                        observeRoomStatusJson(
                            systemId = systemId,
                            type = roomType,
                            roomStatuses = roomStatuses,
                            systemStatuses = systemStatuses,
                        ).collect { payload ->
                            notifyRoomStatusIfChanged(
                                manager = manager,
                                roomId = roomId,
                                payload = payload,
                                statuses = currentRoomStatuses,
                                mutex = mutex,
                                activeRoomIds = activeRoomIds,
                                expectedRoomSubscriptionKeys = roomSubscriptionKeys,
                                expectedSubscriptionKey = subscriptionKey,
                            )
                        }
                    }
                }
            }
            for (system in config) {
                val systemId = system.system.id
                // The flow starts at null and filterNotNull downstream holds virtual-switch rooms
                // back until the first system status arrives.
                val statusFlow = systemStatusFlows.getOrPut(systemId) { MutableStateFlow(null) }
                val activeJob = systemJobs[systemId]
                // Unlike rooms, a running system job is kept across config changes; it is replaced
                // only when missing or finished.
                if (activeJob == null || !activeJob.isActive) {
                    systemJobs[systemId]?.cancel()
                    systemJobs[systemId] = launch {
                        service.observeSystemRuntimeStatus(systemId).distinctUntilChanged().collect { status ->
                            statusFlow.value = status
                            notifySystemStatusIfChanged(
                                manager = manager,
                                systemId = systemId,
                                payload = status.toJson(),
                                statuses = currentSystemStatuses,
                                mutex = mutex,
                                activeSystemIds = activeSystemIds,
                            )
                        }
                    }
                }
            }
        }
    } finally {
        // Runs on both normal completion and cancellation, stopping every child job before the
        // shared state is cleared.
        roomJobs.values.forEach { it.cancel() }
        systemJobs.values.forEach { it.cancel() }
        mutex.withLock {
            roomJobs.clear()
            roomSubscriptionKeys.clear()
            systemJobs.clear()
            systemStatusFlows.clear()
            activeRoomIds.clear()
            activeSystemIds.clear()
        }
    }
}

/**
 * For virtual-switch rooms, combine emits whenever either side changes, pairing the latest room
 * status with the system's actuatorOn; requireNotNull throws if no system flow was passed. Other
 * room types map each status with a null actuator field. distinctUntilChanged drops consecutive
 * equal JSON, for example when only an unused system field changed.
 */
fun observeRoomStatusJson(
    systemId: String,
    type: ThermostatRoomType,
    roomStatuses: Flow<ThermostatRoomRuntimeStatus>,
    systemStatuses: Flow<ThermostatSystemRuntimeStatus>?,
): Flow<JsonElement> = when (type) {
    ThermostatRoomType.SensorVirtualSwitch ->
        combine(
            roomStatuses,
            requireNotNull(systemStatuses),
        ) { roomStatus, systemStatus ->
            roomStatus.toJson(
                systemId = systemId,
                type = type,
                systemActuatorOn = systemStatus.actuatorOn,
            )
        }

    else -> roomStatuses.map { roomStatus ->
        roomStatus.toJson(
            systemId = systemId,
            type = type,
            systemActuatorOn = null,
        )
    }
}.distinctUntilChanged()

/**
 * Sends only if the room is still active, its current key equals the key the job was started with,
 * and the payload differs from the last one sent, so a superseded job can't overwrite a newer
 * room's output.
 */
private suspend fun notifyRoomStatusIfChanged(
    manager: WsMessageManager,
    roomId: String,
    payload: JsonElement,
    statuses: MutableMap<String, JsonElement>,
    mutex: Mutex,
    activeRoomIds: Set<String>,
    expectedRoomSubscriptionKeys: Map<String, RoomStatusSubscriptionKey>,
    expectedSubscriptionKey: RoomStatusSubscriptionKey,
) {
    mutex.withLock {
        if (roomId in activeRoomIds &&
            expectedRoomSubscriptionKeys[roomId] == expectedSubscriptionKey &&
            statuses[roomId] != payload
        ) {
            sendThermostatNotify(
                manager = manager, action = ThermostatActions.ROOM_STATUS_NOTIFY,
                data = payload,
            )
            // Recorded only after a send, so a rejected payload never becomes the comparison
            // baseline.
            statuses[roomId] = payload
        }
    }
}

/**
 * The system version has no key check because system jobs are not restarted when the config
 * changes.
 */
private suspend fun notifySystemStatusIfChanged(
    manager: WsMessageManager,
    systemId: String,
    payload: JsonElement,
    statuses: MutableMap<String, JsonElement>,
    mutex: Mutex,
    activeSystemIds: Set<String>,
) {
    mutex.withLock {
        if (systemId in activeSystemIds && statuses[systemId] != payload) {
            sendThermostatNotify(
                manager = manager, action = ThermostatActions.SYSTEM_STATUS_NOTIFY,
                data = payload,
            )
            statuses[systemId] = payload
        }
    }
}

internal fun CoroutineScope.startThermostatOfflineCollection(
    service: IThermostatSystemService,
    manager: WsMessageManager,
): Job = launch(Dispatchers.IO) {
    // Every emission is sent in full with no comparison to the previous one; an empty list goes
    // out as an empty array.
    service.observeOfflineDevices().collect { offlineDevices ->
        sendThermostatNotify(
            manager = manager, action = ThermostatActions.DEVICES_OFFLINE_NOTIFY,
            data = buildJsonArray {
                offlineDevices.forEach { offlineDevice ->
                    add(
                        offlineDevice.toJson(),
                    )
                }
            },
        )
    }
}
