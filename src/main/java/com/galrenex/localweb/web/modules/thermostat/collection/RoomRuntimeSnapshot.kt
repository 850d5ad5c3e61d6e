/*
 * Pairs a room, including its preferences and schedules, with its runtime status as one value.
 */
package com.galrenex.localweb.web.modules.thermostat.collection

import com.galrenex.common.db.entity.ThermostatRoomWithPreferencesAndSchedules
import com.galrenex.common.model.ThermostatRoomRuntimeStatus

internal data class RoomRuntimeSnapshot(
    val room: ThermostatRoomWithPreferencesAndSchedules,
    val status: ThermostatRoomRuntimeStatus
)
