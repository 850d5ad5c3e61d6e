/*
 * Supplies the protocol for a device with a switch and brightness that also reports power, current
 * and voltage and takes part in scene range conditions. Toggle and report parameters are built
 * from current values in DeviceStatusManager, and switch and brightness flows are mapped to
 * defaults. Every scene range call is forwarded to one shared SceneRangeValueDelegate.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.delegate.SceneRangeValueDelegate
import com.galrenex.common.protocol.functions.ActiveFunction
import com.galrenex.common.protocol.functions.SceneRangeValueFunction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class UIID7042Protocol : UIID1257Protocol(), ActiveFunction, SceneRangeValueFunction {

    /**
     * All four scene range overrides forward to this single instance, so any state it keeps is
     * shared across their calls.
     */
    val sceneDelegate = SceneRangeValueDelegate()

    override fun getToggleParams(thingID: String): Map<String, Any> {
        // A missing status counts as "off", so toggling a device with no known state sends "on".
        val switchStatusStr = DeviceStatusManager.getStatusProperty(thingID, "switch") ?: "off"

        // Any value other than "on" becomes "on", and "on" becomes "off".
        return mapOf("switch" to if (switchStatusStr != "on") "on" else "off")
    }


    override fun getSwitchFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Any>? {
        return getPropertyFlow(onlineStatus, thingID, "switch")?.map { it ?: "off" }
    }

    override fun getBrightFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Any>? {
        // Non-numbers and nulls become 1, 150 becomes 100, 0 becomes 1, and 42.7 becomes 42.
        return getPropertyFlow(onlineStatus, thingID, "brightness")?.map { (it as? Number)?.toInt()?.coerceIn(1, 100) ?: 1 }
    }

    override fun getActiveReportParams(thingId: String): Map<String, Any> {
        // A missing reading is stored as null, because the cast to a non-null value type is
        // unchecked.
        return mapOf(
            "power" to DeviceStatusManager.getStatusProperty(thingId, "power"),
            "current" to DeviceStatusManager.getStatusProperty(thingId, "current"),
            "voltage" to DeviceStatusManager.getStatusProperty(thingId, "voltage"),
        ) as Map<String, Any>
    }

    override fun isInRange(
        key: String,
        value: Any,
        oldDeviceStatus: Map<String, Any?>?,
        newDeviceStatus: Map<String, Any?>
    ): Boolean {
        return sceneDelegate.isInRange(key, value, oldDeviceStatus, newDeviceStatus)
    }

    override fun isInRangeAndCrossValues(relatedId: String, inRange: Boolean): Boolean {
        return sceneDelegate.isInRangeAndCrossValues(relatedId, inRange)
    }

    override fun paramsKeyTransform(key: String): String {
        return sceneDelegate.paramsKeyTransform(key)
    }

    override fun recordLastConditionStatus(key: String, status: Boolean) {
        sceneDelegate.recordLastConditionStatus(key, status)
    }
}
