/*
 * Extends the multi-switch contract with a switch flow and toggle parameters scoped by an optional
 * parent UI ID, with toggles also naming a channel.
 */
package com.galrenex.common.protocol.functions

import com.galrenex.common.manager.device.DeviceStatusManager
import kotlinx.coroutines.flow.Flow

interface SplitSwitchFunction: MultiSwitchFunction {
    fun getSwitchFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String, parentUiId: Int?): Flow<Any?>

    fun getToggleParams(thingID: String, channel: String, parentUiId: Int?): Map<String, Any?>
}
