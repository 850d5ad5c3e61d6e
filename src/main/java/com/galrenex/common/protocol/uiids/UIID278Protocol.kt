/*
 * Turns the status properties of a two-channel switch into switch, lock, localKeyPass and
 * relay-separation behaviour, reading "switches", "relaySeparations" and "localKeyPass" from
 * DeviceStatusManager as one-off reads or as Flows. getSwitchFlow combines the switches report
 * with the parsed separation map. It stores the reported channels in currentSwitchStates, then
 * shows separated channels as "on". The command builders read that stored state and the separation
 * config: a separated channel is driven by a localKeyPass message, any other channel by a switches
 * entry. The stored state only changes while getSwitchFlow is being collected, so toggle decisions
 * depend on the last emission. Lock queries go to LockDelegate.
 */
package com.galrenex.common.protocol.uiids

import android.util.Log

import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.delegate.LockDelegate
import com.galrenex.common.protocol.functions.LocalFunction
import com.galrenex.common.protocol.functions.LocalKeyPass
import com.galrenex.common.protocol.functions.LocalKeyPassFunction
import com.galrenex.common.protocol.functions.LockFunction
import com.galrenex.common.protocol.functions.MultiSwitchFunction
import com.galrenex.common.protocol.functions.SeparationsFunction

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull

class UIID278Protocol: BaseProtocol(), MultiSwitchFunction, LockFunction, LocalKeyPassFunction, LocalFunction ,SeparationsFunction{
    companion object {
        const val TAG = "UIID278Protocol"
        const val KEY = "switches"
        const val LOCAL_KEY_PASS = "localKeyPass"
        const val RELAY_SEPARATIONS_KEY = "relaySeparations"
    }

    /**
     * Fixes the number of channels in the stored state, how many parsed report entries are
     * applied, and the value getSwitchCount returns.
     */
    private val size = 2
    private val lockDelegate = LockDelegate()
    
    /**
     * Starts as outlets 0 and 1, both "off". Updates replace entries by matching outlet, so the
     * list keeps outlets 0 and 1 in that order.
     */
    private var currentSwitchStates: MutableList<MultiSwitchFunction.SwitchChannel>? = (0 until size).map {
        MultiSwitchFunction.SwitchChannel(outlet = it, switch = "off")
    }.toMutableList()

    // ========== 继电器分离 ==========

    /** 根据 enable==1 和 outlet 判断是否启用 */
    override fun isRelaySeparationEnabledForDevice(thingID: String, outlet: Int): Boolean {
        // Reads the current status snapshot. An exception is logged and treated as "not
        // separated", the same as a missing or empty list.
        return try {
            val raw = DeviceStatusManager.getStatusProperty(thingID, RELAY_SEPARATIONS_KEY) as? List<*>
            if (raw.isNullOrEmpty()) return false

            // Entries that are not maps, or whose outlet or enable is missing or not numeric, are
            // skipped. The scan continues past enable values other than 1, so
            // [{outlet:0,enable:0},{outlet:0,enable:1}] gives true for outlet 0.
            for (item in raw) {
                val map = item as? Map<String, Any?> ?: continue
                val itemOutlet = (map["outlet"] as? Number)?.toInt() ?: continue
                if (itemOutlet != outlet) continue
                val enable = (map["enable"] as? Number)?.toInt() ?: continue
                if (enable == 1) return true
            }
            false
        } catch (e: Exception) {
            Logger.e(TAG, "读取继电器分离配置失败", e)
            false
        }
    }

    // ========== SeparationsFunction 实现 ==========

    /** 该设备是否像 TH 一样，能识别温控执行设备（设备名称），而不是和 TH 一样控制哪个通道的开关状态 */
    override fun isSupportThermostatSystemExecDevice(thingID: String): Boolean {
        // true = 能传递 key 识别温控执行设备（设备名称）， false = 和 TH 一样控制哪个通道的开关状态
        return !isRelaySeparationEnabledForDevice(thingID, 0) || !isRelaySeparationEnabledForDevice(thingID, 1)
    }

    /** 设备某个通道是否像 TH 一样，能识别温控执行设备 （设备名称），而不是和 TH 一样控制哪个通道的开关状态 */
    override fun isOutletSupportThermostatSystemExecDevice(thingID: String, outlet: Int): Boolean {
        // true = 能传递 key 识别温控执行设备（设备名称）， false = 和 TH 一样控制哪个通道的开关状态
        return !isRelaySeparationEnabledForDevice(thingID, outlet)
    }

