/*
 * Logs the RGB map, then sends it to the device only when the protocol implements
 * RGBColorLightFunction; otherwise nothing is sent.
 */
package com.galrenex.nspanelpro.ui.details.light

import android.util.Log
import com.galrenex.common.protocol.functions.RGBColorLightFunction

internal suspend fun ChannelTypeColorLightActivity.sendRGBChange(rgb: Map<String, Any>) {
    Log.d("ChannelTypeColorLightActivity", "handleRGBChange: $rgb")
    (protocol as? RGBColorLightFunction)?.run {
        changeDeviceStatusWithErrorHandle(this@sendRGBChange, deviceId, getChangeRGBParams(deviceId, rgb))
    }
}
