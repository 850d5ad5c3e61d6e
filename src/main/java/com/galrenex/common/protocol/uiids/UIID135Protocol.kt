/*
 * Turns a light's switch, brightness and colour-temperature state into flows and into command
 * parameters. Reads go to DeviceStatusManager's LAN or cloud store, chosen by the device's online
 * status. Brightness ("br") and colour temperature ("ct") both live inside the "white" property
 * map. Each change request copies the current white map, overwrites one key and sends the result
 * under "white" with "ltype" set to "white".
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.BrightFunction
import com.galrenex.common.protocol.functions.ColorTemperatureFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

class UIID135Protocol: BaseProtocol(), SwitchFunction, BrightFunction, ColorTemperatureFunction {
    companion object {
        private const val TAG = "UIID135Protocol"
        private const val SWITCH_KEY = "switch"
        private const val WHITE_KEY = "white"
    }

    /**
     * LanOnline reads the LAN store and Online reads the cloud store; any other status yields
     * null, so callers see no value for offline devices.
     */
    private fun getProperty(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String,
        key: String,
    ): Any? {
        return when (onlineStatus) {
            DeviceStatusManager.OnlineStatus.LanOnline ->
                DeviceStatusManager.getLanStatusProperty(thingID, key)
            DeviceStatusManager.OnlineStatus.Online ->
                DeviceStatusManager.getStatusProperty(thingID, key)
            else -> null
        }
    }

    fun getDeviceOnlineStatusByThingId(thingID: String): DeviceStatusManager.OnlineStatus {
        val ds = DeviceStatusManager.getDeviceStatus(thingID)
        return DeviceStatusManager.getOnlineStatus(ds)
    }


    private fun getWhiteParam(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Map<String, Any>? {
        // A non-map value or a missing property gives null; the cast does not check the key or
        // value types inside the map.
        return getProperty(onlineStatus, thingID, WHITE_KEY) as? Map<String, Any>
    }



    // 获取当前开关
    override fun getSwitchFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<String>? {
        return getPropertyFlow(onlineStatus, thingID, SWITCH_KEY)?.filterIsInstance<String>()
    }

    // 开关参数
    override fun getToggleParams(thingID: String): Map<String, Any?> {
        val s = getDeviceStatusProperty(
            DeviceStatusManager.getOnlineStatusByDeviceId(thingID),
            thingID,
            SWITCH_KEY
        )
        // Any value other than "on", including null for an offline or unknown device, produces an
        // "on" command.
        return if (s == "on") {
            mapOf(SWITCH_KEY to "off")
        } else {
            mapOf(SWITCH_KEY to "on")
        }
    }

    // 功能明细
    // 亮度
    override fun getBrightFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Any?> {
        // With no property flow, the single null from flowOf is dropped by filterIsInstance, so
        // the flow completes without emitting.
        return (getPropertyFlow(onlineStatus, thingID, WHITE_KEY)
            ?: flowOf(null))
            .filterIsInstance<Map<*, *>>()
            .map { it["br"] }
            .distinctUntilChanged()
            .onEach {
                android.util.Log.d(TAG, "亮度变化 $it")
            }
    }

    private fun Map<String, Any>.withBrightness(bright: Any) =
        this + ("br" to bright)

    override fun getChangeBrightParams(thingID: String, bright: Any, extra: Map<*, *>?): Map<String, Any?> {
        // With current white {br: 50, ct: 20} and bright 80, this sends {ltype: white, white: {br:
        // 80, ct: 20}}; if no white map is readable, "white" is an empty map.
        val param = getWhiteParam(
            getDeviceOnlineStatusByThingId(thingID),
            thingID
        )?.withBrightness(bright) ?: emptyMap()
        return mapOf("ltype" to "white", WHITE_KEY to param)
    }

    // 色温
    override fun getCCTFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Number?> {
        return (getPropertyFlow(onlineStatus, thingID, WHITE_KEY)
            ?: flowOf(null))
            .filterIsInstance<Map<*, *>>()
            .map {
                // A missing or non-numeric "ct" becomes null, so the flow can emit null.
                it["ct"] as? Number
            }
            .distinctUntilChanged()
            .onEach {
                android.util.Log.d(TAG, "色温变化 $it")
            }
    }

    private fun Map<String, Any>.withCCT(ct: Int) =
        this + ("ct" to ct)

    override fun getChangeCCTParams(thingID: String, temperature: Any): Map<String, Any> {
        // The temperature argument must be an Int; any other type throws ClassCastException here.
        val ct = temperature as Int
        val param = getWhiteParam(
            getDeviceOnlineStatusByThingId(thingID),
            thingID
        )?.withCCT(ct) ?: emptyMap()
        return mapOf("ltype" to "white", WHITE_KEY to param)
    }
}
