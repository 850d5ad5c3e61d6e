package com.galrenex.thermostatsystem.service

import android.content.Context
import com.galrenex.common.db.dao.ThermostatPreferenceDao
import com.galrenex.common.db.dao.ThermostatRoomDao
import com.galrenex.common.db.dao.ThermostatScheduleDao
import com.galrenex.common.db.entity.ThermostatPreferenceEntity
import com.galrenex.common.db.entity.ThermostatRoomEntity
import com.galrenex.common.db.entity.ThermostatScheduleEntity
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.BoostConfig
import com.galrenex.common.model.ThermostatRoomType
import com.galrenex.common.protocol.functions.WorkModeFunction
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.service_manager.IThermostatSystemService
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.utils.OperatorUtil

class ThermostatSystemLocalService(
    private val context: Context,
    internal val roomDao: ThermostatRoomDao,
    private val preferenceDao: ThermostatPreferenceDao,
    private val scheduleDao: ThermostatScheduleDao,
    private val deviceRepository: DeviceRepository,
) : IThermostatSystemService {

    /**
     * The room is inserted first, then its preferences and schedules; the returned entity is the
     * one from the bundle.
     */
    private suspend fun insertRoomBundle(bundle: RoomBundle): ThermostatRoomEntity {
        roomDao.insertRoom(bundle.room)
        preferenceDao.insertPreferences(bundle.preferences)
        scheduleDao.insertSchedules(bundle.schedules)
        return bundle.room
    }

    private suspend fun replaceBundleEntities(
        roomId: String,
        preferences: List<ThermostatPreferenceEntity>,
        schedules: List<ThermostatScheduleEntity>,
    ) {
        // Existing schedules and preferences for the room are cleared before the new lists go in,
        // so the result holds only the given entities and no stale rows remain.
        scheduleDao.deleteSchedulesByRoomId(roomId)
        preferenceDao.deletePreferencesByRoomId(roomId)
        preferenceDao.insertPreferences(preferences)
        scheduleDao.insertSchedules(schedules)
    }

    /**
     * Throws NoSuchElementException when the room is absent and IllegalArgumentException when it
     * belongs to another system.
     */
    private suspend fun requireRoom(systemId: String, roomId: String): ThermostatRoomEntity {
        val room = roomDao.getRoomById(roomId) ?: throw NoSuchElementException("Room not found")
        if (room.systemId != systemId) throw IllegalArgumentException("Room does not belong to system")
        return room
    }

    // Non-TRV rooms keep their stored boost settings; TRV rooms take the boost duration from the device protocol.
    private suspend fun resolveBoostConfig(room: ThermostatRoomEntity): BoostConfig? {
        if (room.type != ThermostatRoomType.TRV) return room.boostConfig
        // Any missing link (device, WorkModeFunction protocol or boost support) yields null
        // instead of an error.
        val trvDevice = deviceRepository.getDeviceById(room.temperatureSourceDeviceId) ?: return null
        val protocol = UIIDCommonConfig.createProtocol(trvDevice.uiId) as? WorkModeFunction ?: return null
        if (!protocol.supportBoostMode(room.temperatureSourceDeviceId)) return null
        // A missing, zero or negative duration yields null, so a TRV boost config always carries a
        // positive duration and no other fields.
        val boostDurationSeconds = protocol.getBoostDurationSeconds(room.temperatureSourceDeviceId)
            ?.takeIf { it > 0L }
            ?: return null
        return BoostConfig(null, null, null, boostDurationSeconds)
    }

    /**
     * Returns false when the uiId has no WorkModeFunction protocol.
     */
    private fun resolveTrvBoostSupport(deviceId: String, uiId: Int): Boolean {
        val protocol = UIIDCommonConfig.createProtocol(uiId) as? WorkModeFunction ?: return false
        return protocol.supportBoostMode(deviceId)
    }

    private suspend fun requireTrvProtocol(room: ThermostatRoomEntity): WorkModeFunction {
        if (room.type != ThermostatRoomType.TRV) {
            throw IllegalArgumentException("Room is not TRV")
        }
        // A device missing from the repository fails with the same message as an offline device.
        val trvDevice = deviceRepository.getDeviceById(room.temperatureSourceDeviceId)
            ?: throw IllegalArgumentException("Device unavailable: ${room.temperatureSourceDeviceId}")
        return requireTrvProtocol(room, trvDevice.uiId)
    }

    private fun requireTrvProtocol(room: ThermostatRoomEntity, uiId: Int): WorkModeFunction {
        if (room.type != ThermostatRoomType.TRV) {
            throw IllegalArgumentException("Room is not TRV")
        }
        // Only an Offline status is rejected; any other status, including unknown ones, passes
        // through.
        val onlineStatus = DeviceStatusManager.getOnlineStatusByDeviceId(room.temperatureSourceDeviceId)
        if (onlineStatus == DeviceStatusManager.OnlineStatus.Offline) {
            throw IllegalArgumentException("Device unavailable: ${room.temperatureSourceDeviceId}")
        }
        return getTrvProtocol(room, uiId)
    }

    private fun getTrvProtocol(room: ThermostatRoomEntity, uiId: Int): WorkModeFunction {
        if (room.type != ThermostatRoomType.TRV) {
            throw IllegalArgumentException("Room is not TRV")
        }
        val function = UIIDCommonConfig.createProtocol(uiId) as? WorkModeFunction
            ?: throw IllegalArgumentException("TRV protocol is unavailable")
        return function
    }

    private suspend fun sendTrvCommand(
        room: ThermostatRoomEntity,
        params: Map<String, Any>,
    ) {
        // An empty parameter map is rejected before any device call is made.
        if (params.isEmpty()) {
            throw IllegalArgumentException("TRV command is unavailable")
        }
        val result = OperatorUtil.changeDeviceStatus(
            context,
            room.temperatureSourceDeviceId,
            params,
        )
        // Any nonzero result code is treated as failure and included in the exception message.
        if (result != 0) {
            throw IllegalArgumentException("TRV device control failed: $result")
        }
    }
}