    /** 解析继电器分离配置 Flow（内部使用） */
    private fun observeRelaySeparationMap(thingID: String): Flow<Map<Int, Boolean>> {
        // Re-parses every emission of the property into an outlet-to-enabled map. getSwitchFlow
        // combines this with the switches stream.
        return DeviceStatusManager.observeStatusProperty(thingID, RELAY_SEPARATIONS_KEY)
            .map { raw -> parseRelaySeparationsMap(raw) }
    }

    /** 继电器分离配置 Flow（对外暴露） */
    override fun getRelaySeparationFlow(thingID: String): Flow<Map<Int, Boolean>> {
        // Same pipeline as observeRelaySeparationMap, exposed through SeparationsFunction.
        return DeviceStatusManager.observeStatusProperty(thingID, RELAY_SEPARATIONS_KEY)
            .map { raw -> parseRelaySeparationsMap(raw) }
    }

    /** 解析继电器分离配置原始数据为 Map */
    fun parseRelaySeparationsMap(raw: Any?): Map<Int, Boolean> {
        // Anything other than a list yields an empty map, so every channel then counts as not
        // separated.
        val list = raw as? List<*> ?: return emptyMap()
        return list.mapNotNull { item ->
            val map = item as? Map<String, Any?> ?: return@mapNotNull null
            val outlet = map["outlet"] as? Number ?: return@mapNotNull null
            val enable = map["enable"] as? Number ?: return@mapNotNull null
            // Only enable == 1 maps to true. Because of toMap, when an outlet appears twice the
            // later entry wins.
            outlet.toInt() to (enable.toInt() == 1)
        }.toMap()
    }

    // ========== MultiSwitchFunction 实现 ==========

    /**
     * 获取开关状态流
     * 1. switches: [{"outlet":0,"switch":"off"},{"outlet":1,"switch":"on"}]
     * 2. relaySeparations: [{"enable":1,"outlet":0},{"enable":1,"outlet":1}]
     * 3. 如 outlet:0 在 relaySeparations 中且 enable==1，则该通道显示为 on（手动卡片）
     */
    override fun getSwitchFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<List<MultiSwitchFunction.SwitchChannel>?>? {
        // Only LanOnline and Online produce a flow. Every other status returns null and no stored
        // state is updated.
        return when (onlineStatus) {
            // combine emits only after both sources have emitted once, then again whenever either
            // one changes. Each emission rewrites the shared currentSwitchStates before building
            // the display list.
            DeviceStatusManager.OnlineStatus.LanOnline, DeviceStatusManager.OnlineStatus.Online -> {
                // 合并 switches 和 relaySeparations 两个 Flow
                combine(
                    DeviceStatusManager.observeStatusProperty(thingID, KEY),
                    observeRelaySeparationMap(thingID)
                ) { switchData, relaySeparationMap ->
                    updateSwitchStates(switchData)

                    // 根据 relaySeparations 决定通道状态
                    val uiStates = getUiSwitchStates(relaySeparationMap)

                    Log.d(TAG, "currentSwitchStates: ${currentSwitchStates.toString()}, uiStates: ${uiStates?.toString()}")
                    uiStates
                }
            }
            else -> null
        }
    }

    // ========== 开关操作相关方法 ==========

    /** 更新开关状态（只取前 size 个通道）*/
    private fun updateSwitchStates(data: Any?) {
        // Data that is not a list is ignored, leaving the previous channel states in place.
        if (data is List<*>) {
            val newList = data.mapNotNull { item ->
                (item as? Map<String, Any?>)?.let { MultiSwitchFunction.SwitchChannel.fromMap(it) }
            }
            // take(size) keeps the first two parsed entries in report order. An entry whose outlet
            // is not 0 or 1 finds index -1 and is dropped. A channel missing from the report keeps
            // its old state.
            newList.take(size).forEach { channel ->
                val index = currentSwitchStates?.indexOfFirst { it.outlet == channel.outlet } ?: -1
                if (index >= 0) {
                    currentSwitchStates?.set(index, channel)
                }
            }
        }
    }

