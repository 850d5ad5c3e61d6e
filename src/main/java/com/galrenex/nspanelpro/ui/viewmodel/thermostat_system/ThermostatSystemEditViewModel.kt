/*
 * Holds the editable draft of one thermostat system and its rooms, and turns UI edits into draft
 * changes plus calls to the thermostat system service and repositories. loadThermostatSystem fills
 * _systemDraft from storage. startEditRoom selects a room or creates one, and that id drives
 * editingRoom; room-level edits go through updateEditingRoom. Rooms whose id starts with "temp_"
 * live only in the draft, so saving their schedules and preferences stays local. Schedule editing,
 * boost settings and schedule import each keep their own state flow beside the system draft.
 * startEditRoom must run before any room-level method, because those read _editingRoomId and
 * either do nothing or throw when it is null.
 */
package com.galrenex.nspanelpro.ui.viewmodel.thermostat_system

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.db.entity.ThermostatRoomEntity
import com.galrenex.common.db.entity.ThermostatRoomWithPreferencesAndSchedules
import com.galrenex.common.log.Logger
import com.galrenex.common.model.ControlMode
import com.galrenex.common.model.DayOfWeek
import com.galrenex.common.model.ExecutionDevice
import com.galrenex.common.model.Preference
import com.galrenex.common.model.PreferenceName
import com.galrenex.common.model.Schedule
import com.galrenex.common.model.TargetTempConfig
import com.galrenex.common.model.TemperatureUnit
import com.galrenex.common.model.ThermostatRoomType
import com.galrenex.common.model.ThermostatRules
import com.galrenex.common.model.ThermostatScheduleRules
import com.galrenex.common.model.ThermostatSystem
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.protocol.functions.TargetTemperatureFunction
import com.galrenex.common.protocol.uiids.UIID278Protocol
import com.galrenex.common.repository.ChannelNameRepository
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.thermostat_system.ThermostatRoomRepositoryImpl
import com.galrenex.common.repository.thermostat_system.ThermostatSystemRepositoryImpl
import com.galrenex.common.service_manager.IThermostatSystemService
import com.galrenex.common.service_manager.ThermostatImportSchedulesInput
import com.galrenex.common.service_manager.ThermostatRoomInput
import com.galrenex.common.service_manager.ThermostatSystemInput
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.nspanelpro.config.thermostat_system.ThermostatSystemConfig
import com.galrenex.nspanelpro.models.AntifrostDraft
import com.galrenex.nspanelpro.models.ExecutionDeviceDraft
import com.galrenex.nspanelpro.models.ScheduleDraft
import com.galrenex.nspanelpro.models.ThermostatRoomDraft
import com.galrenex.nspanelpro.models.ThermostatSystemDraft
import com.galrenex.nspanelpro.models.ThermostatSystemExecDeviceChannelItem
import com.galrenex.nspanelpro.models.ThermostatSystemExecDeviceItem
import com.galrenex.nspanelpro.models.toDomain
import com.galrenex.nspanelpro.utils.ClosestSlotResult
import com.galrenex.nspanelpro.utils.TempItem
import com.galrenex.nspanelpro.utils.requireThermostatSystemService
import com.galrenex.nspanelpro.utils.ThermostatSystemTempUtil
import com.veltaFen.R
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

class ThermostatSystemEditViewModel : ViewModel() {

    /**
     * Log tag shared by the android Log calls and the Logger calls in this class.
     */
    private val TAG = "ThermostatSystemEditViewModel"

    /**
     * Single source of truth for the system being edited; every update replaces the whole draft
     * through copy, and editingRoom is derived from it.
     */
    private val _systemDraft = MutableStateFlow(ThermostatSystemDraft())
    val systemDraft: StateFlow<ThermostatSystemDraft> = _systemDraft.asStateFlow()

