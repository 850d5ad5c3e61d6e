/*
 * Pairs a room's runtime status with its system's runtime status into one value, the pair shape
 * RoomStatusCollector consumes.
 */
package com.galrenex.thermostatsystem.service

import com.galrenex.common.model.ThermostatRoomRuntimeStatus
import com.galrenex.common.service_manager.ThermostatSystemRuntimeStatus

internal suspend fun combineRoomAndSystemStatus(
    roomStatus: ThermostatRoomRuntimeStatus,
    systemStatus: ThermostatSystemRuntimeStatus,
): Pair<ThermostatRoomRuntimeStatus, ThermostatSystemRuntimeStatus> = roomStatus to systemStatus
