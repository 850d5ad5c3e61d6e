package com.galrenex.thermostatsystem.service

import androidx.room.withTransaction
import com.galrenex.common.db.AppDatabase
import com.galrenex.common.db.dao.ThermostatRoomDao
import com.galrenex.common.db.dao.ThermostatSystemDao
import com.galrenex.common.db.entity.ThermostatRoomEntity
import com.galrenex.common.service_manager.IThermostatSystemService
import com.galrenex.common.service_manager.ThermostatChangeSource
import com.galrenex.common.service_manager.ThermostatRoomInput
import com.galrenex.thermostatsystem.validation.ThermostatConfigValidator
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ThermostatSystemLocalService(
    private val db: AppDatabase,
    private val systemDao: ThermostatSystemDao,
    private val roomDao: ThermostatRoomDao,
    private val validator: ThermostatConfigValidator
) : IThermostatSystemService {
    private val writeMutex = Mutex()
    /**
     * Keyed by room id; only touched while holding writeMutex, since the map itself is not
     * thread-safe.
     */
    private val scheduleReplaceVersions = mutableMapOf<String, Long>()

    // ── Room CRUD ─────────────────────────────────────────────────────
    // Room write operations (create, update and delete), each run under the write mutex and logged.

    override suspend fun createRoom(
        input: ThermostatRoomInput,
        source: ThermostatChangeSource
    ): ThermostatRoomEntity = logChange(source, "create_room", "systemId=${input.systemId}, room=$input") {
        // All checks run inside the mutex so two concurrent creates cannot both see 14 rooms and
        // push the system to 16.
        writeMutex.withLock {
            requireNotNull(systemDao.getSystemById(input.systemId)) { "System not found" }

            val currentRooms = roomDao.getRoomsBySystemId(input.systemId)
            // At most 15 rooms per system
            require(currentRooms.size < 15) { "Room count limit exceeded" }

            // The id is cleared so a caller can never choose or reuse an existing room id on
            // create; the final id comes from prepareRoomBundle.
            val normalizedInput = input.copy(id = null)
            validator.validateExecutionOccupancy(
                normalizedInput.executionDevice,
                null,
                null
            )
            val preparedBundle = prepareRoomBundle(normalizedInput)

            // Room, collections and tasks are inserted in one transaction, room first, so children
            // never reference a missing room and a failed task insert rolls back the whole bundle.
            val room = db.withTransaction {
                roomDao.insertRoom(preparedBundle.room)
                preparedBundle.collections.forEach { prepared ->
                    roomDao.insertCollection(prepared.collection)
                    prepared.tasks.forEach { task ->
                        roomDao.insertTask(task)
                    }
                }
                preparedBundle.room
            }
            room
        }
    }

    override suspend fun updateRoom(
        input: ThermostatRoomInput,
        source: ThermostatChangeSource
    ): ThermostatRoomEntity = logChange(
        source,
        "update_room",
        "systemId=${input.systemId}, roomId=${input.id} room=$input"
    ) {
        writeMutex.withLock {
            // Unlike create, update requires an id and fails with NoSuchElementException when the
            // room is absent.
            val roomId = input.id ?: throw IllegalArgumentException("Room id is required")
            val currentRoom = roomDao.getRoomById(roomId) ?: throw NoSuchElementException("Room not found")
            require(currentRoom.systemId == input.systemId) { "Room does not belong to system" }
            validator.validateRoomTypeTransition(currentRoom.type, input.type)

            val sameTemperatureSource =
                input.temperatureSourceDeviceId == currentRoom.temperatureSourceDeviceId
            // A null execution device never counts as unchanged, even when the stored value is
            // also null, so validation treats it as new.
            val sameExecutionDevice =
                input.executionDevice != null && input.executionDevice == currentRoom.executionDevice
            validator.validateRoomInput(input, false, sameTemperatureSource, sameExecutionDevice)

            val updatedRoom = currentRoom.copy(
                name = input.name.trim(),
                type = input.type,
                temperatureSourceDeviceId = input.temperatureSourceDeviceId,
                executionDevice = input.executionDevice,
                tempHysteresisC = input.tempHysteresisC,
                targetTempConfig = input.targetTempConfig,
                boostConfig = currentRoom.boostConfig,
                updatedAt = System.currentTimeMillis()
            )

            db.withTransaction {
                roomDao.updateRoom(updatedRoom)
            }
            updatedRoom
        }
    }

    override suspend fun deleteRoom(systemId: String, roomId: String, source: ThermostatChangeSource): Unit =
        logChange(source, "delete_room", "systemId=$systemId, roomId=$roomId") {
            writeMutex.withLock {
                requireRoom(systemId, roomId)
                roomDao.deleteRoom(roomId)
                // Drops the room's schedule-replace version under the same mutex, so a deleted
                // room leaves no stale entry in the map.
                scheduleReplaceVersions.remove(roomId)
            }
        }

}
