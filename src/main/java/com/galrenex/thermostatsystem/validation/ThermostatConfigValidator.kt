/*
 * Checks thermostat system and room configuration and throws IllegalArgumentException through
 * require when a rule fails. Field rules come from ThermostatRules and ThermostatScheduleRules.
 * This class adds the checks that need the device repository or the database: whether devices
 * exist and have the right capabilities, whether an execution device or TRV source is already
 * taken, and whether preferences belong to the room. validateRoomInput chains several of these
 * checks. When editing, callers pass excluded ids or allow flags so that a record does not fail
 * against its own saved state.
 */
package com.galrenex.thermostatsystem.validation

import com.galrenex.common.db.AppDatabase
import com.galrenex.common.db.entity.ThermostatScheduleEntity
import com.galrenex.common.model.ExecutionDevice
import com.galrenex.common.model.Preference
import com.galrenex.common.model.Schedule
import com.galrenex.common.model.ThermostatRoomType
import com.galrenex.common.model.ThermostatRules
import com.galrenex.common.model.ThermostatScheduleRules
import com.galrenex.common.model.ThermostatSystemCapabilities
import com.galrenex.common.protocol.functions.MultiSwitchFunction
import com.galrenex.common.protocol.functions.SeparationsFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.service_manager.ThermostatRoomInput
import com.galrenex.common.service_manager.ThermostatSystemInput
import com.galrenex.common.setting_config.UIIDCommonConfig

/**
 * Throws when the device is missing unless the caller allows it; deviceId is used only in the
 * error message.
 */
fun requireDevicePresentOrAllowed(deviceId: String, allowMissing: Boolean) {
    require(allowMissing) { "Device unavailable: $deviceId" }
}

fun requireValidRoomTypeTransition(
    existingType: ThermostatRoomType,
    requestedType: ThermostatRoomType
) {
    // Passes only when both types are TRV or neither is, so TRV to TRV and moves between non-TRV
    // types are allowed, while any change into or out of TRV fails.
    require((existingType == ThermostatRoomType.TRV) == (requestedType == ThermostatRoomType.TRV)) {
        "TRV room type cannot be changed"
    }
}

