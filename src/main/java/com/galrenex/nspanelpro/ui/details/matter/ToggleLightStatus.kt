/*
 * Requests an on/off toggle for the device; an Exception from building or sending it is logged at
 * debug level and not rethrown.
 */
package com.galrenex.nspanelpro.ui.details.matter

import android.util.Log
import com.galrenex.common.utils.OperatorUtil

internal suspend fun MatterLightActivity.toggleLightStatus() {
    try {
        val params = protocol.getToggleParams(deviceId)
        OperatorUtil.changeDeviceStatus(this, deviceId, params)
    } catch (e: Exception) {
        Log.d("MatterLightActivity", "request status change fail : $e")
    }
}