    /**
     * Uses the stored states, not a fresh read. Example: outlet 0 is "on" but separated and outlet
     * 1 is "off" → the remaining states are [1:off] → the target is "on".
     */
    override fun getToggleParams(thingID: String): Map<String, Any> {
        // 只从「未分离」的通道中拿目标状态，避免把分离通道的状态算进去
        val effectiveStates = getNotRelaySeparationSwitchStates(thingID)
        // Null or empty means "on". The builder then returns an empty map if the stored state is
        // null, or an empty switches list if every channel is separated.
        val targetSwitch = if (effectiveStates.isNullOrEmpty()) {
            // 没有可控通道时默认为 on
            "on"
        } else {
            if (effectiveStates.any { it.switch == "on" }) "off" else "on"
        }
        return buildParamsForAllChannels(targetSwitch, thingID)
    }

    /**
     * Only the non-separated channels receive the on/off value.
     */
    override fun getTurnOnOffParams(thingID: String, turnOn: Boolean): Map<String, Any> {
        return buildParamsForAllChannels(if (turnOn) "on" else "off", thingID)
    }

    /**
     * Always 2, whatever thingID is given.
     */
    override fun getSwitchCount(thingID: String?): Int = size

    // ========== 多通道相关方法 ==========

    /**
     * 单通道切换
     * 1. 如 outlet:0 且 enable==1，则为分离通道，通过 localKeyPass 切换（携带 outlet:0, key:0）然后由硬件自动切换手动状态
     * 2. 如 outlet:1 且 enable==1，则为分离通道，通过 localKeyPass 切换（携带 outlet:1, key:0）然后由硬件自动切换手动状态
     * 3. 如 outlet:1 且 enable!=1，则为普通通道，正常通过 switches 切换
     *
     * 注：绑定剧本时无感知本地还是远程控制（本地控制时 key:0）
     */
    override fun getChannelToggleParams(thingID: String, outlet: Int): Map<String, Any> {
        // An outlet that is not in the stored state gives currentSwitch null, so the target
        // becomes "on".
        val effectiveStates = currentSwitchStates
        // 单通道切换，根据当前状态取反
        val currentSwitch = effectiveStates?.find { it.outlet == outlet }?.switch
        val targetSwitch = if (currentSwitch == "on") "off" else "on"
        return buildChannelParams(outlet, targetSwitch, thingID)
    }

    /**
     * For a separated channel turnOn has no effect, because buildChannelParams sends a
     * localKeyPass message instead.
     */
    override fun getChannelTurnOnOffParams(thingID: String, outlet: Int, turnOn: Boolean): Map<String, Any> {
        val targetSwitch = if (turnOn) "on" else "off"
        return buildChannelParams(outlet, targetSwitch, thingID)
    }

    // ========== LockFunction 实现 ==========

    override fun getIsLock(thingId: String): Boolean = lockDelegate.getIsLock(thingId)

