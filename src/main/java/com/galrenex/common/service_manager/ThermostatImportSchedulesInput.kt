/*
 * Bundles a system id, a room id, and the preference and schedule lists into one input value.
 */
package com.galrenex.common.service_manager

import com.galrenex.common.model.Preference
import com.galrenex.common.model.Schedule

data class ThermostatImportSchedulesInput(
    val systemId: String,
    val roomId: String,
    val preferences: List<Preference>,
    val schedules: List<Schedule>
)
