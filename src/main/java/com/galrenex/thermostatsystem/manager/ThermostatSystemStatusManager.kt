/*
 * Keeps live runtime status streams for thermostat rooms, plus a cache of the last status each one
 * emitted. observeRoomRuntimeStatus builds one shared flow per room id. It watches the room
 * record, rebuilds the device-level pipeline only when the room's defining fields change, and
 * stores each distinct status for getRoomRuntimeStatus to read synchronously. Every room flow runs
 * in a child scope of the manager scope, so clearRoomCache can stop one room and cleanup can stop
 * all of them and swap in a fresh manager scope. A single instance is shared process-wide through
 * getInstance.
 */
package com.galrenex.thermostatsystem.manager

import android.content.Context
import com.galrenex.common.db.entity.ThermostatRoomEntity
import com.galrenex.common.log.Logger
import com.galrenex.common.model.ControlMode
import com.galrenex.common.model.ExecutionDevice
import com.galrenex.common.model.FaultState
import com.galrenex.common.model.RoomStatus
import com.galrenex.common.model.ThermostatRoomRuntimeStatus
import com.galrenex.common.model.ThermostatRoomType
import com.galrenex.common.model.WorkState
import com.galrenex.common.protocol.uiids.UIID278Protocol
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.thermostat_system.ThermostatRoomRepositoryImpl
import com.galrenex.common.repository.thermostat_system.ThermostatSystemRepositoryImpl
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.thermostatsystem.datasource.ThermostatRoomDataSourceFactory
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.shareIn

/**
 * Built only through getInstance, which hands in the application context.
 */
