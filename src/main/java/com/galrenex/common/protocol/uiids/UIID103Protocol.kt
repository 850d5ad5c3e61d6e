package com.galrenex.common.protocol.uiids

import android.util.Log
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

/**
 * 支持的能力：开关、亮度、色温
 */
class UIID103Protocol : BaseProtocol(), SwitchFunction, BrightFunction, ColorTemperatureFunction {

    /**
     * Keys name the device properties read from DeviceStatusManager and written into the outgoing
     * parameter maps.
     */
    companion object {
        private const val TAG = "UIID103Protocol"
        private const val SWITCH_KEY = "switch"
        private const val WHITE_KEY = "white"
    }

    // ==================== 核心工具方法：按连接状态获取属性 ====================
    /**
     * 按连接状态获取对应属性值（局域网在线用LAN接口，在线用普通接口）
     * @param onlineStatus 在线状态
     * @param thingID 设备ID
     * @param propName 属性名（如switch、white）
     * @return 属性值（其他状态返回null）
     */
    private fun getProperty(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String,
        propName: String
    ): Any? {
        // Picks the source by connection: LanOnline reads the LAN property store and Online reads
        // the regular one. Any other status yields null, so callers treat an unreachable device
        // the same as a missing property.
        return when (onlineStatus) {
            DeviceStatusManager.OnlineStatus.LanOnline -> {
                DeviceStatusManager.getLanStatusProperty(thingID, propName)
            }
            DeviceStatusManager.OnlineStatus.Online -> {
                DeviceStatusManager.getStatusProperty(thingID, propName)
            }
            else -> null // 离线/未知状态返回null
        }
    }

    // ==================== 辅助方法1：获取设备在线状态 ====================
    /**
     * 获取设备在线状态
     */
    fun getDeviceOnlineStatusByThingId(thingID: String): DeviceStatusManager.OnlineStatus {
        // Looks up the cached status for thingID, which may be null, and lets DeviceStatusManager
        // map it to an online status. The toggle and change-param builders call this first so they
        // read from the matching store.
        val deviceStatus: DeviceStatusManager.DeviceStatus? = DeviceStatusManager.getDeviceStatus(thingID)
        return DeviceStatusManager.getOnlineStatus(deviceStatus)
    }

    // ==================== 辅助方法2：按状态获取单个属性（适配switch/white） ====================
    /**
     * 获取switch属性值（内网/外网统一调用，内部自动走LAN/普通接口）
     */
    private fun getSwitchValue(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): String? {
        // Safe cast: a non-String value, or null from an offline device, comes back as null.
        return getProperty(onlineStatus, thingID, SWITCH_KEY) as? String
    }

    /**
     * 获取white属性（色温/亮度）
     */
    private fun getWhiteParam(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Map<String, Any>? {
        return getProperty(onlineStatus, thingID, WHITE_KEY) as? Map<String, Any>
    }

    // ==================== 开关能力 ====================
    override fun getSwitchFlow(onlineStatus: DeviceStatusManager.OnlineStatus,thingID: String): Flow<String>? {
        // Non-String emissions are dropped. Returns null when the base flow is null, unlike the
        // brightness and CCT flows.
        return getPropertyFlow(
            onlineStatus,
            thingID,
            SWITCH_KEY
        )?.filterIsInstance<String>()
    }

    /**
     * Reads the cached state at call time rather than from a flow, so the result reflects whatever
     * value is stored when it is called.
     */
    override fun getToggleParams(thingID: String): Map<String, Any> {
        val onlineStatus = getDeviceOnlineStatusByThingId(thingID)
        val currentSwitchStatus = getSwitchValue(onlineStatus, thingID)

        // Only the exact string "on" turns the switch off. "off", null or any other value asks for
        // "on", so an offline device always gets switch=on.
        return if (currentSwitchStatus == "on") {
            mapOf(SWITCH_KEY to "off")
        } else {
            mapOf(SWITCH_KEY to "on")
        }
    }
    // ==================== 亮度能力 ====================
    override fun getBrightFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
         thingID: String
     ): Flow<Any?> {
         // A null base flow becomes a single null, which filterIsInstance discards, so the flow
         // completes without emitting. Only map values pass, the br entry is extracted and
         // repeated values are suppressed. For example, white {br:50,ct:100} then {br:50,ct:120}
         // emits 50 once.
         return (getPropertyFlow(onlineStatus, thingID, WHITE_KEY) ?: flowOf(null))
         .filterIsInstance<Map<String, Any?>>()
         .map { whiteParam -> whiteParam["br"] }
         .distinctUntilChanged { oldBr, newBr -> oldBr == newBr }
         .onEach { bright ->
            Log.d(TAG, "亮度变化 $bright")
         }
    }

    override fun getChangeBrightParams(thingID: String, bright: Any,extra: Map<*, *>?): Map<String, Any> {

        val oldWhiteParam = getWhiteParam(getDeviceOnlineStatusByThingId(thingID), thingID);
        // Copies the current white map with br replaced, so ct and other keys are sent back
        // unchanged.
        val newWhiteParam = oldWhiteParam?.let { white ->
            // 存在：将"br"更新为最新值
            white.withBrightness(bright)

        } ?: emptyMap()
        // ltype is set to white alongside the merged white map.
        return mapOf("ltype" to "white", WHITE_KEY to newWhiteParam)
    }

    // ==================== 色温能力 ====================
    override fun getCCTFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String):  Flow<Number?> {
        // Same pipeline as brightness but for ct. A ct that is not a Number maps to null, and
        // consecutive nulls are collapsed too. With the example above, this emits 100 then 120.
        return (getPropertyFlow(onlineStatus, thingID, WHITE_KEY) ?: flowOf(null))
            .filterIsInstance<Map<String, Any?>>()
            .map { whiteParam ->
                whiteParam["ct"] as? Number
            }
            .distinctUntilChanged { oldCt, newCt ->
                oldCt == newCt
            }
            .onEach { cct ->
                Log.d(TAG, "色温变化 $cct")
            }
    }

    override fun getChangeCCTParams(thingID: String, temperature: Any): Map<String, Any> {
        // temperature must be an Int. A Long, Double or other type makes this cast throw
        // ClassCastException before any state is read.
        val ct = temperature as Int
        val oldWhiteParam = getWhiteParam(getDeviceOnlineStatusByThingId(thingID), thingID);
        // Keeps br and other keys, replacing only ct.
        val newWhiteParam = oldWhiteParam?.let { white ->
            // 存在：将"ct"更新为最新值
            white.withCCT(ct)
        } ?: emptyMap()
        // 构建切换色温的参数，包含 ltype 和更新后的 white 属性。
        return mapOf("ltype" to "white", WHITE_KEY to newWhiteParam)
    }

    /**
     * Constant bound, independent of thingID or device state.
     */
    override fun getCctMaxValue(): Int =
         255


    // ==================== 辅助扩展函数（简化Map操作） ====================
    private fun Map<String, Any>.withBrightness(bright: Any) = this + ("br" to bright)

    /**
     * Map plus returns a new map: an existing key is overwritten and the receiver is left
     * unchanged.
     */
    private fun Map<String, Any>.withCCT(ct: Int) = this + ("ct" to ct)
}
