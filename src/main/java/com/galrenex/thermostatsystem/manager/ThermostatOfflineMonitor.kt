/*
 * Watches every thermostat system and its rooms, and reports when a room's temperature source
 * device or optional execution device stays offline past a threshold while the room is not in OFF
 * mode. Control flows in layers: start launches one collector over all systems, that collector
 * keeps one room-observing job per system, each room gets a listener on its runtime status, and
 * each offline device gets a delayed job that marks it in ThermostatOfflineDeviceRegistry and
 * emits an alert. The concurrent maps, keyed by system id, room id or device id, tie these jobs
 * together so stopRoomListener and cleanupRoomDevices can cancel them and mark devices online
 * again. After release, start must be called again to resume, since it builds a fresh scope.
 */
package com.galrenex.thermostatsystem.manager

import android.content.Context

import com.galrenex.common.db.entity.ThermostatRoomEntity
import com.galrenex.common.log.Logger
import com.galrenex.common.model.ControlMode
import com.galrenex.common.model.ExecutionDevice
import com.galrenex.common.model.RoomStatus
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.thermostat_system.ThermostatSystemRepositoryImpl
import com.galrenex.common.service_manager.ThermostatOfflineDevice
import com.galrenex.common.service_manager.ThermostatOfflineDeviceRegistry

import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * 恒温系统级离线监控。
 * 订阅系统/房间运行状态（来自 ThermostatSystemStatusManager）。
 * 测温设备 & 执行设备在非 OFF 模式下离线 ≥5 分钟 → 登记到 ThermostatOfflineDeviceRegistry 并推送 alert。
 */
