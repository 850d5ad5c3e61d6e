package com.galrenex.thermostatsystem.service

import com.galrenex.common.db.dao.ThermostatScheduleDao
import com.galrenex.common.db.entity.ThermostatScheduleEntity
import com.galrenex.common.model.Schedule
import com.galrenex.common.model.ThermostatRoomType
import com.galrenex.common.service_manager.IThermostatSystemService
import com.galrenex.common.service_manager.ThermostatChangeSource
import com.galrenex.thermostatsystem.validation.ThermostatConfigValidator
import java.util.UUID
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

// Schedule update and delete operations run under the write lock and log each change.
class ThermostatSystemLocalService(
    private val scheduleDao: ThermostatScheduleDao,
    internal val validator: ThermostatConfigValidator,
    private val writeMutex: Mutex
) : IThermostatSystemService {

    override suspend fun updateSchedule(
        systemId: String,
        roomId: String,
        schedule: Schedule,
        source: ThermostatChangeSource
    ): ThermostatScheduleEntity {
        return logChange(
            source = source,
            action = "update_schedule",
            details = "systemId=$systemId, roomId=$roomId, schedule=$schedule"
        ) {
            // Reading the room's schedules, validating and inserting all happen under one lock, so
            // two concurrent writes cannot each pass validation against a bundle the other is
            // about to change.
            writeMutex.withLock {
                val room = requireRoom(systemId, roomId)
                // TRV rooms reject schedule writes outright, before any schedule is read.
                require(room.type != ThermostatRoomType.TRV) {
                    "TRV does not support schedules"
                }
                val existing = scheduleDao.getSchedulesByRoomId(roomId)
                // A blank or whitespace-only id means create: a new UUID is assigned below; a
                // non-blank id must name an existing schedule in this room.
                val targetId = schedule.id.trim().ifEmpty { null }
                val existingSchedule = targetId?.let {
                    val target = scheduleDao.getScheduleById(it) ?: throw NoSuchElementException("Schedule not found")
                    require(target.roomId == roomId) { "Schedule belongs to another room" }
                    target
                }
                val entityId = existingSchedule?.id ?: UUID.randomUUID().toString()
                val entity = toScheduleEntity(schedule.copy(id = entityId), roomId)
                // The bundle is validated as it would look after the write: the old copy of this
                // schedule is dropped and the new entity added, so an update is not checked
                // against its own previous version.
                validator.validateScheduleBundle(
                    roomId = roomId,
                    schedules = existing.filterNot { it.id == entityId } + entity
                )
                scheduleDao.insertSchedule(entity)
                entity
            }
        }
    }

    override suspend fun deleteSchedule(
        systemId: String,
        roomId: String,
        scheduleId: String,
        source: ThermostatChangeSource
    ) {
        logChange(
            source = source,
            action = "delete_schedule",
            details = "systemId=$systemId, roomId=$roomId, scheduleId=$scheduleId"
        ) {
            writeMutex.withLock {
                val room = requireRoom(systemId, roomId)
                require(room.type != ThermostatRoomType.TRV) {
                    "TRV does not support schedules"
                }
                // Ownership is checked before deleting, so a schedule id from another room fails
                // here instead of being removed.
                val existing = scheduleDao.getScheduleById(scheduleId) ?: throw NoSuchElementException("Schedule not found")
                require(existing.roomId == roomId) { "Schedule does not belong to room" }
                scheduleDao.deleteSchedule(scheduleId)
            }
        }
    }

}
