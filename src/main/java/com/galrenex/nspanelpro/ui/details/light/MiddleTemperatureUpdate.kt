/*
 * Sends the device's "middle" temperature-type params as a status change through
 * changeDeviceStatusWithErrorHandle.
 */
package com.galrenex.nspanelpro.ui.details.light

import com.galrenex.common.protocol.functions.LightTemperatureTypeFunction
import com.galrenex.common.protocol.uiids.BaseProtocol

internal suspend fun ChannelTypeColorLightActivity.applyMiddleTemperature(protocol: BaseProtocol) {
        // Null params end the call without sending anything.
        val params = (protocol as LightTemperatureTypeFunction).getLightTemperatureTypeParams(deviceId, "middle") ?: return
        changeDeviceStatusWithErrorHandle(this, deviceId, params)
}
