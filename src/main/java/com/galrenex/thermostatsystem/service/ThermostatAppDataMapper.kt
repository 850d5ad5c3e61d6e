/*
 * Turns thermostat system and room entities, and their runtime status, into string-keyed maps for
 * an app payload. Each suspend overload takes one snapshot from the service's status flows with
 * first() and passes it to a plain overload that only maps, so a caller that already holds a
 * status can skip the service. Room config is built in layers: the room entity, then
 * scheduleCount, then capability flags, then preferences and schedules, each adding keys with map
 * plus. Absent values go through nullable, so their keys stay present.
 */
package com.galrenex.thermostatsystem.service

import com.galrenex.common.db.entity.ThermostatPreferenceEntity
import com.galrenex.common.db.entity.ThermostatRoomEntity
import com.galrenex.common.db.entity.ThermostatRoomWithPreferencesAndSchedules
import com.galrenex.common.db.entity.ThermostatScheduleEntity
import com.galrenex.common.db.entity.ThermostatSystemEntity
import com.galrenex.common.model.ExecutionDevice
import com.galrenex.common.model.ThermostatRoomRuntimeStatus
import com.galrenex.common.model.ThermostatRoomType
import com.galrenex.common.model.ThermostatScheduleRules
import com.galrenex.common.model.isHeating
import com.galrenex.common.service_manager.IThermostatSystemService
import com.galrenex.common.service_manager.ThermostatSystemRuntimeStatus
import com.google.gson.JsonNull
import kotlinx.coroutines.flow.first

