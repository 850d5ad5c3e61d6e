/*
 * Sends the device's "cold" temperature-type params as a status change through
 * changeDeviceStatusWithErrorHandle.
 */
package com.galrenex.nspanelpro.ui.details.light

import com.galrenex.common.protocol.functions.LightTemperatureTypeFunction
import com.galrenex.common.protocol.uiids.BaseProtocol

internal suspend fun ChannelTypeColorLightActivity.applyColdTemperature(protocol: BaseProtocol) {
        // Null params end the call without sending anything.
        val params = (protocol as LightTemperatureTypeFunction).getLightTemperatureTypeParams(deviceId, "cold") ?: return
        changeDeviceStatusWithErrorHandle(this, deviceId, params)
}
