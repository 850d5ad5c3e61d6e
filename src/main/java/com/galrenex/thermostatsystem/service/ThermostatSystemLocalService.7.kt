package com.galrenex.thermostatsystem.service

import com.galrenex.common.db.dao.ThermostatPreferenceDao
import com.galrenex.common.db.dao.ThermostatScheduleDao
import com.galrenex.common.db.entity.ThermostatPreferenceEntity
import com.galrenex.common.model.Preference
import com.galrenex.common.model.ThermostatRoomType
import com.galrenex.common.model.ThermostatRules
import com.galrenex.common.service_manager.IThermostatSystemService
import com.galrenex.common.service_manager.ThermostatChangeSource
import java.util.NoSuchElementException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

// Keeps thermostat systems in local storage. Writes are serialised through a
// mutex and each change is logged with its source.
class ThermostatSystemLocalService(
    private val preferenceDao: ThermostatPreferenceDao,
    private val scheduleDao: ThermostatScheduleDao
) : IThermostatSystemService {
    /**
     * Shared by update and delete so their read-check-write sequences never interleave.
     */
    private val writeMutex = Mutex()

    override suspend fun updatePreference(
        systemId: String,
        roomId: String,
        preference: Preference,
        source: ThermostatChangeSource
    ): ThermostatPreferenceEntity =
        logChange(
            source,
            "update_preference",
            "systemId=$systemId, roomId=$roomId, preference=$preference"
        ) {
            // The room check, preference lookup and write run under one lock, so a concurrent
            // update or delete cannot slip between the ownership check and the insert.
            writeMutex.withLock {
                val room = requireRoom(systemId, roomId)
                // TRV rooms take no preferences; this is checked before validation so a TRV
                // request fails with the same message on update and delete.
                if (room.type == ThermostatRoomType.TRV) {
                    throw IllegalArgumentException("TRV does not support preferences")
                }
                ThermostatRules.validatePreference(preference)
                val existing = preferenceDao.getPreferenceById(preference.id)
                // An id already stored under a different room is rejected rather than moved, so an
                // upsert never reassigns a preference to another room.
                if (existing != null && existing.roomId != room.id) {
                    throw IllegalArgumentException("Preference belongs to another room")
                }
                preferenceDao.insertOrUpdatePreference(
                    ThermostatPreferenceEntity(
                        id = preference.id,
                        roomId = room.id,
                        name = preference.name,
                        targetTempC = preference.targetTempC,
                        updatedAt = System.currentTimeMillis()
                    )
                )
            }
        }

    override suspend fun deletePreference(
        systemId: String,
        roomId: String,
        preferenceId: String,
        source: ThermostatChangeSource
    ) {
        logChange(
            source,
            "delete_preference",
            "systemId=$systemId, roomId=$roomId, preferenceId=$preferenceId"
        ) {
            writeMutex.withLock {
                val room = requireRoom(systemId, roomId)
                if (room.type == ThermostatRoomType.TRV) {
                    throw IllegalArgumentException("TRV does not support preferences")
                }
                val preference = preferenceDao.getPreferenceById(preferenceId)
                    ?: throw NoSuchElementException("Preference not found")
                // A preference found under another room is treated as not belonging here, even
                // though the id exists.
                if (preference.roomId != roomId) {
                    throw IllegalArgumentException("Preference does not belong to room")
                }
                // Deletion is refused while any schedule in this room still points at the
                // preference, so no schedule is left referring to a missing preference.
                if (scheduleDao.getSchedulesByRoomId(roomId).any { it.preferenceId == preferenceId }) {
                    throw IllegalArgumentException("Preference is used by schedule")
                }
                preferenceDao.deletePreference(preferenceId)
            }
        }
    }
}
