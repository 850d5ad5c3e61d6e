package com.galrenex.common.protocol.uiids

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.ActiveFunction
import com.galrenex.common.protocol.functions.CmdReportableFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.protocol.functions.UIID7017TimerFunction
import com.galrenex.common.protocol.functions.UIID7017WorkModeFunction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * UIID 7017 协议实现
 *
 * 实现的功能接口:
 * - SwitchFunction: 开关功能（switch）
 * - UIID7017TimerFunction: 工作模式结束时间
 * - UIID7017WorkModeFunction: 工作模式设置
 * - CmdReportableFunction: 区域信息上报
 * - ActiveFunction: 主动上报
 */
class UIID7017Protocol : BaseProtocol(),
    SwitchFunction,
    UIID7017TimerFunction,
    UIID7017WorkModeFunction,
    CmdReportableFunction,
    ActiveFunction {

    companion object {
        const val SWITCH_KEY = "switch"

        const val WORK_MODE_NORMAL = 0  // 普通模式

        const val REPORT_COMMAND = "reportAreaInfo"  // 区域信息上报命令
    }

    /**
     * 工作模式结束时间
     */
    override fun getWorkModeEndTimeFlow(deviceId: String): Flow<Long?> {
        // The raw "timeEnd" value is converted per emission. The result may be null, because the
        // flow type is Long? and no default is applied.
        val flow = DeviceStatusManager.observeStatusProperty(deviceId, "timeEnd")
        return WorkModeEndTimeFlow(flow, this)
    }

    /**
     * 工作模式，无法解析时使用默认工作模式
     */
    override fun getWorkModeFlow(deviceId: String): Flow<Int> {
        // Unlike the end-time flow, this never emits null. An unparsable "workMode" falls back to
        // defaultWorkMode.
        val flow = DeviceStatusManager.observeStatusProperty(deviceId, "workMode")
        return WorkModeFlow(flow, this)
    }

    override val defaultWorkMode: Int
        get() = WORK_MODE_NORMAL

    /**
     * 开关状态流
     */
    override fun getSwitchFlow(onlineStatus: DeviceStatusManager.OnlineStatus, deviceId: String): Flow<String?>? {
        // A flow is returned only for Online. Every other status yields null, so callers must
        // handle having no switch flow at all.
        return when (onlineStatus) {
            DeviceStatusManager.OnlineStatus.Online -> {
                val switchFlow = DeviceStatusManager.observeStatusProperty(deviceId, SWITCH_KEY)
                SwitchStatusFlow(switchFlow)
            }
            else -> null
        }
    }

    /**
     * 获取切换(toggle)参数
     */
    override fun getToggleParams(deviceId: String): Map<String, Any?> {
        // Only a stored Boolean true counts as on. A missing value or a non-Boolean value (such as
        // the string "on" or 1) is read as false, so toggling it sends true.
        val currentValue = DeviceStatusManager.getStatusProperty(deviceId, SWITCH_KEY) as? Boolean ?: false
        return mapOf(SWITCH_KEY to !currentValue)
    }

    /**
     * 获取开/关参数
     */
    override fun getTurnOnOffParams(deviceId: String, isOnOff: Boolean): Map<String, Any?> {
        return mapOf(SWITCH_KEY to isOnOff)
    }

    /**
     * 构建区域上报参数
     */
    override suspend fun buildReportParams(cmd: String, deviceId: String): Map<String, Any?>? {
        // Only "reportAreaInfo" is handled. Any other command returns null.
        return when (cmd) {
            REPORT_COMMAND -> {
                // The stored value is passed on as-is, not converted to Int. Only a missing value
                // is replaced by WORK_MODE_NORMAL (0).
                val workMode = DeviceStatusManager.getStatusProperty(deviceId, "workMode")
                    ?: WORK_MODE_NORMAL

                // Each missing property is replaced by a fixed fallback, so this report never
                // carries nulls. Present values are sent unchanged, whatever their type.
                mapOf(
                    "workMode" to workMode,
                    "timePeakMin" to (DeviceStatusManager.getStatusProperty(deviceId, "timePeakMin") ?: 480),
                    "timePeakMax" to (DeviceStatusManager.getStatusProperty(deviceId, "timePeakMax") ?: 1200),
                    "timeValleyMin" to (DeviceStatusManager.getStatusProperty(deviceId, "timeValleyMin") ?: 0),
                    "timeValleyMax" to (DeviceStatusManager.getStatusProperty(deviceId, "timeValleyMax") ?: 1440),
                    "timePlain" to (DeviceStatusManager.getStatusProperty(deviceId, "timePlain") ?: 240),
                    "workStartTime" to (DeviceStatusManager.getStatusProperty(deviceId, "workStartTime") ?: 240),
                    "workEndTime" to (DeviceStatusManager.getStatusProperty(deviceId, "workEndTime") ?: 480)
                )
            }
            else -> null
        }
    }

    /**
     * 获取主动上报参数
     */
    override fun getActiveReportParams(deviceId: String): Map<String, Any?> {
        // Unlike buildReportParams, missing properties are sent as null here. "timePlain" is not
        // included.
        return mapOf(
            "workMode" to DeviceStatusManager.getStatusProperty(deviceId, "workMode"),
            "timePeakMin" to DeviceStatusManager.getStatusProperty(deviceId, "timePeakMin"),
            "timePeakMax" to DeviceStatusManager.getStatusProperty(deviceId, "timePeakMax"),
            "timeValleyMin" to DeviceStatusManager.getStatusProperty(deviceId, "timeValleyMin"),
            "timeValleyMax" to DeviceStatusManager.getStatusProperty(deviceId, "timeValleyMax"),
            "workStartTime" to DeviceStatusManager.getStatusProperty(deviceId, "workStartTime"),
            "workEndTime" to DeviceStatusManager.getStatusProperty(deviceId, "workEndTime")
        )
    }
}

// ==================== Flow 扩展 Collector 实现 ====================

private class WorkModeEndTimeFlow(
    private val flow: Flow<Any?>,
    private val protocol: UIID7017Protocol
) : Flow<Long?> {
    /**
     * This is a cold wrapper. Each collect subscribes to the source flow again and converts every
     * value with toSafeLong.
     */
    override suspend fun collect(collector: FlowCollector<Long?>) {
        flow.collect(WorkModeEndTimeCollector(collector, protocol))
    }
}

private class WorkModeEndTimeCollector(
    private val collector: FlowCollector<Long?>,
    private val protocol: UIID7017Protocol
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        collector.emit(protocol.toSafeLong(value))
    }
}

private class WorkModeFlow(
    private val flow: Flow<Any?>,
    private val protocol: UIID7017Protocol
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        flow.collect(WorkModeCollector(collector, protocol))
    }
}

private class WorkModeCollector(
    private val collector: FlowCollector<Int>,
    private val protocol: UIID7017Protocol
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // A null from toSafeInt is replaced by defaultWorkMode, which is 0 for this protocol.
        val mode = protocol.toSafeInt(value) ?: protocol.defaultWorkMode
        collector.emit(mode)
    }
}
