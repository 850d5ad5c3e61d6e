/*
 * Suspending action that checks the execution device for a system, saves the updated system, then
 * applies the antifrost target temperature to its off rooms.
 */
package com.galrenex.thermostatsystem.service

import com.galrenex.common.db.entity.ThermostatSystemEntity
import com.galrenex.common.service_manager.ThermostatSystemInput

internal class UpdateSystemAction(
    private val service: ThermostatSystemLocalService,
    private val input: ThermostatSystemInput,
    private val systemId: String,
    private val updated: ThermostatSystemEntity,
) : suspend () -> Int {

    override suspend fun invoke(): Int {
        service.validator.validateExecutionOccupancy(input.executionDevice, systemId, null)
        service.systemDao.updateSystem(updated)
        // The returned Int is whatever updateOffRoomsTargetTemperature reports for this systemId.
        return service.roomDao.updateOffRoomsTargetTemperature(systemId, input.antifrost.targetTempC)
    }
}