class ThermostatConfigValidator(
    private val db: AppDatabase,
    private val deviceRepository: DeviceRepository,
) {

    fun validateSystemInput(input: ThermostatSystemInput) {
        ThermostatRules.validateSystemFields(input.name, input.antifrost, input.executionDevice)
    }

    suspend fun validateExecutionDevice(deviceId: String, allowMissing: Boolean = false, outlet: Int?) {
        val device = deviceRepository.getDeviceById(deviceId)
        // A missing device passes only when allowMissing is true, and then the capability and
        // outlet checks are skipped.
        if (device == null) {
            requireDevicePresentOrAllowed(deviceId, allowMissing)
            return
        }
        val protocol = UIIDCommonConfig.createProtocol(device.uiId) as? SwitchFunction
        require(
            ThermostatSystemCapabilities.isExecUiid(device.uiId) &&
                protocol != null &&
                protocol.isSupportThermostatSystemExecDevice(deviceId)
        ) { "Unsupported execution device: $deviceId" }
        // Protocols that are not multi-switch stop here, and only multi-switch ones go on to the
        // outlet checks.
        val multiSwitch = protocol as? MultiSwitchFunction ?: return
        // A null outlet counts as channel 0; a device with 4 switches accepts channels 0 to 3.
        val channel = outlet ?: 0
        // The channel must be in range and support execution, and a channel with relay separation
        // enabled is rejected; a false result, or null when the protocol is not a
        // SeparationsFunction, passes.
        require(
            channel in 0 until multiSwitch.getSwitchCount(deviceId) &&
                multiSwitch.isOutletSupportThermostatSystemExecDevice(deviceId, channel) &&
                (protocol as? SeparationsFunction)?.isRelaySeparationEnabledForDevice(deviceId, channel) != true
        ) { "Unsupported execution outlet: $deviceId:$channel" }
    }

    suspend fun validateExecutionOccupancy(
        device: ExecutionDevice?,
        excludedSystemId: String?,
        excludedRoomId: String?,
    ) {
        if (device == null) return
        val key = ThermostatRules.executionDeviceKey(device)
        // The excluded ids drop the record being edited so it does not clash with its own stored
        // key; rooms without an execution device are ignored.
        val systemKeys = db.thermostatSystemDao().getAllSystems()
            .filter { it.id != excludedSystemId }
            .map { ThermostatRules.executionDeviceKey(it.executionDevice) }
        val roomKeys = db.thermostatRoomDao().getAllRooms()
            .filter { it.id != excludedRoomId }
            .mapNotNull { room -> room.executionDevice?.let { ThermostatRules.executionDeviceKey(it) } }
        require(key !in systemKeys && key !in roomKeys) { "Execution device occupied" }
    }

    suspend fun validateRoomInput(
        input: ThermostatRoomInput,
        isNew: Boolean = true,
        allowMissingTemperatureSource: Boolean = false,
        allowMissingExecutionDevice: Boolean = false,
    ) {
        ThermostatRules.validateRoomFields(
            input.name,
            input.type,
            input.temperatureSourceDeviceId,
            input.executionDevice,
            input.tempHysteresisC,
            input.targetTempConfig,
        )
        // A missing source passes only with allowMissingTemperatureSource; otherwise TRV rooms
        // need a TRV-capable source and other rooms a temperature-sensor source.
        val source = deviceRepository.getDeviceById(input.temperatureSourceDeviceId)
        if (source == null) {
            requireDevicePresentOrAllowed(input.temperatureSourceDeviceId, allowMissingTemperatureSource)
        } else if (input.type == ThermostatRoomType.TRV) {
            require(ThermostatSystemCapabilities.isTrvUiid(source.uiId)) { "Invalid temperature source" }
        } else {
            require(ThermostatSystemCapabilities.isTempUiid(source.uiId)) { "Invalid temperature source" }
        }
        if (input.type == ThermostatRoomType.TRV) {
            // A TRV device may be the source of only one TRV room, and the room's own id is
            // skipped so saving it again passes.
            val claimed = db.thermostatRoomDao().getAllRooms().any {
                it.id != input.id && it.type == ThermostatRoomType.TRV &&
                    it.temperatureSourceDeviceId == input.temperatureSourceDeviceId
            }
            require(!claimed) { "TRV source occupied" }
        }
        input.executionDevice?.let {
            validateExecutionDevice(it.deviceId, allowMissingExecutionDevice, it.outlet)
        }
        // Preference and schedule checks here run only when isNew is true, and a new TRV room must
        // have neither.
        if (isNew) {
            if (input.type == ThermostatRoomType.TRV) {
                require(input.preferences.isEmpty()) { "TRV does not support preferences" }
                require(input.schedules.isEmpty()) { "TRV does not support schedules" }
            }
            input.preferences.forEach(ThermostatRules::validatePreference)
            // distinctBy keeps one entry per id, so a shorter result means a repeated id; ids a,
            // b, a give 2 against 3 and fail.
            require(input.preferences.distinctBy { it.id }.size == input.preferences.size) { "Duplicate preference id" }
        }
    }

    fun validateRoomTypeTransition(existingType: ThermostatRoomType, requestedType: ThermostatRoomType) {
        requireValidRoomTypeTransition(existingType, requestedType)
    }

    suspend fun validatePreferences(preferences: List<Preference>, roomId: String) {
        preferences.forEach(ThermostatRules::validatePreference)
        require(preferences.distinctBy { it.id }.size == preferences.size) { "Duplicate preference id" }
        preferences.forEach { preference ->
            val existing = db.thermostatPreferenceDao().getPreferenceById(preference.id)
            // An id not yet in the database is allowed, but one already stored must belong to this
            // room.
            require(existing == null || existing.roomId == roomId) { "Preference belongs to another room" }
        }
    }

    suspend fun validateScheduleBundle(
        roomId: String,
        schedules: List<ThermostatScheduleEntity>,
        validPreferenceIds: Set<String>? = null,
    ) {
        // Without a caller-supplied set, the room's stored preference ids become the set passed to
        // validateBundle.
        val preferenceIds = validPreferenceIds
            ?: db.thermostatPreferenceDao().getPreferencesByRoomId(roomId).mapTo(mutableSetOf()) { it.id }
        // Entities are copied field by field into Schedule values before the bundle rules run.
        ThermostatScheduleRules.validateBundle(
            schedules.map { Schedule(it.id, it.days, it.start, it.end, it.preferenceId, it.targetTempC) },
            preferenceIds,
        )
    }
}
