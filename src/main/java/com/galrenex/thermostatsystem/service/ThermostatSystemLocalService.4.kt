package com.galrenex.thermostatsystem.service

import androidx.room.withTransaction
import com.galrenex.common.db.AppDatabase
import com.galrenex.common.db.dao.ThermostatSystemDao
import com.galrenex.common.db.entity.ThermostatSystemEntity
import com.galrenex.common.model.ThermostatRoomType
import com.galrenex.common.model.ThermostatRules
import com.galrenex.common.service_manager.IThermostatSystemService
import com.galrenex.common.service_manager.ThermostatChangeSource
import com.galrenex.common.service_manager.ThermostatRoomInput
import com.galrenex.common.service_manager.ThermostatSystemInput
import com.galrenex.thermostatsystem.validation.ThermostatConfigValidator
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.UUID

class ThermostatSystemLocalService(
  private val db: AppDatabase,
  private val systemDao: ThermostatSystemDao,
  private val validator: ThermostatConfigValidator
) : IThermostatSystemService {
  private val writeMutex = Mutex()

  // Validates the input and rooms, checks for conflicts, and stores the new system
  // inside the write lock and a database transaction.
  override suspend fun createSystem(
    input: ThermostatSystemInput,
    rooms: List<ThermostatRoomInput>,
    source: ThermostatChangeSource
  ): ThermostatSystemEntity = logChange(
    source,
    "create_system",
    "system=$input, rooms=$rooms"
  ) {
    writeMutex.withLock {
      // Rooms are checked as a group first; an empty list fails before any database read.
      require(rooms.isNotEmpty()) { "At least one room is required" }
      validator.validateSystemInput(input)
      require(rooms.size <= 15) { "Room count limit exceeded" }
      // The count is read inside the write lock, so two concurrent creates cannot both pass the
      // limit of five systems.
      require(systemDao.getAllSystems().size < 5) { "System count limit exceeded" }
      val system = ThermostatSystemEntity(
        id = UUID.randomUUID().toString(),
        name = input.name.trim(),
        temperatureUnit = input.temperatureUnit,
        antifrost = input.antifrost,
        executionDevice = input.executionDevice
      )
      // Each room is attached to the new system; its first field is cleared.
      val roomInputs = rooms.map { roomInput -> roomInput.copy(null, system.id) }
      val executionDeviceKeys = buildList {
        add(ThermostatRules.executionDeviceKey(input.executionDevice))
        roomInputs.forEach { roomInput ->
          roomInput.executionDevice?.let { ThermostatRules.executionDeviceKey(it) }?.let { add(it) }
        }
      }
      // The system's own execution device and every room's device share one key list, so a room
      // may not reuse the system's device or another room's; rooms without a device add no key.
      require(executionDeviceKeys.distinct().size == executionDeviceKeys.size) { "Execution device occupied" }
      val preferenceIds = roomInputs.flatMap { roomInput -> roomInput.preferences.map { it.id } }
      require(preferenceIds.distinct().size == preferenceIds.size) { "Duplicate preference id" }
      val trvSources = roomInputs
        .filter { it.type == ThermostatRoomType.TRV }
        .map { it.temperatureSourceDeviceId }
      // Only TRV rooms are checked here; two TRV rooms naming the same temperature source device
      // fail, while other room types may share one.
      require(trvSources.distinct().size == trvSources.size) { "TRV source occupied" }
      validator.validateExecutionDevice(
        deviceId = input.executionDevice.deviceId,
        outlet = input.executionDevice.outlet
      )
      // The system is new, so no existing system or room is excluded from the occupancy check.
      validator.validateExecutionOccupancy(input.executionDevice, null, null)
      roomInputs.forEach { roomInput ->
        validator.validateExecutionOccupancy(roomInput.executionDevice, null, null)
      }
      // Room bundles are prepared before the transaction, so a failure here leaves nothing
      // written.
      val bundles = roomInputs.map { roomInput -> prepareRoomBundle(roomInput) }
      db.withTransaction {
        insertSystem(system, bundles)
      }
      system
    }
  }
}
