/*
 * Sends a request to toggle one switch channel, picked by its outlet, and logs any exception
 * instead of throwing it.
 */
package com.galrenex.nspanelpro.ui.details.switch_

import android.util.Log
import com.galrenex.common.protocol.functions.MultiSwitchFunction

suspend fun T5SwitchActivity.toggleChannelStatus(switchChannel: MultiSwitchFunction.SwitchChannel) {
    try {
        changeDeviceStatusWithErrorHandle(this, deviceId, protocol.getChannelToggleParams(deviceId, switchChannel.outlet))
    } catch (e: Exception) {
        Log.d(TAG, "request status change fail : $e")
    }
}
