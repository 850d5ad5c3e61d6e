/*
 * Declares the operations on thermostat systems, alone or together with their rooms. Methods that
 * return Flow are observed over time, while suspend methods read or write once. A lookup by id
 * returns null when the system is not found.
 */
package com.galrenex.common.repository.thermostat_system

import com.galrenex.common.db.entity.ThermostatSystemEntity
import com.galrenex.common.db.entity.ThermostatSystemWithRooms

import kotlinx.coroutines.flow.Flow

interface ThermostatSystemRepository {
    fun observeAllThermostatSystems(): Flow<List<ThermostatSystemEntity>>
    fun observeThermostatSystem(systemId: String): Flow<ThermostatSystemEntity?>
    suspend fun getAllThermostatSystems(): List<ThermostatSystemEntity>
    suspend fun getThermostatSystemById(systemId: String): ThermostatSystemEntity?
    suspend fun getAllThermostatSystemsWithRooms(): List<ThermostatSystemWithRooms>
    suspend fun getThermostatSystemWithRooms(systemId: String): ThermostatSystemWithRooms?
    fun observeThermostatSystemWithRooms(systemId: String): Flow<ThermostatSystemWithRooms?>
    /**
     * Each id's position in orderedIds is the order being set for that system.
     */
    suspend fun updateThermostatSystemOrder(orderedIds: List<String>)
    suspend fun insertThermostatSystem(system: ThermostatSystemEntity)
    suspend fun updateThermostatSystem(system: ThermostatSystemEntity)
    suspend fun deleteThermostatSystem(systemId: String)
}
