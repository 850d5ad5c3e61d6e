/*
 * Builds curtain command parameter maps and exposes device properties as flows, picking the cloud
 * or LAN status source from the online status. Open, pause and close share the "curtainAction"
 * key, while a target position uses "openPercent". getPercentFlow reads "curPercent" through
 * getPropertyFlow, so it returns null unless the device is Online or LanOnline.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.CurtainFunction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

open class UIID1514Protocol : BaseProtocol(), CurtainFunction {
    override fun getOpenParams(): Map<String, Any> {
        return mapOf("curtainAction" to "open")
    }

    override fun getPauseParams(): Map<String, Any> {
        return mapOf("curtainAction" to "pause")
    }

    override fun getCloseParams(): Map<String, Any> {
        return mapOf("curtainAction" to "close")
    }

    override fun getPercentParams(percent: Int): Map<String, Any> {
        return mapOf("openPercent" to percent)
    }

    override fun getPercentFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Int>? {
        // Non-numeric values are reported as 0 percent
        return getPropertyFlow(onlineStatus, thingID, "curPercent")?.map{
            // toInt truncates fractions, so a reported 42.7 becomes 42.
            if (it is Number) it.toInt() else 0
        }
    }

    /**
     * Any other status, such as offline, yields null instead of a flow, so callers must handle a
     * missing source.
     */
    override fun getPropertyFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String, key: String): Flow<Any?>? {
        return when (onlineStatus) {
            DeviceStatusManager.OnlineStatus.Online -> DeviceStatusManager.observeStatusProperty(thingID, key)
            DeviceStatusManager.OnlineStatus.LanOnline -> DeviceStatusManager.observeLanStatusProperty(thingID, key)
            else -> null
        }
    }

    // The motor counts as calibrated when its calibration status is "normal"
    override fun getCalibState(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Boolean {
        // onlineStatus is ignored here, so LAN-only devices are checked through the same
        // getStatusProperty lookup; a missing value compares unequal and gives false.
        return DeviceStatusManager.getStatusProperty(thingID,"motorClb") == "normal"
    }

    companion object {
        const val  TAG = "UIID1514Protocol"
    }
}
