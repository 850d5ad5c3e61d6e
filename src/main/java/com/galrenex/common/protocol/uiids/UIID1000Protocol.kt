/*
 * Turns a device's reported "key" and "trigTime" status into card display maps, both as a live
 * flow and as a one-off snapshot. getCardShowInfo and getCardInitShowInfo build the same map
 * shape, tagged "message", from the BaseProtocol status sources. A press counts as new only when
 * its trigTime changes. The three single-key press types serve as both the security setting and
 * the notify push parameters.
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

class UIID1000Protocol : BaseProtocol(), InfoShowCardFunction, LocalFunction, SecuritySettingFunction,
    LocalSceneFunction, StatelessFunction {
    /**
     * These are the same two status fields that both card builders read.
     */
    override val statelessParamKeys: List<String> = listOf("key", "trigTime")
    
    companion object {
        const val TAG = "UIID1000Protocol"
    }
    
    
    override fun getCardShowInfo(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Map<*, *>>? {
        // 监听每个属性变化，任一属性流不存在时返回 null
        val keyFlow = getPropertyFlow(onlineStatus, thingID, "key") ?: return null
        // If either property flow is missing, the whole card flow is null, so a card is only built
        // when both sources exist.
        val trigTimeFlow = getPropertyFlow(onlineStatus, thingID, "trigTime") ?: return null
        
        // 直接转换为包含所有属性的Map
        return combine(keyFlow, trigTimeFlow) { key, trigTime ->
            Log.i(TAG, "combineFlows(): key: $key, trigTime: $trigTime")
            // combine waits until both flows have emitted once, then rebuilds this map whenever
            // either one emits, pairing it with the other's latest value.
            mapOf(
                "type" to "message",
                "key" to key,
                "trigTime" to trigTime
            )
        }
    }
    
    override fun getCardInitShowInfo(thingID: String): Map<*, *>? {
        val status = getDeviceStatus(thingID)
        Log.d(TAG, "getCardInitShowInfo: $status")
        val key = status?.get("key")
        val trigTime = status?.get("trigTime")
        // Only trigTime decides whether a snapshot exists; key may be null in the result, so a
        // status of {key=1} with no trigTime gives null.
        if (trigTime != null) {
            return mapOf(
                "type" to "message",
                "key" to key,
                "trigTime" to trigTime
            )
        }
        return null
    }
    
    override fun getTrigTime(thingID: String): String? {
        val statusData = getDeviceStatus(thingID)
        // Returns null when there is no status or no trigTime; otherwise the value is run through
        // DateTimeUtil.parseTime and turned into a string.
        return statusData?.get("trigTime")?.let { DateTimeUtil.parseTime(it).toString() }
    }
    
    /**
     * The getter builds a new list on every access, with one map per press type: click, double
     * click and long press.
     */
    override val securitySettingParams: List<Map<String, Any>> get() {
        val singleKeysParams = listOf(
            mapOf("key" to SingleKeyType.CLICK.id),
            mapOf("key" to SingleKeyType.DOUBLE_CLICK.id),
            mapOf("key" to SingleKeyType.LONG_PRESS.id)
        )
        return singleKeysParams
    }
    
    
    override fun getNotifyPushParams(): List<Map<String, Any>> {
        // Push parameters are the same three press types as the security settings.
        return securitySettingParams
    }
    
    /**
     * The key argument is ignored. Values are compared as strings, so 5 and "5" count as equal. A
     * missing old status against any present trigTime counts as changed, and trigTime absent on
     * both sides counts as unchanged.
     */
    override fun hasStatusChanged(key: String,
                                  oldStatus: Map<String, Any?>?,
                                  newStatus: Map<String, Any?>): Boolean {
        val oldValue = oldStatus?.get("trigTime")?.toString()
        val newValue = newStatus["trigTime"]?.toString()
        return oldValue != newValue
    }
}
