/*
 * Turns off boost for this room. TRV rooms go through handleTRVCancelBoost; every other room type
 * calls the thermostat system service's cancelBoost with the room's system id and room id, then
 * logs the room id.
 */
package com.galrenex.nspanelpro.ui.details.thermostat

import android.util.Log
import com.galrenex.common.model.ThermostatRoomType
import com.galrenex.nspanelpro.utils.requireThermostatSystemService

suspend fun ThermostatSystemRoomActivity.requestTurnOffBoost() {
    if (this.roomEntity.type == ThermostatRoomType.TRV) {
        this.handleTRVCancelBoost()
    } else {
        requireThermostatSystemService().cancelBoost(this.roomEntity.systemId, this.roomId)
        Log.d("ThermostatSystemRoomActivity", "\u5173\u95ed Boost \u6a21\u5f0f: roomId=" + this.roomId)
    }
}
