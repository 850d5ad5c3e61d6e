package com.galrenex.thermostatsystem.service

import com.galrenex.common.model.ThermostatRoomRuntimeStatus
import com.galrenex.common.service_manager.ThermostatSystemRuntimeStatus

/**
 * Pairs a room runtime status with its system runtime status, which is the value type the room
 * runtime collector consumes.
 */
private class ThermostatAppProtocolManagerRuntimeCombiner {
    operator fun invoke(
        room: ThermostatRoomRuntimeStatus,
        system: ThermostatSystemRuntimeStatus,
    ): Pair<ThermostatRoomRuntimeStatus, ThermostatSystemRuntimeStatus> = room to system
}
