/*
 * Exposes a device's "power" status property as a flow through the inherited getPropertyFlow.
 */
package com.galrenex.common.protocol.delegate

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.PowerFunction
import kotlinx.coroutines.flow.Flow

class PowerDelegate : BaseDelegate(), PowerFunction {
    override fun getPowerFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<*> {
        return getPropertyFlow(thingID,"power")
    }
}
