package com.galrenex.thermostatsystem.service

import androidx.room.withTransaction
import com.galrenex.common.db.AppDatabase
import com.galrenex.common.db.dao.ThermostatRoomDao
import com.galrenex.common.db.dao.ThermostatSystemDao
import com.galrenex.common.db.entity.ThermostatPreferenceEntity
import com.galrenex.common.db.entity.ThermostatRoomEntity
import com.galrenex.common.db.entity.ThermostatRoomWithPreferencesAndSchedules
import com.galrenex.common.model.ControlMode
import com.galrenex.common.model.ThermostatRoomType
import com.galrenex.common.service_manager.IThermostatSystemService
import com.galrenex.common.service_manager.ThermostatChangeSource
import com.galrenex.common.service_manager.ThermostatImportSchedulesInput
import com.galrenex.thermostatsystem.validation.ThermostatConfigValidator
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.UUID

class ThermostatSystemLocalService(
    @PublishedApi internal val systemDao: ThermostatSystemDao,
    @PublishedApi
    internal val roomDao: ThermostatRoomDao,
    @PublishedApi internal val validator: ThermostatConfigValidator,
) : IThermostatSystemService {
    private val db = AppDatabase.getInstance()
    
        /**
         * One mutex serializes every write in this service, so two requests cannot interleave a
         * read of a room with another request's update.
         */
        private val writeMutex = Mutex()
        private val scheduleReplaceVersions = mutableMapOf<String, Long>()
    
        /**
         * Imports a full schedule snapshot for a non-TRV room.
         *
         * The operation validates the replacement bundle before writing, generates new
         * schedule IDs and stores the import to the database in one transaction.
         */
        override suspend fun importSchedules(
            input: ThermostatImportSchedulesInput,
            source: ThermostatChangeSource,
        ): ThermostatRoomWithPreferencesAndSchedules = logChange(
            source = source,
            action = "import_schedules",
            details = "systemId=${input.systemId}, roomId=${input.roomId}, schedules=$input"
        ) { writeMutex.withLock {
                val room = requireRoom(input.systemId, input.roomId)
                require(room.type != ThermostatRoomType.TRV) { "TRV does not support schedules" }
                validator.validatePreferences(input.preferences, input.roomId)

                // Each imported schedule gets a fresh random ID, so IDs supplied in the input are
                // never written and a re-import cannot collide with rows from an earlier import.
                val replacementSchedules = input.schedules.map { schedule ->
                    toScheduleEntity(schedule.copy(id = UUID.randomUUID().toString()), input.roomId)
                }
                // The bundle is validated only against the preference IDs in this input, because
                // the room's stored preferences are replaced in the same import.
                validator.validateScheduleBundle(
                    roomId = input.roomId,
                    schedules = replacementSchedules,
                    validPreferenceIds = input.preferences.map { it.id }.toSet(),
                )

                val replacementPreferences = input.preferences.map { preference ->
                    ThermostatPreferenceEntity(
                        id = preference.id,
                        roomId = input.roomId,
                        name = preference.name,
                        targetTempC = preference.targetTempC,
                    )
                }

                // Deletes run before inserts inside one transaction, so a failed insert rolls back
                // the deletes and the room keeps its previous preferences and schedules.
                db.withTransaction {
                    // Schedule entries go first, then schedules, then preferences, so no row is
                    // removed while child rows still point at it.
                    roomDao.deleteScheduleEntriesForRoom(input.roomId)
                    roomDao.deleteSchedulesForRoom(input.roomId)
                    roomDao.deletePreferencesForRoom(input.roomId)

                    roomDao.insertPreferences(replacementPreferences)
                    roomDao.insertSchedules(replacementSchedules)
                }
                // The per-room counter rises by one after each committed import (a room's first
                // import yields 1); it lives only in memory and starts over when the service is
                // recreated.
                scheduleReplaceVersions[input.roomId] = (scheduleReplaceVersions[input.roomId] ?: 0L) + 1L

                roomDao.getRoomWithSchedulesAndPreferences(input.roomId)
                    ?: error("Room disappeared after import")
                }
        }

    override suspend fun setRoomMode(
        systemId: String,
        roomId: String,
        mode: ControlMode,
        source: ThermostatChangeSource,
    ): ThermostatRoomEntity = logChange(
        source,
        action = "set_room_mode",
        details = "systemId=$systemId, roomId=$roomId, mode=$mode"
    ) {
            writeMutex.withLock {
                val entity = requireRoom(systemId, roomId)
                if (entity.type == ThermostatRoomType.TRV) {
                    setTrvMode(entity, mode)
                    // A TRV room is handed to setTrvMode and returned as read, with no update to
                    // mode or target temperature here.
                    return@withLock entity
                }

                val targetTemp = when (mode) {
                    ControlMode.MANUAL -> entity.manualTargetTempC
                    ControlMode.AUTO -> entity.currentTargetTempC
                    // OFF takes the system's antifrost target; if the system or its antifrost
                    // setting is missing, the target becomes null.
                    ControlMode.OFF -> systemDao.getSystemById(systemId)?.antifrost?.targetTempC
                }
                val updated = entity.copy(mode = mode, currentTargetTempC = targetTemp, updatedAt = System.currentTimeMillis())
                roomDao.updateRoom(updated)
                updated
            }

    }
}
