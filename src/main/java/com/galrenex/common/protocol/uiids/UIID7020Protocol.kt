/*
 * Reads a switching device's on/off state, electricity data and threshold properties from
 * DeviceStatusManager and turns them into UI flows and command parameter maps. The switch state is
 * observed only while the device is Online; toggling reads the current stored value and sends its
 * negation. Energy data and slice counts go to an ElectricityDelegate, while report and
 * active-report parameters are snapshots of current status properties under the same names.
 */
package com.galrenex.common.protocol.uiids

import android.content.Context
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.delegate.ElectricityDelegate
import com.galrenex.common.protocol.functions.ActiveFunction
import com.galrenex.common.protocol.functions.CmdReportableFunction
import com.galrenex.common.protocol.functions.ElectricityFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import kotlinx.coroutines.flow.Flow

/**
 * UIID 7020 协议实现
 *
 * 实现的功能接口:
 * - SwitchFunction: 开关功能（switch）
 * - ElectricityFunction: 电量数据（委托给 ElectricityDelegate）
 * - CmdReportableFunction: 阈值上报（reportThresholdRange）
 * - ActiveFunction: 主动上报 power、current、voltage
 *
 * 协议特点:
 * - 开关状态流把 switch 的 true 映射为 "on"，其余映射为 "off"
 */
class UIID7020Protocol : BaseProtocol(),
    SwitchFunction,
    ElectricityFunction,
    CmdReportableFunction,
    ActiveFunction {

    companion object {
        /** 开关状态 key */
        const val SWITCH_KEY = "switch"
    }

    private val electricityDelegate = ElectricityDelegate()

    // ==================== SwitchFunction 实现 ====================

    override fun getSwitchFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<String?>? {
        // Any status other than Online yields no flow at all, so callers must handle a null switch
        // stream.
        if (onlineStatus != DeviceStatusManager.OnlineStatus.Online) return null
        return SwitchStatusFlow(DeviceStatusManager.observeStatusProperty(thingID, SWITCH_KEY))
    }

    override fun getToggleParams(thingID: String): Map<String, Any?> {
        // A missing or non-Boolean switch value counts as off, so toggling then sends true.
        val current = DeviceStatusManager.getStatusProperty(thingID, SWITCH_KEY) as? Boolean ?: false
        return mapOf(SWITCH_KEY to !current)
    }

    override fun getTurnOnOffParams(thingID: String, turnOn: Boolean): Map<String, Any?> {
        return mapOf(SWITCH_KEY to turnOn)
    }

    // ==================== ElectricityFunction 实现 ====================

    override suspend fun getKwh(context: Context, thingID: String): Map<String, String>? {
        return electricityDelegate.getKwh(context, thingID)
    }

    // 不区分产品型号，使用委托的默认分片数
    override fun getDataSliceCount(productModel: String?): Int {
        return electricityDelegate.getDataSliceCount()
    }

    // ==================== CmdReportableFunction 实现 ====================

    override suspend fun buildReportParams(cmd: String, deviceId: String): Map<String, Any?>? {
        // Only "reportThresholdRange" produces a map, each value taken as currently stored with no
        // conversion; every other command yields null.
        return when (cmd) {
            "reportThresholdRange" -> mapOf(
                "pUpRangeMin" to DeviceStatusManager.getStatusProperty(deviceId, "pUpRangeMin"),
                "pUpRangeMax" to DeviceStatusManager.getStatusProperty(deviceId, "pUpRangeMax"),
                "pLowRangeMin" to DeviceStatusManager.getStatusProperty(deviceId, "pLowRangeMin"),
                "pLowRangeMax" to DeviceStatusManager.getStatusProperty(deviceId, "pLowRangeMax"),
                "vRangeMin" to DeviceStatusManager.getStatusProperty(deviceId, "vRangeMin"),
                "vRangeMax" to DeviceStatusManager.getStatusProperty(deviceId, "vRangeMax"),
                "cRangeMin" to DeviceStatusManager.getStatusProperty(deviceId, "cRangeMin"),
                "cRangeMax" to DeviceStatusManager.getStatusProperty(deviceId, "cRangeMax")
            )
            else -> null
        }
    }

    // ==================== ActiveFunction 实现 ====================

    override fun getActiveReportParams(thingId: String): Map<String, Any?> {
        // Each value is whatever getStatusProperty returns at call time, passed through without
        // conversion.
        return mapOf(
            "power" to DeviceStatusManager.getStatusProperty(thingId, "power"),
            "current" to DeviceStatusManager.getStatusProperty(thingId, "current"),
            "voltage" to DeviceStatusManager.getStatusProperty(thingId, "voltage")
        )
    }
}