class ThermostatSystemStatusManager private constructor(
    internal val context: Context
) {

    private val deviceRepository: DeviceRepository =
        DeviceRepository.getInstance(context)
    private val thermostatSystemRepository: ThermostatSystemRepositoryImpl =
        ThermostatSystemRepositoryImpl.getInstance(context)
    private val thermostatRoomRepository: ThermostatRoomRepositoryImpl =
        ThermostatRoomRepositoryImpl.getInstance(context)
    private val dataSourceFactory: ThermostatRoomDataSourceFactory =
        ThermostatRoomDataSourceFactory.getInstance(context)

    /**
     * Keeps each room's shared flow together with the scope running it, so removing the entry can
     * cancel that room's sharing coroutine.
     */
    private data class RoomStatusFlowEntry(
        val scope: CoroutineScope,
        val flow: Flow<ThermostatRoomRuntimeStatus>
    )

    /**
     * Key for distinctUntilChangedBy: data-class equality over these four fields means edits to
     * any other entity field do not restart the device pipeline, and a missing room maps to a null
     * key.
     */
    private data class RoomRuntimeDefinition(
        val systemId: String,
        val type: ThermostatRoomType,
        val temperatureSourceDeviceId: String,
        val executionDevice: ExecutionDevice?
    )

    /**
     * Filled only by the onEach step of a room's shared flow, so it is empty for a room until its
     * flow has been collected and has emitted at least once.
     */
    private val roomRuntimeStatusCache = ConcurrentHashMap<String, ThermostatRoomRuntimeStatus>()
    /**
     * One entry per room id, so repeated observe calls reuse the same upstream collection instead
     * of starting another.
     */
    private val roomStatusFlowCache = ConcurrentHashMap<String, RoomStatusFlowEntry>()
    /**
     * A var because cleanup replaces it, and room scopes created after that are parented to the
     * new scope.
     */
    private var scope: CoroutineScope = createManagerScope()

    /**
     * Returns null for a room that was never observed, has been cleared, or has not emitted yet.
     */
    fun getRoomRuntimeStatus(roomId: String): ThermostatRoomRuntimeStatus? {
        return roomRuntimeStatusCache[roomId]
    }

    fun observeRoomRuntimeStatus(roomId: String): Flow<ThermostatRoomRuntimeStatus> {
        return roomStatusFlowCache.getOrPut(roomId) {
            // Parented to the manager's Job, so cancelling the manager scope cancels every room
            // scope, while a SupervisorJob keeps one room's failure from cancelling other rooms.
            val roomScope = CoroutineScope(scope.coroutineContext + SupervisorJob(scope.coroutineContext[Job]))
            // distinctUntilChanged drops a status equal to the previous one before it is cached.
            // WhileSubscribed(5_000) keeps the upstream alive for 5 s after the last subscriber
            // leaves, so a quick resubscribe does not rebuild it. replay = 1 hands new subscribers
            // the latest status at once.
            val flow = thermostatRoomRepository.observeThermostatRoom(roomId)
                .distinctUntilChangedBy { room ->
                    room?.let {
                        RoomRuntimeDefinition(
                            systemId = it.systemId,
                            type = it.type,
                            temperatureSourceDeviceId = it.temperatureSourceDeviceId,
                            executionDevice = it.executionDevice
                        )
                    }
                }
                .flatMapLatest { room ->
                    if (room == null) {
                        // A null room record yields a single INVALID status and nothing more until
                        // the record reappears.
                        flowOf(createInvalidStatus(roomId))
                    } else {
                        // flatMapLatest cancels the previous definition's device collection before
                        // this one starts.
                        observeRoomRuntimeStatusInternal(room)
                    }
                }
                .distinctUntilChanged()
                .onEach { status -> roomRuntimeStatusCache[roomId] = status }
                .shareIn(
                    scope = roomScope,
                    started = SharingStarted.WhileSubscribed(5_000),
                    replay = 1
                )
            // Stored only if no entry exists; every later call returns this entry's flow.
            RoomStatusFlowEntry(scope = roomScope, flow = flow)
        }.flow
    }

    suspend fun observeSystemExecStatus(systemId: String): Flow<ExecDeviceStatus> {
        // Each new system record cancels the collection started for the previous record, and
        // consecutive equal ExecDeviceStatus values are dropped.
        return thermostatSystemRepository.observeThermostatSystem(systemId)
            .flatMapLatest { system -> systemExecStatusFlow(system) }
            .distinctUntilChanged()
    }

    /**
     * Reports false only when a UIID 278 device explicitly marks this outlet as false. An outlet
     * absent from the map counts as valid, so with outlet 2, {1=false} gives true and {2=false}
     * gives false.
     */
    internal fun observeRelaySeparationValidity(
        uiId: Int,
        deviceId: String,
        outlet: Int?
    ): Flow<Boolean> {
        // Only UIID 278 devices report relay separation per outlet
        if (uiId != 278 || outlet == null) {
            return flowOf(true)
        }
        // Relies on createProtocol(278) returning a UIID278Protocol; any other type makes the cast
        // throw.
        val relaySeparationFlow = (UIIDCommonConfig.createProtocol(278) as UIID278Protocol)
            .getRelaySeparationFlow(deviceId)
        return relaySeparationFlow.map { separationMap ->
            separationMap[outlet] ?: true
        }
    }

    internal fun observeRoomRuntimeStatusInternal(
        roomEntity: ThermostatRoomEntity
    ): Flow<ThermostatRoomRuntimeStatus> {
        // A fresh data source is created each time the pipeline is rebuilt for a changed room
        // definition.
        val dataSource = dataSourceFactory.createDataSource(roomEntity)

        // Seven grouped flows, together with the entity and this manager, go to
        // RoomRuntimeStatusCombineFlow. Online flags that are null count as offline (== true), and
        // a null boost or humidity value becomes (false, null).
        return RoomRuntimeStatusCombineFlow(arrayOf(
            observeDeviceValidity(roomEntity),
            RoomTemperatureUnitFlow(thermostatRoomRepository.observeRoomWithSystem(roomEntity.id)),
            combine(
                dataSource.observeTempSourceOnline(),
                dataSource.observeExecDeviceOnline(),
                dataSource.observeTrvFault()
            ) { tempSourceOnline, execDeviceOnline, trvFault ->
                DeviceStatus(tempSourceOnline == true, execDeviceOnline == true, trvFault)
            },
            combine(
                dataSource.observeCurrentTemperature(),
                dataSource.observeTargetTemperature()
            ) { currentTemp, targetTemp ->
                createTemperatureData(currentTemp, targetTemp)
            },
            combine(
                dataSource.observeControlMode(),
                dataSource.observeActuatorSwitch()
            ) { controlMode, actuatorSwitch ->
                ControlData(controlMode, actuatorSwitch)
            },
            combine(
                dataSource.observeBoostMode(),
                dataSource.observeTrvWorkState(),
                dataSource.observeRetryState()
            ) { boost, trvWorkState, retryState ->
                SpecialStatus(boost ?: (false to null), trvWorkState, retryState)
            },
            RoomHumidityDataFlow(dataSource.observeHumidity().map { it ?: (false to null) })
        ), roomEntity, this)
    }

    /**
     * Valid only when the temperature source is in the in-screen device list, any execution device
     * is also listed, and its outlet is not marked false for relay separation. A room without an
     * execution device passes the last two checks. combine emits nothing until all three flows
     * have emitted.
     */
    private fun observeDeviceValidity(roomEntity: ThermostatRoomEntity): Flow<Boolean> {
        val tempSourceValidity = deviceRepository
            .getInScreenListDeviceFlowById(roomEntity.temperatureSourceDeviceId)
            .map { it != null }
        val executionDeviceValidity = roomEntity.executionDevice
            ?.let { execDevice ->
                deviceRepository.getInScreenListDeviceFlowById(execDevice.deviceId)
                    .map { it != null }
            } ?: flowOf(true)
        // Looks up the same device flow again; a missing device gives false here, just as it does
        // in executionDeviceValidity.
        val relaySeparationValidity = roomEntity.executionDevice
            ?.let { execDevice ->
                deviceRepository.getInScreenListDeviceFlowById(execDevice.deviceId)
                    .flatMapLatest { commonDevice ->
                        if (commonDevice == null) {
                            flowOf(false)
                        } else {
                            observeRelaySeparationValidity(
                                uiId = commonDevice.uiId,
                                deviceId = commonDevice.deviceId,
                                outlet = execDevice.outlet
                            )
                        }
                    }
            } ?: flowOf(true)

        return combine(
            tempSourceValidity,
            executionDeviceValidity,
            relaySeparationValidity
        ) { tempValidity, execValidity, relayValidity ->
            tempValidity && execValidity && relayValidity
        }
    }

    /**
     * Worked cases: a TRV with its temperature source online and no fault is ONLINE even when
     * execDeviceOnline is false. SensorSwitch needs both devices online. SensorVirtualSwitch looks
     * only at the temperature source. The when has no else branch, so adding a room type requires
     * a new case here.
     */
    internal fun determineRoomStatus(
        roomEntity: ThermostatRoomEntity,
        tempSourceOnline: Boolean,
        execDeviceOnline: Boolean,
        trvFault: FaultState?
    ): RoomStatus {
        return when (roomEntity.type) {
            ThermostatRoomType.TRV -> if (tempSourceOnline && trvFault == null) {
                RoomStatus.ONLINE
            } else {
                RoomStatus.OFFLINE
            }
            ThermostatRoomType.SensorSwitch -> if (tempSourceOnline && execDeviceOnline) {
                RoomStatus.ONLINE
            } else {
                RoomStatus.OFFLINE
            }
            ThermostatRoomType.SensorVirtualSwitch -> if (tempSourceOnline) {
                RoomStatus.ONLINE
            } else {
                RoomStatus.OFFLINE
            }
        }
    }

    /**
     * The status emitted when the room record is null. The fields are passed by position, so their
     * order must match the ThermostatRoomRuntimeStatus constructor.
     */
    internal fun createInvalidStatus(roomId: String): ThermostatRoomRuntimeStatus {
        return ThermostatRoomRuntimeStatus(
            roomId,
            RoomStatus.INVALID,
            false,
            "",
            false,
            null,
            null,
            null,
            null,
            null,
            null,
            false,
            ControlMode.MANUAL,
            false,
            false,
            null,
            null,
            null,
            false,
            0,
            null,
            null,
            null
        )
    }

    /**
     * Cancels the room's sharing coroutine, so existing collectors of the old shared flow stop
     * getting values but are not completed. The next observe call builds a new flow.
     */
    fun clearRoomCache(roomId: String) {
        roomRuntimeStatusCache.remove(roomId)
        roomStatusFlowCache.remove(roomId)?.scope?.cancel()
        Logger.d(TAG, "Cleared cache for room: $roomId")
    }

    private fun createManagerScope(): CoroutineScope {
        // Runs the repository and device flows on the IO dispatcher; the SupervisorJob keeps a
        // failed child from cancelling the scope.
        return CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }

    /**
     * The new scope is installed before the old one is cancelled, so an observe call arriving
     * during cleanup is parented to a live scope.
     */
    fun cleanup() {
        roomRuntimeStatusCache.clear()
        roomStatusFlowCache.values.forEach { it.scope.cancel() }
        roomStatusFlowCache.clear()
        val oldScope = scope
        scope = createManagerScope()
        oldScope.cancel()
        Logger.d(TAG, "Status manager cleaned up")
    }

    internal data class DeviceStatus(
        val tempSourceOnline: Boolean,
        val execDeviceOnline: Boolean,
        val trvFault: FaultState?
    )

    internal data class TemperatureData(
        val currentTemp: Float?,
        val targetTemp: Float?,
        val lastTempUpdateTime: Long?
    )

    internal data class ControlData(
        val mode: ControlMode?,
        val isOn: Boolean?
    )

    /**
     * boostMode is (false, null) whenever the boost source emits null.
     */
    internal data class SpecialStatus(
        val boostMode: Pair<Boolean, Long?>,
        val trvWorkState: WorkState?,
        val retryState: ThermostatSystemControlManager.RetryState?
    )

    internal data class HumidityData(
        val humidity: Float?,
        val supportHumidity: Boolean
    )

    /**
     * A data class, so distinctUntilChanged compares all four fields. invalid and unavailable
     * differ only in the unavailable flag, offline is valid but not online, and onlineOn and
     * onlineOff equal online(true) and online(false).
     */
    data class ExecDeviceStatus(
        val validity: Boolean,
        val isOnline: Boolean,
        val isOn: Boolean,
        val unavailable: Boolean = false
    ) {
        companion object {
            fun invalid() = ExecDeviceStatus(
                validity = false,
                isOnline = false,
                isOn = false
            )

            fun unavailable() = ExecDeviceStatus(
                validity = false,
                isOnline = false,
                isOn = false,
                unavailable = true
            )

            fun offline() = ExecDeviceStatus(
                validity = true,
                isOnline = false,
                isOn = false
            )

            fun online(isOn: Boolean) = ExecDeviceStatus(
                validity = true,
                isOnline = true,
                isOn = isOn
            )

            fun onlineOn() = ExecDeviceStatus(
                validity = true,
                isOnline = true,
                isOn = true
            )

            fun onlineOff() = ExecDeviceStatus(
                validity = true,
                isOnline = true,
                isOn = false
            )
        }
    }

    companion object {
        private const val TAG = "ThermostatSystemStatusManager"

        /**
         * Volatile together with the second null check inside synchronized ensures only one
         * instance is created and every thread sees it.
         */
        @Volatile
        private var INSTANCE: ThermostatSystemStatusManager? = null

        fun getInstance(context: Context): ThermostatSystemStatusManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: ThermostatSystemStatusManager(context.applicationContext)
                    .also { INSTANCE = it }
            }
        }
    }
}
