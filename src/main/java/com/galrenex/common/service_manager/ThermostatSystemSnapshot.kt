package com.galrenex.common.service_manager

import com.galrenex.common.db.entity.ThermostatRoomWithPreferencesAndSchedules
import com.galrenex.common.db.entity.ThermostatSystemEntity

/**
 * Public config snapshot of one thermostat system and its rooms.
 */
data class ThermostatSystemSnapshot(
    val system: ThermostatSystemEntity,
    val rooms: List<ThermostatRoomWithPreferencesAndSchedules>,
    val scheduleReplaceVersions: Map<String, Long> = emptyMap()
)