    private val _editingRoomId = MutableStateFlow<String?>(null)
    /**
     * Re-emits whenever the editing id or the draft changes. It is null when no room is being
     * edited or when the id matches no draft room, for example right after removeRoomFromDraft. It
     * starts eagerly so that .value is current for synchronous readers such as
     * canCreateNewSchedule, startEditSchedule and hasScheduleConflict.
     */
    val editingRoom: StateFlow<ThermostatRoomDraft?> = combine(
        _editingRoomId,
        _systemDraft
    ) { roomId, draft ->
        draft.thermostatRooms.find { it.id == roomId }
    }.onEach {
        Log.i(TAG, "系统：${systemDraft.value.name} -> 当前的正在编辑的房间： " + it)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Non-null only between startCreateSchedule or startEditSchedule and commitSchedule or
     * cancelScheduleEdit; updateScheduleDraft does nothing while it is null.
     */
    private val _scheduleDraft = MutableStateFlow<ScheduleDraft?>(null)
    val scheduleDraft: StateFlow<ScheduleDraft?> = _scheduleDraft.asStateFlow()

    /**
     * Preference picked in a chooser before it is applied to a schedule; startCreateSchedule
     * resets it to null.
     */
    private val _tempSelectedPreferenceId: MutableStateFlow<String?> = MutableStateFlow(null)
    val tempSelectedPreferenceId: StateFlow<String?> = _tempSelectedPreferenceId.asStateFlow()

    /**
     * Source room for importSchedules; reset to null after a successful import.
     */
    private val _selectedSourceRoomId = MutableStateFlow<String?>(null)
    val selectedSourceRoomId: StateFlow<String?> = _selectedSourceRoomId.asStateFlow()

    /**
     * Schedule ids chosen from the source room; importSchedules fails while this set is empty and
     * clears it on success.
     */
    private val _selectedScheduleIds = MutableStateFlow<Set<String>>(emptySet())
    val selectedScheduleIds: StateFlow<Set<String>> = _selectedScheduleIds.asStateFlow()

    /**
     * Boost form values in minutes and °C; the defaults of 24 °C for 60 minutes match the
     * fallbacks used by initBoostConfig.
     */
    data class BoostConfigDraft(
        val targetTempC: Float = 24f,
        val durationMinutes: Int = 60
    )

    /**
     * Edited locally through updateBoostTargetTemp and updateBoostDuration, and sent to the
     * service only by saveBoostConfig.
     */
    private val _boostConfigDraft = MutableStateFlow(BoostConfigDraft())
    val boostConfigDraft: StateFlow<BoostConfigDraft> = _boostConfigDraft.asStateFlow()

    /**
     * Counts every draft room, temp_ rooms included, against ThermostatRules.MAX_ROOM_COUNT.
     */
    fun canCreateNewRoom(): Boolean {
        val systemDraft = _systemDraft.value
        return systemDraft.thermostatRooms.size < ThermostatRules.MAX_ROOM_COUNT
    }

    /**
     * With no room being edited the count is taken as 0, so the limit is compared against zero
     * schedules.
     */
    fun canCreateNewSchedule(): Boolean {
        val editingRoomDraft = editingRoom.value
        return (editingRoomDraft?.schedules?.size ?: 0) < ThermostatRules.MAX_SCHEDULE_COUNT
    }

    /**
     * Rebuilds the draft from storage: reads the system with its rooms, then makes one extra
     * lookup per room for its preferences and schedules. If the system is not found, the draft is
     * left unchanged. A room whose detail lookup returns null gets empty schedule and preference
     * lists.
     */
    suspend fun loadThermostatSystem(
        context: Context,
        systemId: String
    ) {
        val repository = ThermostatSystemRepositoryImpl.getInstance(context)
        val roomRepository = ThermostatRoomRepositoryImpl.getInstance(context)

        val systemRet  = repository.getThermostatSystemWithRooms(systemId)

        systemRet?.let {
            val thermostatSystemEntity = it.system
            val thermostatRes = it.rooms
                .map { room ->
                    val roomPlus = roomRepository.getThermostatRoomWithPreferencesAndSchedules(room.id)
                    Log.d(TAG, "room -> " + room)
                // Room fields are copied as stored; an execution device is built only when the
                // room has one.
                ThermostatRoomDraft(
                    id = room.id,
                    name = room.name,
                    type = room.type,
                    temperatureSourceDeviceId = room.temperatureSourceDeviceId,
                    executionDevice = room.executionDevice?.let { ev ->
                        ExecutionDeviceDraft(
                            deviceId = ev.deviceId,
                            outlet = ev.outlet
                        )
                    },
                    schedules = roomPlus?.schedules?.map { schedule ->
                        Schedule(
                            id = schedule.id,
                            days = schedule.days,
                            start = schedule.start,
                            end = schedule.end,
                            preferenceId = schedule.preferenceId,
                            targetTempC = schedule.targetTempC
                        )
                    } ?: emptyList(),
                    tempHysteresisC = room.tempHysteresisC,
                    targetTempConfig = room.targetTempConfig,
                    preferences = roomPlus?.preferences?.map { preferenceEntity ->
                        Preference(
                            id = preferenceEntity.id,
                            name = preferenceEntity.name,
                            targetTempC = preferenceEntity.targetTempC
                        )
                    } ?: emptyList()
                )
            }
            // Replaces the whole draft, so rooms added locally before the load are dropped;
            // _editingRoomId is left untouched.
            _systemDraft.value = ThermostatSystemDraft(
                id = thermostatSystemEntity.id,
                name = thermostatSystemEntity.name,
                temperatureUnit = thermostatSystemEntity.temperatureUnit,
                antiFrost = AntifrostDraft(
                    targetTempC = thermostatSystemEntity.antifrost.targetTempC
                ),
                executionDevice = ExecutionDeviceDraft(
                    deviceId = thermostatSystemEntity.executionDevice.deviceId,
                    outlet = thermostatSystemEntity.executionDevice.outlet
                ),
                thermostatRooms = thermostatRes
            )
        }
    }

    /**
     * Drops devices that isTempSourceDeviceAvailable rejects, then filters by UIID. No type
     * accepts both sensor and TRV UIIDs, TRV accepts only TRV UIIDs, and every other type accepts
     * only sensor UIIDs. Each device costs a lookup and a full scan of stored systems.
     */
    suspend fun loadTempSourceDevices(
        context: Context,
        type: ThermostatRoomType? = null,
        currentThermostatRoomId: String? = null
    ): List<DeviceEntity> {
        val allDevices = DeviceRepository.getInstance(context).getScreenListAllDevices()
            .filter {
                isTempSourceDeviceAvailable(context, it.deviceId, currentThermostatRoomId)
            }
        return when (type) {
            null -> allDevices.filter { it.uiId in ThermostatSystemConfig.supportTempDeviceUIID + ThermostatSystemConfig.supportTRVDeviceUIID }
            ThermostatRoomType.TRV -> allDevices.filter { it.uiId in ThermostatSystemConfig.supportTRVDeviceUIID }
            else -> allDevices.filter { it.uiId in ThermostatSystemConfig.supportTempDeviceUIID }
        }.run {
            Log.d(TAG, "最终温度源设备列表： " + this)
            this
        }
    }

    /**
     * 从数据库和当前草稿中检查新的温度源是否可用。
     */
    suspend fun isTempSourceDeviceAvailable(
        context: Context,
        deviceId: String,
        currentRoomId: String?
    ): Boolean {
        val device = DeviceRepository.getInstance(context).getDeviceById(deviceId)
        // Only TRV-class devices are exclusive. Any other device, and an id with no stored device
        // (null uiId), is reported as available.
        if (device?.uiId !in ThermostatSystemConfig.supportTRVDeviceUIID) {
            return true
        }

        val allSystems = ThermostatSystemRepositoryImpl.getInstance(context)
            .getAllThermostatSystemsWithRooms()

        // A TRV already used as the temperature source of any other stored room, in any system, is
        // unavailable. currentRoomId exempts the room being edited, so its own source still
        // appears.
        for (systemWithRooms in allSystems) {
            for (room in systemWithRooms.rooms) {
                if (room.id != currentRoomId && room.temperatureSourceDeviceId == deviceId) {
                    return false
                }
            }
        }

        // Draft rooms are checked as well, which covers temp_ rooms that are not stored yet.
        for (draftRoom in _systemDraft.value.thermostatRooms) {
            if (draftRoom.id != currentRoomId && draftRoom.temperatureSourceDeviceId == deviceId) {
                return false
            }
        }

        return true
    }

    /**
     * Adds the outlet only when the execution device is on deviceId; a null outlet is recorded as
     * channel 0.
     */
    private fun collectOutlet(deviceId: String, occupied: MutableSet<Int>, roomDeviceId: String?, roomOutlet: Int?) {
        if (roomDeviceId == deviceId) {
            occupied.add(roomOutlet ?: 0)
        }
    }

    /**
     * 从数据库和当前草稿中计算指定设备上已被占用的通道。
     */
    suspend fun computeOccupiedOutlets(
        context: Context,
        deviceId: String,
        currentRoomId: String? = null,
        currentSystemId: String? = null,
        excludeCurrentDraftSystem: Boolean = false
    ): Set<Int> {
        val occupied = mutableSetOf<Int>()

        val allSystems = ThermostatSystemRepositoryImpl.getInstance(context)
            .getAllThermostatSystemsWithRooms()

        for (systemWithRooms in allSystems) {
            // With a currentSystemId, that stored system's own execution device is not counted;
            // its rooms still are, except the current room.
            if (currentSystemId == null || systemWithRooms.system.id != currentSystemId) {
                collectOutlet(deviceId, occupied, systemWithRooms.system.executionDevice.deviceId, systemWithRooms.system.executionDevice.outlet)
            }
            for (roomEntity in systemWithRooms.rooms) {
                if (currentRoomId != null && roomEntity.id == currentRoomId) continue
                collectOutlet(deviceId, occupied, roomEntity.executionDevice?.deviceId, roomEntity.executionDevice?.outlet)
            }
        }

        val draft = _systemDraft.value
        // The draft system's device is skipped when excludeCurrentDraftSystem is set, or when the
        // draft is the system named by currentSystemId.
        if (!excludeCurrentDraftSystem && (currentSystemId == null || draft.id != currentSystemId)) {
            collectOutlet(deviceId, occupied, draft.executionDevice?.deviceId, draft.executionDevice?.outlet)
        }
        // Draft rooms are always scanned, so unsaved channel choices in other rooms also block
        // their outlets.
        for (roomDraft in draft.thermostatRooms) {
            if (currentRoomId != null && roomDraft.id == currentRoomId) continue
            collectOutlet(deviceId, occupied, roomDraft.executionDevice?.deviceId, roomDraft.executionDevice?.outlet)
        }

        return occupied
    }

    /**
     * Builds the execution-device picker. Devices must pass the caller's filter, be in the
     * supported exec UIID list, and have a SwitchFunction protocol that accepts this device.
     * Devices without channel meta are skipped. Single-channel devices appear only when fully
     * free; multi-channel devices list their free outlets and appear only if at least one remains.
     * includeNone puts the None item first.
     */
    suspend fun loadExecDevices(
        context: Context,
        includeNone: Boolean = false,
        filterDevice: suspend (DeviceEntity) -> Boolean = { true },
        currentRoomId: String? = null,
        currentSystemId: String? = null,
        excludeCurrentDraftSystem: Boolean = false
    ): List<ThermostatSystemExecDeviceItem> {
        val allDevices = DeviceRepository.getInstance(context).getScreenListAllDevices()
            .filter { filterDevice(it) }
            .filter {
                it.uiId in ThermostatSystemConfig.supportExecDeviceUIID
            }.filter {
                val protocol = UIIDCommonConfig.createProtocol(it.uiId)
                protocol is SwitchFunction && protocol.isSupportThermostatSystemExecDevice(it.deviceId)
            }

        return buildList {
            if (includeNone) {
                add(ThermostatSystemExecDeviceItem.None)
            }
            allDevices.forEach { deviceEntity ->
                val meta = ThermostatSystemConfig.getExecDeviceChannelMeta(deviceEntity.uiId)
                if (meta == null) {
                    return@forEach
                }

                val occupied = computeOccupiedOutlets(
                    context = context,
                    deviceId = deviceEntity.deviceId,
                    currentRoomId = currentRoomId,
                    currentSystemId = currentSystemId,
                    excludeCurrentDraftSystem = excludeCurrentDraftSystem
                )

                // Any occupied entry hides a single-channel device, whatever outlet number it
                // holds.
                if (meta.channelCount == 1) {
                    if (occupied.isEmpty()) {
                        add(
                            ThermostatSystemExecDeviceItem.SingleChannel(
                                id = deviceEntity.deviceId,
                                name = deviceEntity.name
                            )
                        )
                    }
                } else {
                    val channels = mutableListOf<ThermostatSystemExecDeviceChannelItem>()
                    // Example: channelCount 3 with occupied {1} leaves outlets 0 and 2, which by
                    // default are named channel 1 and channel 3.
                    for (outlet in 0 until meta.channelCount) {
                        if (outlet in occupied) continue
                        // For UIID 278 the protocol is cast to UIID278Protocol, and outlets for
                        // which isRelaySeparationEnabledForDevice is true are left out.
                        if (deviceEntity.uiId == 278) {
                            val protocol = UIIDCommonConfig.createProtocol(deviceEntity.uiId) as UIID278Protocol
                            if (protocol.isRelaySeparationEnabledForDevice(deviceEntity.deviceId, outlet)) {
                                continue
                            }
                        }
                        val customName = ChannelNameRepository.getInstance(context)
                            .getChannelName(deviceEntity.deviceId, outlet)
                        // A name stored in ChannelNameRepository takes precedence over the
                        // numbered default.
                        val displayName = customName ?: getDefaultChannelName(context, outlet)
                        channels.add(
                            ThermostatSystemExecDeviceChannelItem(
                                name = displayName,
                                outlet = outlet
                            )
                        )
                    }
                    if (channels.isNotEmpty()) {
                        add(
                            ThermostatSystemExecDeviceItem.MultiChannel(
                                id = deviceEntity.deviceId,
                                name = deviceEntity.name,
                                channels = channels,
                                expanded = true
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Reads the stored system from the service snapshot, rebuilds a ThermostatSystemInput from it,
     * applies transform and sends updateSystem. It returns silently when the draft has no id or
     * the snapshot is empty, so an unsaved system changes only in the draft. Because it starts
     * from stored values, only the fields the transform touches change; other draft edits are not
     * written.
     */
    private suspend fun updatePersistedSystem(
        context: Context,
        transform: (ThermostatSystemInput) -> ThermostatSystemInput
    ) {
        val systemId = _systemDraft.value.id ?: return
        val service = requireThermostatSystemService()
        val persisted = service.getConfigSnapshot(systemId).firstOrNull()?.system ?: return
        service.updateSystem(
            transform(
                ThermostatSystemInput(
                    persisted.id,
                    persisted.name,
                    persisted.temperatureUnit,
                    persisted.antifrost,
                    persisted.executionDevice
                )
            )
        )
    }

    /**
     * Searches the rooms of every snapshot returned by getConfigSnapshot() with no system id; null
     * means the room is not stored.
     */
    private suspend fun findPersistedRoom(
        service: IThermostatSystemService,
        roomId: String
    ): ThermostatRoomWithPreferencesAndSchedules? {
        return service.getConfigSnapshot()
            .flatMap { snapshot -> snapshot.rooms }
            .find { room -> room.room.id == roomId }
    }

    /**
     * Each field comes from the draft, otherwise from the stored room, otherwise the method throws
     * IllegalArgumentException. A blank or whitespace-only name counts as missing. The execution
     * device comes only from the draft, and a draft device without a deviceId throws.
     */
    private fun toRoomInput(
        room: ThermostatRoomDraft,
        systemId: String,
        persisted: ThermostatRoomWithPreferencesAndSchedules?,
        roomId: String
    ): ThermostatRoomInput {
        val name = room.name?.trim()?.takeIf { it.isNotEmpty() }
            ?: persisted?.room?.name
            ?: throw IllegalArgumentException("Invalid room name")
        val isNewRoom = persisted == null
        // A TRV room that is not stored yet is sent with no preferences or schedules, whatever the
        // draft holds; all other rooms send the draft lists.
        val createsSchedulesForNewTrv = isNewRoom && room.type == ThermostatRoomType.TRV

        return ThermostatRoomInput(
            id = roomId,
            systemId = systemId,
            name = name,
            type = room.type ?: persisted?.room?.type ?: throw IllegalArgumentException("Room type is required"),
            temperatureSourceDeviceId = room.temperatureSourceDeviceId
                ?: persisted?.room?.temperatureSourceDeviceId
                ?: throw IllegalArgumentException("Temperature source is required"),
            executionDevice = room.executionDevice?.let { executionDevice ->
                ExecutionDevice(
                    deviceId = executionDevice.deviceId ?: throw IllegalArgumentException("Execution device is required"),
                    outlet = executionDevice.outlet
                )
            },
            tempHysteresisC = room.tempHysteresisC
                ?: persisted?.room?.tempHysteresisC
                ?: throw IllegalArgumentException("Invalid hysteresis"),
            targetTempConfig = room.targetTempConfig
                ?: persisted?.room?.targetTempConfig
                ?: throw IllegalArgumentException("Invalid temperature range"),
            preferences = if (createsSchedulesForNewTrv) emptyList() else room.preferences,
            schedules = if (createsSchedulesForNewTrv) emptyList() else room.schedules
        )
    }

    /**
     * An invalid name throws before anything changes. The draft is updated before the service
     * call, so a failed save leaves the new name in the draft only.
     */
    suspend fun updateAndSaveName(context: Context, name: String) {
        val trimmedName = name.trim()
        if (!ThermostatRules.isValidName(trimmedName)) {
            throw IllegalArgumentException("Invalid system name")
        }
        _systemDraft.update { it.copy(name = trimmedName) }
        updatePersistedSystem(context) { system -> system.copy(name = trimmedName) }
    }

    /**
     * Name validation runs first, then the check that a room is being edited; both throw.
     */
    suspend fun updateAndSaveRoomName(context: Context, name: String) {
        val trimmedName = name.trim()
        if (!ThermostatRules.isValidName(trimmedName)) {
            throw IllegalArgumentException("Invalid room name")
        }
        if (_editingRoomId.value == null) throw IllegalStateException("No room is being edited")
        updateEditingRoom { it.copy(name = trimmedName) }
        saveEditingRoomToDatabase(context)
    }

    /**
     * Only the service is called; the draft and the editing state stay as they are.
     */
    suspend fun deleteThermostatSystem(context: Context, systemId: String) {
        val service = requireThermostatSystemService()
        service.deleteSystem(systemId)
    }

    /**
     * A temp_ room is only dropped from the draft. A stored room is deleted through the service
     * first, and it is removed from the draft and the editing id cleared only if that succeeds.
     * Every exception, including a missing system id, is returned as a failure rather than thrown.
     */
    suspend fun deleteAndSaveThermostatRoom(context: Context): Result<Unit> {
        val roomId = _editingRoomId.value ?: return Result.failure(IllegalStateException("没有正在编辑的房间"))

        if (roomId.startsWith("temp_")) {
            removeRoomFromDraft(roomId)
            _editingRoomId.value = null
            return Result.success(Unit)
        }

        val prepareRet: Result<Unit> = try {
            val systemId = _systemDraft.value.id ?: throw IllegalStateException("System is required")
            val service = requireThermostatSystemService()
            service.deleteRoom(systemId, roomId)
            removeRoomFromDraft(roomId)
            _editingRoomId.value = null
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }

        return prepareRet
    }

    private fun removeRoomFromDraft(roomId: String) {
        _systemDraft.update { draft ->
            draft.copy(thermostatRooms = draft.thermostatRooms.filterNot { it.id == roomId })
        }
    }

    /**
     * Draft first, then the stored system, following the same pattern as updateAndSaveName.
     */
    suspend fun updateAndSaveTemperatureUnit(context: Context, unit: TemperatureUnit) {
        _systemDraft.update { it.copy(temperatureUnit = unit) }
        updatePersistedSystem(context) { system -> system.copy(temperatureUnit = unit) }
    }

    suspend fun updateAndSaveAntiFrost(context: Context, tempC: Float) {
        _systemDraft.update { it.copy(antiFrost = AntifrostDraft(tempC)) }
        // Only the target temperature of the stored anti-frost settings is replaced; its other
        // fields are kept by copy.
        updatePersistedSystem(context) { system -> system.copy(antifrost = system.antifrost.copy(tempC)) }
    }

    suspend fun updateAndSaveExecutionDevice(context: Context, device: ExecutionDeviceDraft) {
        _systemDraft.update { it.copy(executionDevice = device) }
        // A draft device with no id is stored with an empty device id.
        val domainDevice = ExecutionDevice(deviceId = device.deviceId ?: "", outlet = device.outlet)
        updatePersistedSystem(context) { it.copy(executionDevice = domainDevice) }
    }

    /**
     * Changes only the draft: it sets the editing room's type and temperature source. For a TRV,
     * the range defaults come from the device protocol when it implements
     * TargetTemperatureFunction, dividing raw min and max by targetTemperatureThreshold. For
     * example, raw 50 and 350 with a threshold of 10 give 5 and 35. A TRV also drops the execution
     * device and resets hysteresis. Other types keep their range, hysteresis and device.
     */
    suspend fun updateRoomTempSource(
        context: Context,
        deviceId: String?,
        type: ThermostatRoomType?
    ) {
        var defaultMinTempC = ThermostatRules.DEFAULT_TEMP_MIN_C
        var defaultMaxTempC = ThermostatRules.DEFAULT_TEMP_MAX_C
        if (type == ThermostatRoomType.TRV && deviceId != null) {
            val device = DeviceRepository.getInstance(context).getDeviceById(deviceId)
            if (device != null) {
                val protocol = UIIDCommonConfig.createProtocol(device.uiId)
                if (protocol is TargetTemperatureFunction) {
                    defaultMinTempC = (protocol.targetTemperatureMinValue() / protocol.targetTemperatureThreshold)
                    defaultMaxTempC = (protocol.targetTemperatureMaxValue() / protocol.targetTemperatureThreshold)
                }
            }
        }
        updateEditingRoom { room ->
            val updated = room.copy(type = type, temperatureSourceDeviceId = deviceId)
            if (type == ThermostatRoomType.TRV) {
                updated.copy(
                    executionDevice = null,
                    tempHysteresisC = ThermostatRules.DEFAULT_HYSTERESIS_C,
                    targetTempConfig = TargetTempConfig(min = defaultMinTempC, max = defaultMaxTempC)
                )
            } else {
                updated
            }
        }
    }

    /**
     * The draft is updated before the save, so a failed save leaves the new source in the draft.
     */
    suspend fun updateAndSaveRoomTempSource(
        context: Context,
        deviceId: String?,
        type: ThermostatRoomType?
    ) {
        updateRoomTempSource(context, deviceId, type)
        saveEditingRoomToDatabase(context)
    }

    suspend fun updateAndSaveRoomExecutionDevice(
        context: Context,
        device: ExecutionDeviceDraft?
    ) {
        // A null device makes the room SensorVirtualSwitch and any device makes it SensorSwitch,
        // then the room is saved.
        updateEditingRoom { room ->
            room.copy(
                type = if (device == null) ThermostatRoomType.SensorVirtualSwitch else ThermostatRoomType.SensorSwitch,
                executionDevice = device
            )
        }
        saveEditingRoomToDatabase(context)
    }

    /**
     * Returns at once for temp_ ids. Otherwise it updates the stored room, or creates it when
     * findPersistedRoom finds nothing. Failures are logged and rethrown.
     */
    suspend fun saveEditingRoomToDatabase(context: Context) {
        val roomId = _editingRoomId.value ?: throw IllegalStateException("No room is being edited")
        if (roomId.startsWith("temp_")) {
            return
        } else {
            val draft = _systemDraft.value.thermostatRooms.find { it.id == roomId }
                ?: throw IllegalStateException("Room not found in draft")
            try {
                Logger.i(TAG, "开始保存房间到数据库 " + draft)
                val service = requireThermostatSystemService()
                val systemId = _systemDraft.value.id ?: throw IllegalStateException("System is required")
                val result = findPersistedRoom(service, roomId)
                val input = toRoomInput(draft, systemId, result, roomId)
                if (result != null) {
                    service.updateRoom(input)
                } else {
                    // A null id lets the service assign one; the draft room and the editing id are
                    // then rekeyed to saved.id so that later lookups find the room.
                    val saved = service.createRoom(input.copy(id = null))
                    _systemDraft.update { currentDraft ->
                        currentDraft.copy(thermostatRooms = currentDraft.thermostatRooms.map {
                            if (it.id == roomId) it.copy(id = saved.id) else it
                        })
                    }
                    _editingRoomId.value = saved.id
                }
            } catch (e: Exception) {
                Logger.e(TAG, "保存房间到数据库失败 " + e)
                throw e
            }
        }
    }

    /**
     * Throws unless the basic system fields are complete and at least one room is complete;
     * incomplete rooms alongside do not block.
     */
    fun submit(): ThermostatSystem {
        val draft = _systemDraft.value
        if (!draft.isBasicComplete) {
            throw IllegalArgumentException("System basic information is incomplete")
        }
        if (draft.thermostatRooms.none { it.isComplete }) {
            throw IllegalArgumentException("At least one complete room thermostat is required")
        }
        return draft.toDomain()
    }

    /**
     * Same two conditions as submit, without throwing.
     */
    fun canSubmit(): Boolean {
        val draft = _systemDraft.value
        return draft.isBasicComplete && draft.thermostatRooms.any { it.isComplete }
    }

    /**
     * Default names are 1-based: outlet 0 becomes the prefix followed by "1".
     */
    private fun getDefaultChannelName(context: Context, outlet: Number): String {
        val prefix = context.getString(R.string.CHANNEL)
        return "$prefix ${outlet.toInt() + 1}"
    }

    /**
     * A null id creates a room with a random temp_ id, default hysteresis and range and five
     * default preferences, appends it and selects it. A non-null id is selected as given without
     * checking that it exists, in which case editingRoom yields null.
     */
    fun startEditRoom(roomId: String?) {
        if (roomId == null) {
            val tempId = "temp_${UUID.randomUUID()}"
            val newRoom = ThermostatRoomDraft(
                id = tempId,
                schedules = emptyList(),
                tempHysteresisC = ThermostatRules.DEFAULT_HYSTERESIS_C,
                targetTempConfig = TargetTempConfig(min = ThermostatRules.DEFAULT_TEMP_MIN_C, max = ThermostatRules.DEFAULT_TEMP_MAX_C),
                preferences = initializeDefaultPreferences()
            )
            _systemDraft.update { draft ->
                draft.copy(thermostatRooms = draft.thermostatRooms + newRoom)
            }
            _editingRoomId.value = tempId
        } else {
            _editingRoomId.value = roomId
        }
    }

    /**
     * Cancelling a temp_ room removes it only when it is gone or has neither a temperature source
     * nor an execution device; otherwise it stays in the draft. The editing id is cleared in every
     * case.
     */
    fun finishEditRoom(save: Boolean) {
        val roomId = _editingRoomId.value
        if (!save && roomId?.startsWith("temp_") == true) {
            val draft = _systemDraft.value.thermostatRooms.find { it.id == roomId }
            if (draft == null || (draft.temperatureSourceDeviceId == null && draft.executionDevice == null)) {
                removeRoomFromDraft(roomId)
            }
        }
        _editingRoomId.value = null
    }

    /**
     * Leaves the boost draft unchanged when no stored room is being edited, the room is missing,
     * or its mode is OFF. Otherwise the target is clamped to -10..60 with a fallback of 24, and
     * seconds are converted to whole minutes: 3600 becomes 60, and 5430 becomes 90 because integer
     * division drops the remainder.
     */
    suspend fun initBoostConfig(context: android.content.Context) {
        val roomId = _editingRoomId.value ?: return
        if (roomId.startsWith("temp_")) return
        val roomRepository = ThermostatRoomRepositoryImpl.getInstance(context)
        val room = roomRepository.getThermostatRoomById(roomId) ?: return
        if (room.currentMode == ControlMode.OFF) return
        val boost = room.boostConfig
        _boostConfigDraft.value = BoostConfigDraft(
            targetTempC = boost?.targetTempC?.coerceIn(-10f, 60f) ?: 24f,
            durationMinutes = ((boost?.durationSeconds ?: 3600) / 60).toInt()
        )
    }

    fun updateBoostTargetTemp(tempC: Float) {
        _boostConfigDraft.update { it.copy(targetTempC = tempC) }
    }

    fun updateBoostDuration(durationMinutes: Int) {
        _boostConfigDraft.update { it.copy(durationMinutes = durationMinutes) }
    }

    /**
     * Starts a boost on the service rather than only storing its settings; minutes become seconds
     * as a Long, so 90 becomes 5400. Nothing happens for temp_ rooms or when no room is being
     * edited.
     */
    suspend fun saveBoostConfig(context: android.content.Context) {
        val roomId = _editingRoomId.value ?: return
        if (roomId.startsWith("temp_")) return
        val draft = _boostConfigDraft.value
        val service = requireThermostatSystemService()
        val systemId = _systemDraft.value.id ?: throw IllegalStateException("System is required")
        service.startBoost(systemId, roomId, draft.targetTempC, draft.durationMinutes * 60L)
    }

    fun setTempSelectedPreferenceId(preferenceId: String?) {
        _tempSelectedPreferenceId.value = preferenceId
    }
    fun clearTempSelectedPreferenceId() {
        _tempSelectedPreferenceId.value = null
    }

    /**
     * A new schedule covers the whole day, 00:00 to 24:00, with no days and no temperature, so
     * canCommitSchedule stays false until days and a temperature are set.
     */
    fun startCreateSchedule() {
        _scheduleDraft.value = ScheduleDraft(
            id = null,
            days = emptySet(),
            start = "00:00",
            end = "24:00",
            preferenceId = null,
            targetTempC = null,
        )
        clearTempSelectedPreferenceId()
    }

    /**
     * Copies an existing schedule of the editing room into the draft; an unknown id or no editing
     * room leaves scheduleDraft unchanged.
     */
    fun startEditSchedule(scheduleId: String) {
        val room = editingRoom.value ?: return
        val schedule = room.schedules.find { it.id == scheduleId } ?: return
        _scheduleDraft.value = ScheduleDraft(
            id = schedule.id,
            days = schedule.days.toSet(),
            start = schedule.start,
            end = schedule.end,
            preferenceId = schedule.preferenceId,
            targetTempC = schedule.targetTempC,
        )
    }

    fun updateScheduleDraft(updater: (ScheduleDraft) -> ScheduleDraft) {
        // Keeps a null draft null, so updates made when no schedule is being edited are dropped.
        _scheduleDraft.update { it?.let(updater) }
    }

    fun cancelScheduleEdit() {
        _scheduleDraft.value = null
    }

    /**
     * Needs a temperature (per hasTemperature) and at least one day; time order and conflicts are
     * checked later, in commitSchedule.
     */
    fun canCommitSchedule(context: Context): Boolean {
        val draft = _scheduleDraft.value ?: return false
        if (!draft.hasTemperature()) return false
        if (draft.days.isEmpty()) return false
        return true
    }

    /**
     * Checks run in order: draft present, canCommitSchedule, ThermostatScheduleRules validation,
     * conflict with the room's other schedules, then add or update with a save. Validation and
     * conflict problems come back as failures, but exceptions from saving propagate. The draft is
     * cleared only after a successful save.
     */
    suspend fun commitSchedule(context: Context): Result<Unit> {
        val draft = _scheduleDraft.value ?: return Result.failure(IllegalStateException())
        if (!canCommitSchedule(context)) return Result.failure(IllegalArgumentException())

        val schedule = Schedule(
            id = draft.id ?: "",
            days = draft.days.toList(),
            start = draft.start,
            end = draft.end,
            preferenceId = draft.preferenceId,
            targetTempC = draft.targetTempC,
        )

        // 校验
        val error = runCatching {
            ThermostatScheduleRules.validateSchedule(schedule)
        }.exceptionOrNull()
        if (error != null) {
            val message = error.message
            // Only this exact message is replaced by a localized text, with the original kept as
            // cause; every other error is returned as it is.
            if (message == "Schedule end must be after start") {
                return Result.failure(
                    IllegalArgumentException(
                        context.getString(R.string.THERMOSTAT_START_TIME_EARLIER_ERROR),
                        error)
                )
            }
            return Result.failure(error)
        }

        // Passing draft.id leaves an edited schedule's old version out, so it cannot conflict with
        // itself.
        if (hasScheduleConflict(schedule, draft.id)) {
            return Result.failure(IllegalArgumentException(context.getString(R.string.THERMOSTAT_SCHEDULE_CONFLICT)))
        }

        if (draft.isNewSchedule()) {
            addAndSaveSchedule(context, schedule)
        } else {
            updateAndSaveSchedule(context, schedule)
        }
        _scheduleDraft.value = null
        return Result.success(Unit)
    }

    fun selectPreferenceForSchedule(preferenceId: String) {
        // A preference and a custom temperature exclude each other: choosing one clears the other.
        updateScheduleDraft { it.copy(preferenceId = preferenceId, targetTempC = null) }
    }

    fun setCustomTemperatureForSchedule(tempC: Float) {
        updateScheduleDraft { it.copy(preferenceId = null, targetTempC = tempC) }
    }

    fun updateScheduleTime(start: String, end: String) {
        updateScheduleDraft {  it.copy(start = start, end = end) }
    }

    fun updateScheduleDays(days: Set<DayOfWeek>) {
        updateScheduleDraft { it.copy(days = days) }
    }

    /**
     * Applies updater to the draft room whose id equals the editing id; it does nothing when no
     * room is being edited or none matches. If the updater changes the room's id, the editing id
     * follows so editingRoom keeps pointing at it. MutableStateFlow.update may run its lambda
     * again on contention, and the id captured is the one from the last run.
     */
    fun updateEditingRoom(updater: (ThermostatRoomDraft) -> ThermostatRoomDraft) {
        val editingRoomId = _editingRoomId.value ?: return
        var newEditingRoomId: String? = null
        _systemDraft.update { draft ->
            val updatedRooms = draft.thermostatRooms.map { room ->
                if (room.id == editingRoomId) {
                    Log.i(TAG, "当前修改的房间： ${room}")
                    val newRoom = updater(room)
                    if (newRoom.id != room.id) {
                        newEditingRoomId = newRoom.id
                    }
                    Log.i(TAG, "修改后的房间数据： ${newRoom}")
                    newRoom
                }
                else {
                    room
                }
            }
            draft.copy(thermostatRooms = updatedRooms)
        }
        if (newEditingRoomId != null) {
            _editingRoomId.value = newEditingRoomId
        }
    }

    fun updateHysteresis(hysteresisC: Float) {
        updateEditingRoom { room ->
            room.copy(tempHysteresisC = hysteresisC)
        }
    }

    fun updateTempRange(minC: Float, maxC: Float) {
        updateEditingRoom { room ->
            room.copy(targetTempConfig = TargetTempConfig(minC, maxC))
        }
    }

    /**
     * Five presets with fresh UUIDs on each call, so every new room gets its own preference ids.
     */
    fun initializeDefaultPreferences(): List<Preference> {
        return listOf(
            Preference(id = UUID.randomUUID().toString(), name = PreferenceName.COMFORTABLE, targetTempC = 21f),
            Preference(id = UUID.randomUUID().toString(), name = PreferenceName.ENERGY_SAVING, targetTempC = 16f),
            Preference(id = UUID.randomUUID().toString(), name = PreferenceName.SLEEP, targetTempC = 18f),
            Preference(id = UUID.randomUUID().toString(), name = PreferenceName.HOME, targetTempC = 22f),
            Preference(id = UUID.randomUUID().toString(), name = PreferenceName.AWAY, targetTempC = 15f)
        )
    }
    
    /**
     * 更新偏好模式并保存到数据库
     */
    suspend fun updateAndSavePreference(context: Context, preferenceId: String, name: PreferenceName, targetTempC: Float) {
        var updatedPreference: Preference? = null
        // An unknown preferenceId changes nothing, and no save follows, because updatedPreference
        // stays null.
        updateEditingRoom { room ->
            val updatedPreferences = room.preferences.map { pref ->
                if (pref.id == preferenceId) {
                    pref.copy(name = name, targetTempC = targetTempC).also { updatedPreference = it }
                } else {
                    pref
                }
            }
            room.copy(preferences = updatedPreferences)
        }
        // 保存到数据库
        updatedPreference?.let { saveEditingPreferenceToDatabase(context, it) }
    }

    /**
     * 保存编辑中的偏好到数据库
     */
    private suspend fun saveEditingPreferenceToDatabase(context: Context, preference: Preference) {
        val roomId = _editingRoomId.value ?: throw IllegalStateException("No room is being edited")
        // Temp_ rooms keep the change in the draft only.
        if (roomId.startsWith("temp_")) return
        val service = requireThermostatSystemService()
        val systemId = _systemDraft.value.id ?: throw IllegalStateException("System is required")
        service.updatePreference(systemId, roomId, preference)
    }

    /**
     * 添加日程并保存到数据库
     */
    suspend fun addAndSaveSchedule(context: Context, schedule: Schedule) {
        // Saves first and then appends the saved copy carrying the returned id; if the save
        // throws, the draft is unchanged.
        val saved = saveEditingScheduleToDatabase(context, schedule)
        updateEditingRoom { room ->
            room.copy(schedules = room.schedules + saved)
        }
    }

    /**
     * 更新日程并保存到数据库
     */
    suspend fun updateAndSaveSchedule(context: Context, schedule: Schedule) {
        val saved = saveEditingScheduleToDatabase(context, schedule)
        // Matches on the id the schedule had before saving, so the entry is replaced even if the
        // service returned a different id.
        updateEditingRoom { room ->
            val updatedSchedules = room.schedules.map { sch ->
                if (sch.id == schedule.id) saved else sch
            }
            room.copy(schedules = updatedSchedules)
        }
    }

    /**
     * 保存编辑中的日程到数据库
     */
    private suspend fun saveEditingScheduleToDatabase(context: Context, schedule: Schedule): Schedule {
        val roomId = _editingRoomId.value ?: throw IllegalStateException("No room is being edited")
        // A temp_ room gets a local temp_schedule_ id when the id is blank and keeps any existing
        // id. A stored room sends both new and existing schedules through updateSchedule and keeps
        // only the returned id.
        if (roomId.startsWith("temp_")) {
            return schedule.copy(id = schedule.id.ifBlank { "temp_schedule_${java.util.UUID.randomUUID()}" })
        }
        val service = requireThermostatSystemService()
        val systemId = _systemDraft.value.id ?: throw IllegalStateException("System is required")
        return service.updateSchedule(systemId, roomId, schedule).let { saved ->
            schedule.copy(id = saved.id)
        }
    }

    /**
     * 删除日程并保存到数据库
     */
    suspend fun deleteAndSaveSchedule(context: Context, scheduleId: String) {
        val roomId = _editingRoomId.value ?: throw IllegalStateException("No room is being edited")
        // A stored room is deleted through the service first; if that throws, the draft keeps the
        // schedule. Temp_ rooms change only in the draft.
        if (!roomId.startsWith("temp_")) {
            val service = requireThermostatSystemService()
            val systemId = _systemDraft.value.id ?: throw IllegalStateException("System is required")
            service.deleteSchedule(systemId, roomId, scheduleId)
        }
        updateEditingRoom { room ->
            room.copy(schedules = room.schedules.filter { it.id != scheduleId })
        }
    }
    /**
     * 检查日程冲突
     */
    fun hasScheduleConflict(schedule: Schedule, excludeId: String? = null): Boolean {
        // With no editing room there is nothing to conflict with; otherwise every schedule except
        // excludeId is tested pairwise with ThermostatScheduleRules.hasConflict.
        val room = editingRoom.value ?: return false
        val others = room.schedules.filter { it.id != excludeId }
        return others.any { other ->
            ThermostatScheduleRules.hasConflict(schedule, other)
        }
    }

    /**
     * 生成温度项列表
     * @param startC 起始摄氏温度
     * @param endC 结束摄氏温度
     * @param cStep 摄氏步进
     * @param fStep 华氏温度步进
     * @param temperatureUnit 温度单位
     */
    fun buildTempItems(
        startC: Float,
        endC: Float,
        cStep: Float,
        fStep: Int,
        temperatureUnit: TemperatureUnit? = systemDraft.value.temperatureUnit
    ): List<TempItem> = ThermostatSystemTempUtil.buildTempItems(startC, endC, cStep, fStep, temperatureUnit ?: TemperatureUnit.Celsius)

    /**
     * Delegates to ThermostatSystemTempUtil with the measured Celsius value and the slot list.
     */
    fun findClosestSlotWithIndex(realC: Float, slots: List<TempItem>): ClosestSlotResult<TempItem> {
        return ThermostatSystemTempUtil.findClosestSlotWithIndex(realC, slots)
    }

    /**
     * Delegates to ThermostatSystemTempUtil; no temperature unit is involved.
     */
    fun buildHysteresisTemItems(startC: Float, endC: Float, cStep: Float): List<TempItem> {
        return ThermostatSystemTempUtil.buildHysteresisTemItems(startC, endC, cStep)
    }

    /**
     * When unit is omitted, the default is read from the draft at the time of each call.
     */
    fun formatTemperature(rawC: Float, cStep: Float, fStep: Int = 1, unit: TemperatureUnit? = systemDraft.value.temperatureUnit): String {
        // A draft without a unit yet is shown in Celsius, its default.
        return ThermostatSystemTempUtil.formatTemperature(rawC, cStep, fStep, unit ?: TemperatureUnit.Celsius)
    }

    /**
     * 生成时间选择器项列表
     * 根据配置的 min、max、step 生成时间选择器项列表
     */
    fun buildTimePickerItems(min: Int, max: Int, step: Int, unit: String): List<TimePickerItem> {
        val items = mutableListOf<TimePickerItem>()
        // Integer division: min 10, max 60, step 15 gives count 3 and values 10, 25, 40 and 55, so
        // max appears only when max - min is a multiple of step. A step of 0 throws
        // ArithmeticException.
        val count = (max - min) / step
        for (i in 0..count) {
            val value = min + i * step
            // Label is the raw value followed by unit, for example "25min" when unit is "min".
            items.add(TimePickerItem(rawValue = value, displayValue = "$value$unit"))
        }
        return items
    }

    fun setSelectedSourceRoomId(roomId: String?) {
        _selectedSourceRoomId.value = roomId
    }

    fun toggleScheduleSelection(scheduleId: String) {
        // Adds the id when absent and removes it when present.
        _selectedScheduleIds.update { current ->
            if (current.contains(scheduleId)) current - scheduleId else current + scheduleId
        }
    }

    fun clearScheduleSelection() {
        _selectedScheduleIds.value = emptySet()
    }

    /**
     * Reads only stored data: lists rooms from every system, except the one being edited, that
     * have at least one stored schedule, querying schedules once per room. Rooms that exist only
     * in the draft are never listed.
     */
    suspend fun loadRoomsWithSchedules(context: Context): List<ThermostatRoomEntity> {
        val roomRepository = ThermostatRoomRepositoryImpl.getInstance(context)
        val systemRepository = ThermostatSystemRepositoryImpl.getInstance(context)
        val systems = systemRepository.getAllThermostatSystemsWithRooms()
        val allRooms = systems.flatMap { it.rooms }
        val currentEditingRoomId = _editingRoomId.value
        return allRooms.filter { room ->
            if (room.id == currentEditingRoomId) return@filter false
            val schedules = roomRepository.getThermostatSchedulesByRoomId(room.id)
            schedules.isNotEmpty()
        }
    }

    /**
     * Copies every source preference with a fresh id, and only the selected schedules, with
     * preference references remapped. Example: source preference P1 becomes N1, so a schedule that
     * pointed at P1 now points at N1. Early failures leave the selection and the source in place.
     */
    suspend fun importSchedules(context: Context): Result<Unit> {
        val sourceRoomId = _selectedSourceRoomId.value
            ?: return Result.failure(IllegalStateException("未选择源房间"))
        val selectedIds = _selectedScheduleIds.value
        if (selectedIds.isEmpty()) {
            return Result.failure(IllegalArgumentException("请至少选择一个日程"))
        }

        val roomRepository = ThermostatRoomRepositoryImpl.getInstance(context)
        val sourceRoomWithData = roomRepository.getThermostatRoomWithPreferencesAndSchedules(sourceRoomId)
            ?: return Result.failure(IllegalStateException("源房间数据不存在"))

        val selectedSchedules = sourceRoomWithData.schedules.filter { it.id in selectedIds }
        val newPreferences = sourceRoomWithData.preferences.map { pref ->
            Preference(
                id = UUID.randomUUID().toString(),
                name = pref.name,
                targetTempC = pref.targetTempC
            )
        }
        // Zipping by position is sound because newPreferences was mapped from the same list in the
        // same order.
        val prefIdMap = sourceRoomWithData.preferences.zip(newPreferences).associate { (old, new) -> old.id to new.id }
        val importedSchedules = selectedSchedules.map { sch ->
            Schedule(
                id = "",
                days = sch.days,
                start = sch.start,
                end = sch.end,
                preferenceId = sch.preferenceId?.let { prefIdMap[it] },
                targetTempC = sch.targetTempC
            )
        }
        val currentEditingRoomId = _editingRoomId.value
        // Temp_ rooms replace their schedules and preferences in the draft rather than appending.
        // With no editing room, updateEditingRoom does nothing, yet the selection is cleared and
        // success is returned.
        if (currentEditingRoomId == null || currentEditingRoomId.startsWith("temp_")) {
            updateEditingRoom { room ->
                room.copy(
                    schedules = importedSchedules.map { it.copy(id = "temp_schedule_${UUID.randomUUID()}") },
                    preferences = newPreferences
                )
            }
            clearScheduleSelection()
            setSelectedSourceRoomId(null)
            return Result.success(Unit)
        }

        val systemId = _systemDraft.value.id
            ?: return Result.failure(IllegalStateException("系统数据不存在"))
        val service = requireThermostatSystemService()
        // Stored rooms import through the service, which receives schedules with empty ids.
        val result = service.importSchedules(
            ThermostatImportSchedulesInput(
                systemId = systemId,
                roomId = currentEditingRoomId,
                preferences = newPreferences,
                schedules = importedSchedules
            )
        )
        // The draft takes the lists the service returns, replacing the room's earlier schedules
        // and preferences.
        updateEditingRoom { room ->
            room.copy(
                schedules = result.schedules.map { saved ->
                    Schedule(
                        id = saved.id,
                        days = saved.days,
                        start = saved.start,
                        end = saved.end,
                        preferenceId = saved.preferenceId,
                        targetTempC = saved.targetTempC
                    )
                },
                preferences = result.preferences.map { saved ->
                    Preference(id = saved.id, name = saved.name, targetTempC = saved.targetTempC)
                }
            )
        }
        clearScheduleSelection()
        setSelectedSourceRoomId(null)
        return Result.success(Unit)
    }

    /**
     * One picker row: rawValue is the number chosen, and displayValue is the same number with its
     * unit appended.
     */
    data class TimePickerItem(
        val rawValue: Int,
        val displayValue: String
    )

}
