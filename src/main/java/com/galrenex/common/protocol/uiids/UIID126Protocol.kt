/*
 * Adapts a two-channel device to several capability interfaces. Switch and activation calls go
 * unchanged to a MultiSwitchDelegate built with the channel count and to an ActiveDelegate. Work
 * mode, calibration, curtain state and electrical readings are read from DeviceStatusManager,
 * either as a one-off property lookup or as a Flow that the online status selects. Curtain
 * commands are plain property maps. Meter readings are raw numbers that are divided by 100 and
 * formatted as strings, then combined per channel and across channels "00" and "01" into one map.
 */
package com.galrenex.common.protocol.uiids

import android.content.Context
import android.util.Log

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.delegate.ActiveDelegate
import com.galrenex.common.protocol.delegate.MultiSwitchDelegate
import com.galrenex.common.protocol.functions.ActiveFunction
import com.galrenex.common.protocol.functions.AmmeterFunction
import com.galrenex.common.protocol.functions.CurtainFunction
import com.galrenex.common.protocol.functions.MultiSwitchFunction
import com.galrenex.common.protocol.functions.WorkModeFunction

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/**
 * UIID_126 双路协议 - 组合实现
 * 通过委托模式组合多路开关、激活功能，并实现电量监测、工作模式、窗帘等功能
 */
