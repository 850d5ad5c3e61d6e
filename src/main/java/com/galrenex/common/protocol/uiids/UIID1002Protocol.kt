/*
 * Turns a device's "key", "outlet" and "trigTime" status into card display maps, both as a live
 * flow and as a snapshot. getCardShowInfo and getCardInitShowInfo produce the same "message" map
 * shape from BaseProtocol status sources. A change in trigTime alone marks a new event. Click,
 * double click and long press serve as both the security setting and the notify push parameters.
 */
package com.galrenex.common.protocol.uiids

import android.util.Log
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.SingleKeyType
import com.galrenex.common.protocol.functions.InfoShowCardFunction
import com.galrenex.common.protocol.functions.LocalFunction
import com.galrenex.common.protocol.functions.LocalSceneFunction
import com.galrenex.common.protocol.functions.SecuritySettingFunction
import com.galrenex.common.protocol.functions.StatelessFunction
import com.galrenex.common.utils.DateTimeUtil
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

class UIID1002Protocol : BaseProtocol(), InfoShowCardFunction,
    LocalFunction, SecuritySettingFunction, LocalSceneFunction, StatelessFunction {
    companion object {
        const val TAG = "UIID1002Protocol"
    }

    /**
     * These are the three status fields that both card builders read.
     */
    override val statelessParamKeys: List<String> = listOf("key", "outlet", "trigTime")

    override fun getCardShowInfo(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Map<*, *>>? {
        // The nested lets return null as soon as any of the three property flows is missing, so no
        // partial card flow is ever built.
        return getPropertyFlow(onlineStatus, thingID, "key")?.let { keyId ->
            getPropertyFlow(onlineStatus, thingID, "outlet")?.let { outletFlow ->
                getPropertyFlow(onlineStatus, thingID, "trigTime")?.let { trigTimeFlow ->
                    combine(
                        keyId,
                        outletFlow,
                        trigTimeFlow
                    ) { keyIdValue, outletValue, trigTime ->
                        Log.i(
                            TAG,
                            "combineFlows(): key: $keyIdValue, outlet: $outletValue, trigTime: $trigTime"
                        )
                        // combine emits only after all three flows have emitted once, then emits
                        // again on each new value from any of them, using the latest of the
                        // others.
                        mapOf(
                            "type" to "message",
                            "key" to keyIdValue,
                            "outlet" to outletValue,
                            "trigTime" to trigTime
                        )
                    }
                }
            }
        }
    }

    override fun getCardInitShowInfo(thingID: String): Map<*, *>? {
        val statusData = getDeviceStatus(thingID)
        Log.d(TAG, "getCardInitShowInfo: $statusData")
        val keyId = statusData?.get("key")
        val outlet = statusData?.get("outlet")
        val trigTime = statusData?.get("trigTime")
        // Only trigTime has to be present; key and outlet may be null in the map, and a status
        // with no trigTime gives no snapshot.
        if (trigTime != null) {
            return mapOf(
                "type" to "message",
                "key" to keyId,
                "outlet" to outlet,
                "trigTime" to trigTime
            )
        }
        return null
    }

    override fun getTrigTime(thingID: String): String? {
        val statusData = getDeviceStatus(thingID)
        // Returns null when the status or trigTime is missing; otherwise it returns the string
        // form of DateTimeUtil.parseTime's result.
        return statusData?.get("trigTime")?.let { DateTimeUtil.parseTime(it).toString() }
    }

    /**
     * A new three-entry list is built on every read.
     */
    override val securitySettingParams: List<Map<String, Any>> get() {
        return listOf(
            mapOf("key" to SingleKeyType.CLICK.id),
            mapOf("key" to SingleKeyType.DOUBLE_CLICK.id),
            mapOf("key" to SingleKeyType.LONG_PRESS.id)
        )
    }

    /**
     * Only trigTime is compared, as strings, so outlet or key changes alone return false. The key
     * argument is unused, and a null old status with any trigTime present returns true.
     */
    override fun hasStatusChanged(key: String,
                                  oldStatus: Map<String, Any?>?,
                                  newStatus: Map<String, Any?>): Boolean {
        val oldValue = oldStatus?.get("trigTime")?.toString()
        val newValue = newStatus["trigTime"]?.toString()
        return oldValue != newValue
    }

    /**
     * Push parameters reuse the security setting press types.
     */
    override fun getNotifyPushParams(): List<Map<String, Any>> {
        return securitySettingParams
    }
}
