package com.galrenex.thermostatsystem.service

import com.galrenex.common.db.dao.ThermostatRoomDao
import com.galrenex.common.db.dao.ThermostatSystemDao
import com.galrenex.common.db.entity.ThermostatPreferenceEntity
import com.galrenex.common.db.entity.ThermostatRoomEntity
import com.galrenex.common.log.Logger
import com.galrenex.common.model.BoostConfig
import com.galrenex.common.model.ControlMode
import com.galrenex.common.model.ExecutionDevice
import com.galrenex.common.model.ThermostatRoomType
import com.galrenex.common.service_manager.IThermostatSystemService
import com.galrenex.common.service_manager.ThermostatChangeSource
import com.galrenex.common.service_manager.ThermostatRoomInput
import com.galrenex.thermostatsystem.manager.ThermostatSystemControlManager
import com.galrenex.thermostatsystem.manager.ThermostatSystemStatusManager
import com.galrenex.thermostatsystem.validation.ThermostatConfigValidator
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.UUID

class ThermostatSystemLocalService private constructor(
    private val systemDao: ThermostatSystemDao,
    private val roomDao: ThermostatRoomDao,
    private val statusManager: ThermostatSystemStatusManager,
    private val controlManager: ThermostatSystemControlManager,
    private val validator: ThermostatConfigValidator
) : IThermostatSystemService {
    private val writeMutex = Mutex()

    override suspend fun cancelBoost(systemId: String, roomId: String, source: ThermostatChangeSource): ThermostatRoomEntity = logChange(source, "cancel_boost", "systemId=$systemId, roomId=$roomId") {
        // Every read-modify-write goes through this one mutex so that concurrent changes to a room
        // cannot overwrite each other's updates.
        writeMutex.withLock {
            val room = requireRoom(systemId, roomId)
            when (room.type) {
                // The returned room is the one read before the TRV boost was cancelled, not a
                // re-read copy.
                ThermostatRoomType.TRV -> room.also { cancelTrvBoost(it) }
                else -> {
                    // Target the room falls back to once the boost is cleared.
                    val returnTarget = when (room.currentMode) {
                        ControlMode.MANUAL -> room.manualTargetTempC
                        // OFF rooms return to the system's antifrost target; this is null if the
                        // system or its antifrost config is absent.
                        ControlMode.OFF -> systemDao.getSystemById(systemId)?.antifrost?.targetTempC
                        ControlMode.AUTO, null -> room.currentTargetTempC
                    }
                    // Boost is flagged for a pending exit rather than removed; a room with no
                    // boost config gets a fresh one that already carries the exit flag.
                    room.copy(
                        boostConfig = room.boostConfig?.copy(exitPendingClear = true)
                            ?: BoostConfig(0f, null, true),
                        currentTargetTempC = returnTarget,
                        updatedAtMs = System.currentTimeMillis()
                    ).also {
                        roomDao.updateRoom(it)
                    }
                }
            }
        }
    }

    override suspend fun cancelRoomRetry(systemId: String, roomId: String, source: ThermostatChangeSource) {
        logChange(source, "cancel_room_retry", "systemId=$systemId, roomId=$roomId") {
            writeMutex.withLock {
                val room = requireRoom(systemId, roomId)
                // Does nothing when the room has no runtime status or no retry device.
                statusManager.getRoomRuntimeStatus(room.id)?.let { state ->
                    state.retryDeviceId?.let { deviceId ->
                        controlManager.cancelRetry(deviceId, state.retryOutlet)
                    }
                }
            }
        }
    }

    private suspend fun <T> logChange(
        source: ThermostatChangeSource,
        action: String,
        target: String,
        operation: suspend () -> T
    ): T {
        // A single changeId ties together the start line and the success or failure line of one
        // change.
        val changeId = UUID.randomUUID().toString()
        Logger.i(
            "ThermostatLocalService",
            "thermostat_change event=start changeId=$changeId source=${source.logValue} action=$action $target"
        )
        return try {
            operation().also {
                Logger.i("ThermostatLocalService", "thermostat_change event=success changeId=$changeId source=${source.logValue} action=$action")
            }
        } catch (throwable: Exception) {
            Logger.e(
                "ThermostatLocalService",
                "thermostat_change event=failure changeId=$changeId source=${source.logValue} action=$action error=${throwable.javaClass.simpleName} message=${throwable.message}"
            )
            throw throwable
        }
    }

    private fun ExecutionDevice.logValue(): String {
        // A device "d1" with no outlet logs as "d1:default".
        return deviceId + ":" + (outlet ?: "default")
    }

    private suspend fun prepareRoomBundle(input: ThermostatRoomInput): RoomBundle {
        // Input is validated before any ids are generated, so invalid input throws before anything
        // is built.
        validator.validateRoomInput(input)
        val roomId = UUID.randomUUID().toString()
        val entity = ThermostatRoomEntity(
            id = roomId,
            systemId = input.systemId,
            name = input.name.trim(),
            type = input.type,
            temperatureSourceDeviceId = input.temperatureSourceDeviceId,
            executionDevice = input.executionDevice,
            tempHysteresisC = input.tempHysteresisC,
            targetTempConfig = input.targetTempConfig,
            boostConfig = null
        )
        // Preference ids are kept from the input, so schedules that refer to them still match in
        // the bundle check below.
        val preferences = input.preferences.map { preference ->
            ThermostatPreferenceEntity(preference.id, roomId, preference.name, preference.targetTempC)
        }
        // Every schedule gets a fresh id before being bound to the new room.
        val schedules = input.schedules.map { schedule ->
            toScheduleEntity(schedule.copy(id = UUID.randomUUID().toString()), roomId)
        }
        // Schedules are checked only against this bundle's preference ids. The set also collapses
        // any duplicate ids.
        validator.validateScheduleBundle(roomId, schedules, preferences.mapTo(LinkedHashSet()) { it.id })
        return RoomBundle(entity, preferences, schedules)
    }
}
