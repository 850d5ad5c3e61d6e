/*
 * Light-mode capability: observe each device's current mode, build change parameters for a chosen
 * mode, and list the selectable modes, with no default bodies.
 */
package com.galrenex.common.protocol.functions

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.LightMode
import kotlinx.coroutines.flow.Flow

interface LightModeFunction {
    fun getCurrentLightModeFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingId: String): Flow<LightMode?>?
    fun getChangeLightModeParams(thingId: String, lightMode: LightMode): Map<String, Any?>
    fun getLightModeList(): List<LightMode>
}
