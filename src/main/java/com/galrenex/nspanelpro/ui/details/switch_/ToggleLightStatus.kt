/*
 * Sends a request to toggle the device's light, logging rather than rethrowing any exception.
 */
package com.galrenex.nspanelpro.ui.details.switch_

import android.util.Log

suspend fun T5SwitchActivity.toggleLightStatus() {
    try {
        changeDeviceStatusWithErrorHandle(this, deviceId, protocol.getLightToggleParams(deviceId))
    } catch (e: Exception) {
        Log.d(TAG, "request status change fail : $e")
    }
}
