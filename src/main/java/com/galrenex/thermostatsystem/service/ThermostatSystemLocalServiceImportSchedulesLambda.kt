/*
 * Fixes a room's schedule replacement as a suspend function value that takes its preferences and
 * schedule entities at construction and hands them to the service on each invoke.
 */
package com.galrenex.thermostatsystem.service

import com.galrenex.common.db.entity.ThermostatPreferenceEntity
import com.galrenex.common.db.entity.ThermostatScheduleEntity
import com.galrenex.common.service_manager.ThermostatImportSchedulesInput

internal class ThermostatSystemLocalServiceImportSchedulesLambda(
    private val service: ThermostatSystemLocalService,
    private val input: ThermostatImportSchedulesInput,
    private val preferences: List<ThermostatPreferenceEntity>,
    private val entities: List<ThermostatScheduleEntity>,
) : suspend () -> Unit {
    override suspend fun invoke() {
        // Only the room id is read from the input; the lists are passed on exactly as supplied to
        // the constructor.
        service.replaceBundleEntities(input.roomId, preferences, entities)
    }
}
