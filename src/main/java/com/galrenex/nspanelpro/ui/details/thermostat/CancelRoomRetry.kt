/*
 * Asks the thermostat system service to cancel this room's retry, keyed by system id and room id.
 */
package com.galrenex.nspanelpro.ui.details.thermostat

import com.galrenex.nspanelpro.utils.requireThermostatSystemService

suspend fun ThermostatSystemRoomActivity.requestCancelRoomRetry() {
    requireThermostatSystemService().cancelRoomRetry(this.roomEntity.systemId, this.roomId)
}