class ThermostatAppDataMapper(
    private val service: IThermostatSystemService,
) {
    // Keeps null entries as explicit JSON nulls instead of dropping them.
    private fun nullable(value: Any?): Any = value ?: JsonNull.INSTANCE

    /**
     * Suspends until the system status flow emits, then uses only that first value as a one-time
     * snapshot.
     */
    suspend fun systemStatus(systemId: String): Map<String, Any?> =
        systemStatus(service.observeSystemRuntimeStatus(systemId).first())

    /**
     * The actuator boolean is written as the strings "on" or "off", not as true or false.
     */
    fun systemStatus(status: ThermostatSystemRuntimeStatus): Map<String, Any?> {
        return mapOf(
            "systemId" to status.systemId,
            "power" to mapOf(
                "connectivity" to status.connectivity,
                "actuator" to if (status.actuatorOn) "on" else "off",
            ),
        )
    }

    /**
     * Reads the room flow and then the system flow, one after the other; the system's actuator
     * state is needed only to work out the heating flag.
     */
    suspend fun roomStatus(systemId: String, room: ThermostatRoomEntity): Map<String, Any?> =
        roomStatus(
            systemId = systemId,
            room = room,
            status = service.observeRoomRuntimeStatus(room.id).first(),
            systemActuatorOn = service.observeSystemRuntimeStatus(systemId).first().actuatorOn,
        )

    fun roomStatus(
        systemId: String,
        room: ThermostatRoomEntity,
        status: ThermostatRoomRuntimeStatus,
        systemActuatorOn: Boolean?,
    ): Map<String, Any?> {
        // linkedMapOf keeps insertion order, so keys come out in this order. Fields that belong to
        // one room type are JSON null for every other type: actuatorOn and execDeviceOnline apply
        // only to SensorSwitch, and trvWorkState and trvFault only to TRV. The keys are present
        // either way.
        return linkedMapOf(
            "systemId" to systemId,
            "roomId" to room.id,
            "type" to room.type.name,
            "status" to status.status.name,
            "mode" to status.mode.value,
            "currentTempC" to nullable(status.currentTemp),
            "targetTempC" to nullable(status.targetTemp),
            "lastTempUpdateTimeMs" to nullable(status.lastTempUpdateTime),
            "heating" to status.isHeating(room.type, systemActuatorOn),
            "actuatorOn" to if (room.type == ThermostatRoomType.SensorSwitch) status.isOn else nullable(null),
            "trvWorkState" to if (room.type == ThermostatRoomType.TRV) nullable(status.trvWorkState?.name) else nullable(null),
            "isBoostMode" to status.isBoostMode,
            "boostEndAtMs" to nullable(status.boostEndTime),
            "tempSourceOnline" to status.tempSourceOnline,
            "execDeviceOnline" to if (room.type == ThermostatRoomType.SensorSwitch) status.execDeviceOnline else nullable(null),
            "trvFault" to nullable(if (room.type == ThermostatRoomType.TRV) status.trvFault?.name else null),
            "isRetrying" to status.isRetrying,
            "retryCount" to status.retryCount,
            "nextRetryTimeMs" to nullable(status.nextRetryTime),
            "humidity" to nullable(status.humidity),
            "supportHumidity" to status.supportHumidity,
        )
    }

    /**
     * The system's execution device goes into executionDeviceConfig directly, with no null
     * wrapping, unlike the room version.
     */
    fun systemConfig(system: ThermostatSystemEntity): Map<String, Any?> {
        return mapOf(
            "id" to system.id,
            "name" to system.name,
            "temperatureUnit" to system.temperatureUnit.name,
            "antiFrost" to mapOf("targetTempC" to system.antifrost.targetTempC),
            "executionDevice" to executionDeviceConfig(system.executionDevice),
        )
    }

    fun roomConfig(room: ThermostatRoomWithPreferencesAndSchedules): Map<String, Any?> {
        val scheduleCount = room.schedules.size
        // A list size is never negative, so only the upper bound can fail; require then throws
        // IllegalArgumentException with the count.
        require(scheduleCount in 0..ThermostatScheduleRules.MAX_SCHEDULE_COUNT) {
            "scheduleCount out of range: $scheduleCount"
        }
        // Map plus copies the base map into a new LinkedHashMap, so the base order is kept and
        // scheduleCount is appended last.
        return roomConfig(room.room) + ("scheduleCount" to scheduleCount)
    }

    fun roomConfig(room: ThermostatRoomEntity): Map<String, Any?> {
        return linkedMapOf(
            "id" to room.id,
            "systemId" to room.systemId,
            "name" to room.name,
            "type" to room.type.name,
            "temperatureSourceDeviceId" to room.temperatureSourceDeviceId,
            "executionDevice" to nullable(room.executionDevice?.let { executionDeviceConfig(it) }),
            "tempHysteresisC" to room.tempHysteresisC,
            "targetTempConfig" to mapOf(
                "min" to room.targetTempConfig.min,
                "max" to room.targetTempConfig.max,
            ),
            "currentMode" to nullable(room.currentMode?.value),
            "boostConfig" to nullable(
                room.boostConfig?.let {
                    // Each boost field is wrapped on its own, so a boost config with a missing
                    // duration still keeps both keys.
                    mapOf(
                        "targetTempC" to nullable(it.targetTempC),
                        "durationSeconds" to nullable(it.durationSeconds),
                    )
                },
            ),
        )
    }

    suspend fun roomConfigWithCapabilities(room: ThermostatRoomWithPreferencesAndSchedules): Map<String, Any?> {
        // Only TRV rooms depend on the device's boost support; other room types always report support.
        val trvBoostSupported =
            if (room.room.type == ThermostatRoomType.TRV) {
                // A device that is absent from the snapshot gives null, and == true turns that
                // into false. A TRV room whose device is unknown is therefore reported as
                // unsupported.
                service.getTrvBoostSupportSnapshot().supportByDeviceId[room.room.temperatureSourceDeviceId] == true
            } else {
                true
            }
        // trvBoostDurationSeconds repeats boostConfig.durationSeconds for TRV rooms only; it is
        // null for other types or when there is no boost config.
        return roomConfig(room) + mapOf(
            "boostSupported" to trvBoostSupported,
            "trvBoostDurationSeconds" to nullable(
                if (room.room.type == ThermostatRoomType.TRV) room.room.boostConfig?.durationSeconds else null,
            ),
        )
    }

    suspend fun roomConfigWithState(room: ThermostatRoomWithPreferencesAndSchedules): Map<String, Any?> {
        // Also suspends, because the capabilities layer fetches the boost snapshot. Preferences
        // and schedules keep the room's list order, and an empty list gives an empty array.
        return roomConfigWithCapabilities(room) + mapOf(
            "preferences" to room.preferences.map { preferenceConfig(it) },
            "schedules" to room.schedules.map { scheduleConfig(it) },
        )
    }

    fun preferenceConfig(preference: ThermostatPreferenceEntity): Map<String, Any?> {
        return mapOf(
            "id" to preference.id,
            "name" to preference.name.displayName,
            "targetTempC" to preference.targetTempC,
        )
    }

    /**
     * Days are mapped to their value codes. A schedule may hold a preferenceId, a targetTempC,
     * both or neither, and each missing one is written as an explicit null.
     */
    fun scheduleConfig(schedule: ThermostatScheduleEntity): Map<String, Any?> {
        return linkedMapOf(
            "id" to schedule.id,
            "days" to schedule.days.map { it.value },
            "start" to schedule.start,
            "end" to schedule.end,
            "preferenceId" to nullable(schedule.preferenceId),
            "targetTempC" to nullable(schedule.targetTempC),
        )
    }

    /**
     * A device with no outlet still gets an outlet key, set to JSON null.
     */
    fun executionDeviceConfig(value: ExecutionDevice): Map<String, Any?> {
        return linkedMapOf(
            "deviceId" to value.deviceId,
            "outlet" to nullable(value.outlet),
        )
    }
}
