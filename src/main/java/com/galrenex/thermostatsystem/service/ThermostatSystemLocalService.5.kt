package com.galrenex.thermostatsystem.service

import androidx.room.withTransaction
import com.galrenex.common.db.AppDatabase
import com.galrenex.common.db.dao.ThermostatRoomDao
import com.galrenex.common.db.dao.ThermostatSystemDao
import com.galrenex.common.db.entity.ThermostatSystemEntity
import com.galrenex.common.service_manager.IThermostatSystemService
import com.galrenex.common.service_manager.ThermostatChangeSource
import com.galrenex.common.service_manager.ThermostatSystemInput
import com.galrenex.thermostatsystem.validation.ThermostatConfigValidator
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ThermostatSystemLocalService(
    private val db: AppDatabase,
    private val systemDao: ThermostatSystemDao,
    private val roomDao: ThermostatRoomDao,
    private val validator: ThermostatConfigValidator,
    private val writeMutex: Mutex
) : IThermostatSystemService {

    /**
     * Keyed by room id. Only touched while writeMutex is held, so the plain mutable map is not
     * synchronized separately.
     */
    private val scheduleReplaceVersions = mutableMapOf<String, Long>()

    // Validates the input, then stores the new system settings under the write lock.
    override suspend fun updateSystem(
        input: ThermostatSystemInput,
        source: ThermostatChangeSource
    ): ThermostatSystemEntity {
        return logChange(source, "update_system", "systemId=${input.id}, system=$input") {
            writeMutex.withLock {
                // Checked inside the lock, so a missing id fails before any validation or database
                // read.
                val id = requireNotNull(input.id) { "System id is required" }
                validator.validateSystemInput(input)
                val existing = systemDao.getSystemById(id) ?: throw NoSuchElementException("System not found")
                validator.validateExecutionDevice(
                    input.executionDevice.deviceId,
                    input.executionDevice == existing.executionDevice,
                    input.executionDevice.outlet
                )
                // Built before the transaction and returned as is. The caller gets these values
                // even though the transaction may write more.
                val updated = existing.copy(
                    name = input.name.trim(),
                    temperatureUnit = input.temperatureUnit,
                    antifrost = input.antifrost,
                    executionDevice = input.executionDevice,
                    updatedAt = System.currentTimeMillis()
                )
                db.withTransaction {
                    updateSystemInTransaction(input, id, updated)
                }
                updated
            }
        }
    }

    // Deletes the system and drops the schedule versions kept for its rooms.
    override suspend fun deleteSystem(
        systemId: String,
        source: ThermostatChangeSource
    ) {
        logChange(source, "delete_system", "systemId=$systemId") {
            writeMutex.withLock {
                systemDao.getSystemById(systemId) ?: throw NoSuchElementException("System not found")
                // Room ids are read before the delete, since afterwards the rooms can no longer be
                // looked up by system id.
                val roomIds = roomDao.getRoomsBySystemId(systemId).map { it.id }
                systemDao.deleteSystem(systemId)
                // Runs after the delete succeeds. If deleteSystem throws, the entries stay,
                // matching the rooms that still exist.
                roomIds.forEach(scheduleReplaceVersions::remove)
            }
        }
    }
}
