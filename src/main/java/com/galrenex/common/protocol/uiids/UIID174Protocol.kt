/*
 * Builds message card data from the key, outlet and trigTime properties, as a one-off snapshot and
 * as a live flow. Both paths default a missing key to 0, and when trigTime is absent they fall
 * back to the trigTime of the last local message. Status changes are detected by trigTime alone,
 * and push parameters cover key values 0 to 2.
 */
package com.galrenex.common.protocol.uiids

import android.util.Log
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.InfoShowCardFunction
import com.galrenex.common.protocol.functions.LocalFunction
import com.galrenex.common.protocol.functions.LocalSceneFunction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

/**
 * UIID174 协议实现类
 */
open class UIID174Protocol(private val size: Int = 6) : BaseProtocol(),
    LocalFunction,
    InfoShowCardFunction,
    LocalSceneFunction{

    companion object {
        const val TAG = "UIID174Protocol"

        // 属性 key
        const val TRIG_TIME = "trigTime"
        const val PRESS_KEY = "key"
        const val OUTLET_KEY = "outlet"
        const val BLE_ADDR_KEY = "bleAddr"
        const val COUNT_KEY = "count"
    }

    /**
     * 获取卡片初始化信息
     */
    override fun getCardInitShowInfo(thingID: String): Map<String, out Any?>? {
        var info: Map<String, Any?>? = null
        val deviceStatus = getDeviceStatus(thingID)
        if (deviceStatus != null) {
            val pressKey = deviceStatus[PRESS_KEY] // Pressed button index
            // With no time in either the status or the local messages the snapshot is null; a
            // missing key or outlet does not cause that.
            val trigTime = deviceStatus[TRIG_TIME] ?: getLocalMessage(thingID).lastOrNull()?.trigTime // fall back to last local message
            val outlet = deviceStatus[OUTLET_KEY]
            if (trigTime == null) {
                return null
            }
            
            info = mapOf(
                PRESS_KEY to (pressKey ?: 0),
                TRIG_TIME to trigTime,
                OUTLET_KEY to outlet,
                "type" to "message",
            )
        }
        return info
    }

    override fun getCardShowInfo(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Map<String, Any?>?>? {
        // If any of the three property flows is unavailable, no card flow is built at all.
        val pressKeyFlow = getPropertyFlow(onlineStatus, thingID, PRESS_KEY) ?: return null
        val outletFlow = getPropertyFlow(onlineStatus, thingID, OUTLET_KEY) ?: return null
        val trigTimeFlow = getPropertyFlow(onlineStatus, thingID, TRIG_TIME) ?: return null
        
        return combine(pressKeyFlow, outletFlow, trigTimeFlow) { pressKey, outlet, trigTime ->
            Log.i(TAG, "combineFlows(): pressKey: $pressKey, trigTime: $trigTime")
            // The local message is looked up again on each emission whose trigTime is null, so a
            // newer stored time can show up on a later update.
            val time = trigTime ?: getLocalMessage(thingID).lastOrNull()?.trigTime
            mapOf(
                PRESS_KEY to (pressKey ?: 0),
                TRIG_TIME to time,
                OUTLET_KEY to outlet,
                "type" to "message"
            )
        }
    }


    /**
     * 获取触发时间
     */
    override fun getTrigTime(thingID: String): String? {
        val deviceStatusMap = getDeviceStatus(thingID)
        if (deviceStatusMap != null) {
            // Returns null if the value is present but not a String, and there is no local message
            // fallback here, unlike in the card paths.
            return deviceStatusMap[TRIG_TIME] as? String
        }
        return null
    }

    override fun getNotifyPushParams(): List<Map<String, Any?>> {
        return listOf(
            mapOf(PRESS_KEY to 0),
            mapOf(PRESS_KEY to 1),
            mapOf(PRESS_KEY to 2)
        )
    }

    override fun hasStatusChanged(key: String, oldStatus: Map<String, Any?>?, newStatus: Map<String, Any?>): Boolean {
        val oldTime = oldStatus?.get(TRIG_TIME)?.toString()
        val newTime = newStatus[TRIG_TIME]?.toString()
        // The key argument is ignored: a repeat press of the same button with a new time counts as
        // a change, while a different key with the same time does not.
        return newTime != oldTime
    }
}
