package com.galrenex.common.protocol.functions

import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.flow.Flow

interface PowerSwitchFunction {
    fun getPowerSwitchFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Any?>?

    companion object {
        // String forms of the switch state; the switch flow itself is typed Any?.
        const val STATUS_ON = "on"
        const val STATUS_OFF = "off"
    }
}