class ThermostatOfflineMonitor private constructor(
    private val context: Context
) {

    companion object {
        private const val TAG = "ThermostatOfflineMonitor"

        /**
         * 5 × 60 × 1000 = 300000 ms, the wait before an offline device is registered and alerted.
         */
        private const val OFFLINE_THRESHOLD_MS = 5L * 60 * 1000  // 5 分钟

        @Volatile
        private var instance: ThermostatOfflineMonitor? = null

        /**
         * Double-checked locking around the volatile field; only the application context is kept,
         * and the context passed on later calls is ignored.
         */
        fun getInstance(context: Context): ThermostatOfflineMonitor {
            return instance ?: synchronized(this) {
                instance ?: ThermostatOfflineMonitor(context.applicationContext).also {
                    instance = it
                }
            }
        }
    }

    sealed class OfflineAlert {
        data class DeviceOffline(val device: ThermostatOfflineDevice) : OfflineAlert()
        data class DeviceRecovered(val deviceId: String) : OfflineAlert()
    }

    private val statusManager = ThermostatSystemStatusManager.getInstance(context)
    private val thermostatSystemRepository = ThermostatSystemRepositoryImpl.getInstance(context)
    private val deviceRepository = DeviceRepository.getInstance(context)

    /**
     * A var because start replaces it with a new scope each time, as release cancels the old one
     * for good.
     */
    private var scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Keyed by device id; an entry stays after its delay job has finished, so it is only removed
     * by a recovery, INVALID status or room cleanup.
     */
    private val deviceDelayJobs = ConcurrentHashMap<String, Job>()
    /**
     * Device id to the room it was last reported offline in, used by stopRoomListener when
     * roomEntities no longer has the room.
     */
    private val deviceRoomMap = ConcurrentHashMap<String, ThermostatRoomEntity>()
    private val activeRoomListeners = ConcurrentHashMap<String, Job>()
    private val systemRoomObserveJobs = ConcurrentHashMap<String, Job>()
    private val roomSystemIds = ConcurrentHashMap<String, String>()
    private val roomEntities = ConcurrentHashMap<String, ThermostatRoomEntity>()
    private val roomListenerKeys = ConcurrentHashMap<String, RoomListenerKey>()
    /**
     * System ids from the latest emission of all systems, checked by observeSystemRooms to ignore
     * systems that were dropped.
     */
    private val activeSystemIds = ConcurrentHashMap.newKeySet<String>()
    @Volatile
    private var started = false

    /**
     * Without a subscriber, tryEmit drops the alert; with subscribers, alerts beyond the 32
     * buffered slots make tryEmit return false and are lost.
     */
    private val _alerts = MutableSharedFlow<OfflineAlert>(extraBufferCapacity = 32)
    val alerts: SharedFlow<OfflineAlert> = _alerts.asSharedFlow()

    /**
     * A second start before release returns at once, so collectors are not duplicated.
     */
    fun start() {
        if (started) {
            return
        }
        started = true
        scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        scope.launch { observeRoomOnlineStatus() }
    }

    /**
     * Jobs are cancelled before their maps are cleared, the whole registry is emptied, and the
     * scope is cancelled last.
     */
    fun release() {
        started = false
        systemRoomObserveJobs.values.forEach { it.cancel() }
        systemRoomObserveJobs.clear()
        activeRoomListeners.values.forEach { it.cancel() }
        activeRoomListeners.clear()
        deviceDelayJobs.values.forEach { it.cancel() }
        deviceDelayJobs.clear()
        deviceRoomMap.clear()
        roomSystemIds.clear()
        roomEntities.clear()
        roomListenerKeys.clear()
        activeSystemIds.clear()
        ThermostatOfflineDeviceRegistry.clear()
        scope.cancel()
    }

    private suspend fun observeRoomOnlineStatus() {
        thermostatSystemRepository.observeAllThermostatSystems().collect { systems ->
            val currentSystemIds = systems.map { it.id }.toSet()
            // retainAll followed by addAll makes the set equal to the current ids without ever
            // passing through an empty state that would make every observeSystemRooms emission be
            // skipped.
            activeSystemIds.retainAll(currentSystemIds)
            activeSystemIds.addAll(currentSystemIds)

            (systemRoomObserveJobs.keys - currentSystemIds).forEach { staleSystemId ->
                systemRoomObserveJobs.remove(staleSystemId)?.cancel()
                // For each removed system, every room mapped to it is stopped, which also marks
                // its devices online.
                roomSystemIds
                    .filterValues { it == staleSystemId }
                    .keys
                    .forEach(::stopRoomListener)
            }

            // Systems with a live job are skipped; a system whose job has finished or been
            // cancelled gets a new one.
            systems.forEach { system ->
                if (systemRoomObserveJobs[system.id]?.isActive == true) {
                    return@forEach
                }

                val job = scope.launch {
                    observeSystemRooms(system.id)
                }
                systemRoomObserveJobs[system.id] = job
            }
        }
    }

    private suspend fun observeSystemRooms(systemId: String) {
        thermostatSystemRepository.observeThermostatSystemWithRooms(systemId).collect { systemWithRooms ->
            if (systemId !in activeSystemIds) {
                return@collect
            }
            // A null result counts as a system with no rooms, so every room of that system is
            // stopped below.
            val rooms = systemWithRooms?.rooms.orEmpty()
            val currentRoomIds = rooms.map { it.id }.toSet()

            roomSystemIds
                .filterValues { it == systemId }
                .keys
                .forEach { oldRoomId ->
                    if (oldRoomId !in currentRoomIds) {
                        stopRoomListener(oldRoomId)
                    }
                }

            // A running listener is reused only when its devices are unchanged, and just the
            // stored entity is refreshed; the listener itself keeps the entity it was launched
            // with.
            rooms.forEach { room ->
                val listenerKey = room.toListenerKey()
                val isSameListener = roomListenerKeys[room.id] == listenerKey
                if (activeRoomListeners[room.id]?.isActive == true && isSameListener) {
                    roomSystemIds[room.id] = systemId
                    roomEntities[room.id] = room
                    return@forEach
                }
                // A device change stops the old listener first, marking the old devices online,
                // then starts one with the new key.
                stopRoomListener(room.id)
                roomSystemIds[room.id] = systemId
                startRoomListener(room, listenerKey)
            }
        }
    }

    private fun startRoomListener(roomEntity: ThermostatRoomEntity, listenerKey: RoomListenerKey) {
        roomEntities[roomEntity.id] = roomEntity
        roomListenerKeys[roomEntity.id] = listenerKey
        val job = scope.launch {
            observeSingleRoomOnlineStatus(roomEntity, listenerKey)
        }
        activeRoomListeners[roomEntity.id] = job
    }

    private fun stopRoomListener(roomId: String) {
        roomSystemIds.remove(roomId)
        roomListenerKeys.remove(roomId)
        val roomEntity = roomEntities.remove(roomId)
            ?: deviceRoomMap.values.firstOrNull { it.id == roomId }
        activeRoomListeners.remove(roomId)?.cancel()
        if (roomEntity != null) {
            cleanupRoomDevices(roomEntity)
        }
    }

    /** 把 room 的各在线输入字段汇总成 listener key，用于判定 room 字段变化时是否需要重启 listener。 */
    private fun ThermostatRoomEntity.toListenerKey(): RoomListenerKey {
        return RoomListenerKey(
            temperatureSourceDeviceId = temperatureSourceDeviceId,
            executionDevice = executionDevice
        )
    }

    /**
     * Each device is marked online, which emits DeviceRecovered even if it was never registered
     * offline.
     */
    private fun cleanupRoomDevices(room: ThermostatRoomEntity) {
        deviceDelayJobs[room.temperatureSourceDeviceId]?.cancel()
        deviceDelayJobs.remove(room.temperatureSourceDeviceId)
        deviceRoomMap.remove(room.temperatureSourceDeviceId)
        markOnline(room.temperatureSourceDeviceId)
        room.executionDevice?.let {
            deviceDelayJobs[it.deviceId]?.cancel()
            deviceDelayJobs.remove(it.deviceId)
            deviceRoomMap.remove(it.deviceId)
            markOnline(it.deviceId)
        }
    }

    private suspend fun observeSingleRoomOnlineStatus(
        roomEntity: ThermostatRoomEntity,
        listenerKey: RoomListenerKey
    ) {
        // Only changes in the four mapped fields pass distinctUntilChanged, and collectLatest
        // cancels a handler still waiting on the device lookup when a newer status arrives.
        statusManager.observeRoomRuntimeStatus(roomEntity.id)
            .map { status ->
                RoomRuntimeObserve(
                    status = status.status,
                    mode = status.mode,
                    tempSourceOnline = status.tempSourceOnline,
                    execDeviceOnline = status.execDeviceOnline
                )
            }
            .distinctUntilChanged()
            .collectLatest { observe ->
                if (roomListenerKeys[roomEntity.id] != listenerKey) {
                    return@collectLatest
                }

                // An INVALID room is handled like a recovery: pending countdowns end and both
                // devices are marked online.
                if (observe.status == RoomStatus.INVALID) {
                    deviceDelayJobs[roomEntity.temperatureSourceDeviceId]?.cancel()
                    deviceDelayJobs.remove(roomEntity.temperatureSourceDeviceId)
                    deviceRoomMap.remove(roomEntity.temperatureSourceDeviceId)
                    markOnline(roomEntity.temperatureSourceDeviceId)
                    roomEntity.executionDevice?.let { execDevice ->
                        deviceDelayJobs[execDevice.deviceId]?.cancel()
                        deviceDelayJobs.remove(execDevice.deviceId)
                        deviceRoomMap.remove(execDevice.deviceId)
                        markOnline(execDevice.deviceId)
                    }
                    return@collectLatest
                }

                handleDeviceOnlineStateChange(
                    room = roomEntity,
                    deviceId = roomEntity.temperatureSourceDeviceId,
                    online = observe.tempSourceOnline,
                    mode = observe.mode
                )
                roomEntity.executionDevice?.let { execDevice ->
                    handleDeviceOnlineStateChange(
                        room = roomEntity,
                        deviceId = execDevice.deviceId,
                        online = observe.execDeviceOnline,
                        mode = observe.mode
                    )
                }
            }
    }

    /**
     * The device lookup suspends, so the key is checked again after it returns in case the room's
     * listener was restarted meanwhile.
     */
    private suspend fun handleDeviceOnlineStateChange(
        room: ThermostatRoomEntity,
        deviceId: String,
        online: Boolean,
        mode: ControlMode
    ) {
        val device = deviceRepository.getDeviceById(deviceId)
        if (roomListenerKeys[room.id] != room.toListenerKey()) {
            return
        }
        if (device == null) {
            Logger.w(TAG, "Device not found: $deviceId")
            return
        }

        val deviceName = device.name
        // Only offline plus a non-OFF mode starts a countdown; every other case, such as an
        // offline device in OFF mode, falls to the recovery branch.
        if (!online && mode != ControlMode.OFF) {
            // Repeated offline reports keep the first countdown and its timestamp instead of
            // restarting the 5 minutes.
            if (deviceDelayJobs.containsKey(deviceId)) {
                Logger.w(TAG, "Device offline: ${room.name} - $deviceName, delay job already exists")
                return
            }
            deviceRoomMap[deviceId] = room
            // Taken when the device is first seen offline, so offlineAt is about 300000 ms earlier
            // than the alert.
            val offlineTimestamp = System.currentTimeMillis()
            val job = scope.launch {
                delay(OFFLINE_THRESHOLD_MS)
                // The registry is updated before the alert, so a subscriber reacting to it already
                // finds the device registered.
                ThermostatOfflineDeviceRegistry.markOffline(
                    ThermostatOfflineDevice(
                        deviceId = deviceId,
                        deviceName = deviceName,
                        offlineAt = offlineTimestamp
                    )
                )
                _alerts.tryEmit(OfflineAlert.DeviceOffline(
                    ThermostatOfflineDevice(
                        deviceId = deviceId,
                        deviceName = deviceName,
                        offlineAt = offlineTimestamp
                    )
                ))
            }
            deviceDelayJobs[deviceId] = job
        } else {
            // Cancelling does nothing if the countdown already fired; markOnline then clears the
            // registry entry and emits the recovery.
            deviceDelayJobs[deviceId]?.cancel()
            deviceDelayJobs.remove(deviceId)
            deviceRoomMap.remove(deviceId)
            markOnline(deviceId)
        }
    }

    private fun markOnline(deviceId: String) {
        ThermostatOfflineDeviceRegistry.markOnline(deviceId)
        _alerts.tryEmit(OfflineAlert.DeviceRecovered(deviceId))
    }

    /**
     * Compared by value, so a change in the temperature source id or in the execution device
     * restarts the room's listener.
     */
    private data class RoomListenerKey(
        val temperatureSourceDeviceId: String,
        val executionDevice: ExecutionDevice?
    )

    /**
     * Value equality here is what lets distinctUntilChanged drop repeated statuses.
     */
    data class RoomRuntimeObserve(
        val status: RoomStatus,
        val mode: ControlMode,
        val tempSourceOnline: Boolean,
        val execDeviceOnline: Boolean
    )
}