    /**
     * Both the snapshot and the flow come from lockDelegate. This class adds no logic.
     */
    override fun getIsLockFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingId: String): Flow<Boolean> {
        return lockDelegate.getIsLockFlow(onlineStatus, thingId)
    }

    // ========== LocalKeyPassFunction 实现 ==========

    /**
     * 获取 localKeyPass 数据的响应式 Flow
     */
    override fun getLocalKeyPassFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingId: String): Flow<LocalKeyPass?> {
        // Emissions that are not a map, or that lack a numeric outlet, key or trigTime, are
        // dropped rather than passed on as null. Each raw value is logged.
        return DeviceStatusManager.observeStatusProperty(thingId, LOCAL_KEY_PASS)
            .mapNotNull { data ->
                Log.d(TAG, "getLocalKeyPassFlow: $data")
                (data as? Map<String, Any?>)?.let { map ->
                    val outlet = (map["outlet"] as? Number)?.toInt() ?: return@mapNotNull null
                    val key = (map["key"] as? Number)?.toInt() ?: return@mapNotNull null
                    val trigTime = (map["trigTime"] as? Number)?.toLong() ?: return@mapNotNull null
                    LocalKeyPass(outlet, key, trigTime)
                }
            }
    }

    /**
     * One-off read through the base class using onlineStatus. It returns null under the same
     * conditions that make the flow skip an emission.
     */
    override fun getLocalKeyPass(onlineStatus: DeviceStatusManager.OnlineStatus, thingId: String): LocalKeyPass? {
        val data = getDeviceStatusProperty(onlineStatus, thingId, LOCAL_KEY_PASS)
        return (data as? Map<String, Any?>)?.let { map ->
            val outlet = (map["outlet"] as? Number)?.toInt() ?: return@let null
            val key = (map["key"] as? Number)?.toInt() ?: return@let null
            val trigTime = (map["trigTime"] as? Number)?.toLong() ?: return@let null
            LocalKeyPass(outlet, key, trigTime)
        }
    }

    // ========== 私有核心方法 ==========

    /**
     * [核心通用方法] 获取 UI 层展示用的开关列表
     * 逻辑：以 relaySeparations 为最高优先级 (单一数据源)
     */
    private fun getUiSwitchStates(relaySeparationMap: Map<Int, Boolean>): List<MultiSwitchFunction.SwitchChannel>? {
        // Display copy: a channel mapped to true is shown as "on" whatever the device reported. An
        // outlet absent from the map keeps its real state.
        val states = currentSwitchStates ?: return null
        return states.map { channel ->
            if (relaySeparationMap[channel.outlet] == true) {
                // 卡片1：控制棒，UI 展示强制为 "on"
                channel.copy(switch = "on")
            } else {
                // 卡片2：温控执行设备（空调等），UI 展示真实 "off" 或 "on"
                channel
            }
        }
    }

    /**
     * Calls isRelaySeparationEnabledForDevice once per channel, and each call reads the status
     * property again.
     */
    private fun getNotRelaySeparationSwitchStates(thingID: String): List<MultiSwitchFunction.SwitchChannel>? {
        val effectiveStates = currentSwitchStates ?: return null
        return effectiveStates.filter { !isRelaySeparationEnabledForDevice(thingID, it.outlet) }
    }

    /**
     * 构建全通道切换指令
     * 过滤出 relaySeparations 中未生效（enable!=1）的通道，依次构造数据
     */
    private fun buildParamsForAllChannels(targetSwitch: String, thingID: String): Map<String, Any> {
        // A null stored state yields an empty map with no switches key.
        val targetStates = getNotRelaySeparationSwitchStates(thingID) ?: return emptyMap()
        // Example: target "off" with outlet 0 separated produces {switches: [toMap(1, "off")]}.
        val switchList = targetStates.map { 
            MultiSwitchFunction.SwitchChannel.toMap(it.outlet, targetSwitch)
        }
        return mapOf(KEY to switchList)
    }

    /**
     * 构建单通道切换指令
     * 通过 relaySeparations 中的 outlet 匹配，决策走 switches 还是 localKeyPass
     */
    private fun buildChannelParams(outlet: Int, targetSwitch: String, thingID: String): Map<String, Any> {
        // 遍历 relaySeparations，如果找到 outlet 且 enable==1，走 localKeyPass
        if (isRelaySeparationEnabledForDevice(thingID, outlet)) {
            // targetSwitch is not used here; the localKeyPass message carries only the outlet.
            return buildLocalKeyPassParams(outlet)
        }

        // 未分离的通道，走 switches
        val switchData = MultiSwitchFunction.SwitchChannel.toMap(outlet, targetSwitch)
        // Even a single channel is wrapped in a list, matching the array shape of switches.
        return mapOf(KEY to listOf(switchData))
    }

    /**
     * 构建 localKeyPass 指令构建器 (提取公共方法)
     */
    private fun buildLocalKeyPassParams(outlet: Int): Map<String, Any> {
        // key is fixed at 0. trigTime is the current epoch in milliseconds, so repeated commands
        // for the same outlet still differ.
        val switchData = mapOf(
            "outlet" to outlet,
            "key" to 0,
            "trigTime" to System.currentTimeMillis(),
        )
        return mapOf(LOCAL_KEY_PASS to switchData)
    }

    /**
     * Reads the localKeyPass map from the status snapshot. It returns null when there is no status
     * map; otherwise it returns the string form of whatever trigTime holds.
     */
    override fun getTrigTime(thingID: String): String? {
        val map = getDeviceStatus(thingID) ?: return null
        val localKeyPass = map[LOCAL_KEY_PASS] as? Map<String, Any?>
        val trigTime = localKeyPass?.get("trigTime")
        return trigTime.toString()
    }

    // ========== 通知推送参数 ==========
    override fun getNotifyPushParams(): List<Map<String, Any>> {
        // One push entry per outlet (0 and 1), each with key 0 and no trigTime.
        return listOf(
            // 通道1：助推开关(温控设备)
            mapOf(
                LOCAL_KEY_PASS to mapOf(
                    "outlet" to 0,
                    "key" to 0
                )
            ),
            // 通道2：手动棒子(API)
            mapOf(
                LOCAL_KEY_PASS to mapOf(
                    "outlet" to 1,
                    "key" to 0
                )
            )
        )
    }

}
