/*
 * Reads a device's RGB colour as a flow of untyped maps and builds the parameter map that applies
 * a new rgb map.
 */
package com.galrenex.common.protocol.functions

import com.galrenex.common.manager.device.DeviceStatusManager.OnlineStatus
import kotlinx.coroutines.flow.Flow

interface RGBColorLightFunction {

    fun getRGBFlow(onlineStatus: OnlineStatus, thingID: String): Flow<Map<*, *>?>?

    fun getChangeRGBParams(thingID: String, rgb: Map<String, Any?>): Map<String, Any?>
}