class UIID126Protocol(
    private val size: Int = 2
) : BaseProtocol(),
    ActiveFunction,
    MultiSwitchFunction,
    WorkModeFunction,
    CurtainFunction,
    AmmeterFunction {

    /**
     * Built with the constructor's size, which defaults to 2; every MultiSwitchFunction method
     * below passes its arguments to this delegate unchanged.
     */
    private val multiSwitchDelegate = MultiSwitchDelegate(size)
    private val activeDelegate = ActiveDelegate()
    
    // MultiSwitchFunction接口委托给MultiSwitchDelegate
    override fun getSwitchFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ) = multiSwitchDelegate.getSwitchFlow(onlineStatus, thingID)
    
    override fun getToggleParams(thingID: String) = multiSwitchDelegate.getToggleParams(thingID)
    
    override fun getSwitchCount(thingID: String?) = multiSwitchDelegate.getSwitchCount(thingID)

    override fun getChannelToggleParams(thingID: String, outlet: Int) = multiSwitchDelegate.getChannelToggleParams(thingID, outlet)

    override fun getChannelTurnOnOffParams(
        thingID: String,
        outlet: Int, 
        turnOn: Boolean
    ) = multiSwitchDelegate.getChannelTurnOnOffParams(thingID, outlet, turnOn)

    // ==================== WorkModeFunction 实现 ====================

    override fun isSupportThermostatSystemExecDevice(thingID: String): Boolean {
        // True only when workMode is exactly 1; a missing property yields null, which compares
        // unequal, so the result is false.
        return getWorkMode(thingID) == 1
    }

    override fun getWorkMode(thingID: String): Int? {
        // The hard cast throws if the stored value is not a Number, whereas getWorkModeFlow maps
        // such a value to null.
        return DeviceStatusManager.getStatusProperty(thingID,
            "workMode")?.let { (it as Number).toInt() }
    }

    override fun getWorkModeFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Int?> {
        // Reads the cloud status store for every online status; non-numeric values are emitted as
        // null.
        return DeviceStatusManager.observeStatusProperty(thingID,
            "workMode").map { (it as? Number)?.toInt() }
    }

    // ==================== CurtainFunction 实现 ====================

    override fun getOpenParams() = mapOf("motorTurn" to 1)

    /**
     * The three curtain commands differ only in the motorTurn value: 1 for open, 0 for pause and 2
     * for close.
     */
    override fun getPauseParams() = mapOf("motorTurn" to 0)

    override fun getCloseParams() = mapOf("motorTurn" to 2)

    /**
     * The percent is sent as given, with no clamping to 0..100 here.
     */
    override fun getPercentParams(percent: Int) = mapOf("location" to percent)

    override fun getPercentFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Int>? {
        // Only LanOnline and Online produce a flow; any other status returns null rather than an
        // empty flow.
        val percentFlow =  getDevicePropertyFlow(onlineStatus, thingID, "location") ?: return null
        // A missing or non-numeric location is emitted as 0, so it cannot be told apart from a
        // reported 0.
        return percentFlow.map {input->
            (input as? Number)?.toInt() ?: 0
        }
    }

    override fun getCalibState(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String): Boolean {
        val status = DeviceStatusManager.getStatusProperty(thingID, "calibState")
        // For example, 1 or 1.0 gives true, while 2, a missing value or the string "1" gives
        // false.
        return status != null && (status as? Number)?.toInt() == 1
    }

    override fun getCurtainStatusFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Int?>? {
        // Only Offline is excluded; LAN-only devices read the LAN status store, and every other
        // state reads the cloud status property.
        if (onlineStatus == DeviceStatusManager.OnlineStatus.Offline) {
            return null;
        }
        val statusFlow: Flow<Any?>? = if (onlineStatus == DeviceStatusManager.OnlineStatus.LanOnline) {
            DeviceStatusManager.observeLanStatusProperty(thingID, "motorTurn")
        } else {
            DeviceStatusManager.observeStatusProperty(thingID, "motorTurn")
        }
        // Each value is logged; non-numeric values become null here, not 0 as in getPercentFlow.
        return statusFlow?.map { input ->
            Log.d("getCurtainStatusFlow","curtainStatus: $input")
            (input as? Number)?.toInt()
        }
    }

    // ==================== AmmeterFunction 实现 ====================

    /** 根据在线状态返回对应的属性监听 Flow */
    private fun getDevicePropertyFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String,
        propertyName: String
    ): Flow<Any?>? {
        // The other online statuses return null, and callers replace that with a constant default.
        return when (onlineStatus) {
            DeviceStatusManager.OnlineStatus.LanOnline -> {
                DeviceStatusManager.observeLanStatusProperty(
                    thingID,
                    propertyName
                )
            }

            DeviceStatusManager.OnlineStatus.Online -> {
                DeviceStatusManager.observeStatusProperty(thingID, propertyName)
            }

            else -> null
        }
    }

    /**
     * 格式化电量/功率原始值（除以100，整数时不带小数点，否则保留两位小数）
     * 例如: 22000 -> "220", 22050 -> "220.50", 22055 -> "220.55"
     */
    private fun formatChannelValue(rawValue: Number): String {
        val value = rawValue.toDouble() / 100
        return if (value == value.toInt().toDouble()) {
            value.toInt().toString()
        } else {
            // For example, -150 gives -1.5 and is formatted as "-1.50", and 5 gives "0.05".
            // String.format uses the default locale, so the decimal separator can be a comma.
            String.format("%.2f", value)
        }
    }

    /**
     * 获取通道数据 Flow
     * @param onlineStatus 在线状态，根据此状态通过 DeviceStatusManager 观察对应的属性变化
     */
    override fun getChannelDataFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String,
        channel: String
    ): Flow<Map<String, String>> {
        
        // Each of the five readings uses the same pipeline: with no flow it falls back to a single
        // "0", and a non-numeric value becomes "0".
        val currentFlow = getDevicePropertyFlow(onlineStatus, thingID, "current_$channel")
            ?.map { value -> 
                (value as? Number)?.let { formatChannelValue(it) } ?: "0"
            } ?: flowOf("0")

        val voltageFlow = getDevicePropertyFlow(onlineStatus, thingID, "voltage_$channel")
            ?.map { value -> 
                (value as? Number)?.let { formatChannelValue(it) } ?: "0"
            } ?: flowOf("0")

        val actPowFlow = getDevicePropertyFlow(onlineStatus, thingID, "actPow_$channel")
            ?.map { value -> 
                (value as? Number)?.let { formatChannelValue(it) } ?: "0"
            } ?: flowOf("0")

        val reactPowFlow = getDevicePropertyFlow(onlineStatus, thingID, "reactPow_$channel")
            ?.map { value -> 
                (value as? Number)?.let { formatChannelValue(it) } ?: "0"
            } ?: flowOf("0")

        val apparentPowFlow = getDevicePropertyFlow(onlineStatus, thingID, "apparentPow_$channel")
            ?.map { value -> 
                (value as? Number)?.let { formatChannelValue(it) } ?: "0"
            } ?: flowOf("0")

        // combine emits only after all five sources have emitted once, then again on any change.
        // When the device is offline, every source is flowOf("0"), so exactly one map of "0"
        // values is emitted. Keys reuse the property names, for example "current_00".
        return combine(
            currentFlow,
            voltageFlow,
            actPowFlow,
            reactPowFlow,
            apparentPowFlow
        ) { current, voltage, actPow, reactPow, apparentPow ->
            mapOf(
                "current_$channel" to current,
                "voltage_$channel" to voltage,
                "actPow_$channel" to actPow,
                "reactPow_$channel" to reactPow,
                "apparentPow_$channel" to apparentPow
            )
        }
    }

    override fun getDataFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Map<String, String>> {
        // The channels are fixed to "00" and "01" whatever size was passed to the constructor.
        val channel00Flow =
            getChannelDataFlow(onlineStatus, thingID, "00") ?: flowOf(mapOf<String, String>())
        val channel01Flow =
            getChannelDataFlow(onlineStatus, thingID, "01") ?: flowOf(mapOf<String, String>())

        // The keys carry distinct channel suffixes, so the map sum never overwrites an entry; the
        // result holds ten keys once both channels have emitted.
        return combine(channel00Flow, channel01Flow) { channel00Data, channel01Data ->
            channel00Data + channel01Data
        }
    }
    
    // ==================== ActiveFunction 实现 ====================

    override fun activeDevice(thingID: String, context: Context) {
        activeDelegate.activeDevice(thingID, context)
    }

    override fun deactiveDevice(thingID: String) {
        activeDelegate.deactiveDevice(thingID)
    }

    /**
     * The outlet argument is not forwarded; the delegate always receives -1.
     */
    override fun getActiveParams(thingID: String, outlet: Int?) =
        activeDelegate.getActiveParams(thingID, -1)
}
