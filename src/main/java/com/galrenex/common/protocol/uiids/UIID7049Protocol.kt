/*
 * Adapts a thermostat protocol to stored device-status properties. It fixes the boost and
 * manual-mode limits, turns status values into flows (active plan, work-mode end time, per-mode
 * target temperature, fault state), and builds the parameter maps sent for boost, calibration,
 * remote temperature and current setpoint. Most reads first look up the device's online status
 * through DeviceStatusManager, then read a property by key. End times are written as local epoch
 * seconds and converted back to standard timestamps on read. The link-control relation comes from
 * a local binding flow when the device's parent is this device's ID, and otherwise from a request
 * to the device.
 */
package com.galrenex.common.protocol.uiids

import android.content.Context
import com.galrenex.common.manager.binding_relation.BindingRelation
import com.galrenex.common.manager.binding_relation.BindingRelationManager
import com.galrenex.common.manager.binding_relation.BindingRelationUse
import com.galrenex.common.manager.binding_relation.sourceSlots
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.FaultState
import com.galrenex.common.model.SourceHumitureData
import com.galrenex.common.model.WorkMode
import com.galrenex.common.protocol.functions.CalibrationFunction
import com.galrenex.common.protocol.functions.LinkControlFunction
import com.galrenex.common.protocol.functions.ThermostatLinkageTargetSetpointFunction
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.OperatorUtil
import com.galrenex.common.utils.localEpochSecondsToStandardTimestamp
import com.galrenex.common.utils.toLocalEpochSeconds
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

/**
 * UIID 7049 协议实现。
 * 
 * 基于 UIID 7017，添加 Boost 功能和远程温度传感器支持。
 */
open class UIID7049Protocol : UIID7017Protocol(), CalibrationFunction, ThermostatLinkageTargetSetpointFunction, LinkControlFunction {
    
    /**
     * 7049 支持 Boost 功能。
     */
    override fun supportBoostMode(thingID: String): Boolean = true
    
    /**
     * 7049 支持临时手动模式。
     */
    override fun supportTemporaryManualMode(thingID: String): Boolean = true
    
    /**
     * Boost 功能状态 Flow（固定 true）。
     */
    override fun getBoostSupportFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Boolean> {
        // Emits true once and then completes, whatever the online status.
        return kotlinx.coroutines.flow.flowOf(true)
    }

    /**
     * Boost 预设温度（固定 30℃）。
     */
    override fun getBoostTargetTemperature(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Float = 30f

    /**
     * 手动模式温度最小值。
     * 
     * 7049 范围: 5℃-30℃
     */
    override fun targetTemperatureMinValue(thingID: String?): Float = 5 * targetTemperatureThreshold
    
    /**
     * 手动模式温度最大值。
     * 
     * 7049 范围: 5℃-30℃
     */
    override fun targetTemperatureMaxValue(thingID: String?): Float = 30 * targetTemperatureThreshold
    
    /**
     * 7049 支持远程温度传感器。
     * 
     * 远程传感器数据使用 remoteTemperature。
     */
    override fun getSourceHumitureUpdatedParams(sourceHumitureData: SourceHumitureData): Map<String, Any>? {
        // 如果有温度数据，上报到 remoteTemperature 字段
        return sourceHumitureData.temperature?.let { temp ->
            // 乘以 100 上报
            val roundedTemp = temp * 100
            // For example, 21.5 becomes 2150.0 and stays a Float. A null temperature makes the
            // whole result null, so nothing is reported.
            mapOf(REMOTE_TEMPERATURE_KEY to roundedTemp)
        }
    }
    
    /**
     * The activePlan property holds the key of another property, and this method emits that pair
     * as (planName, value).
     */
    override fun getActivePlanFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Pair<String, Any>?>? {
        // A non-string plan value becomes null, and a null or empty plan emits null. flatMapLatest
        // drops the old plan's subscription whenever the plan name changes.
        return getPropertyFlow(onlineStatus, thingID, ACTIVE_PLAN_KEY)?.map { it as? String }?.flatMapLatest { planName ->
            if (planName.isNullOrEmpty()) {
                kotlinx.coroutines.flow.flowOf(null)
            } else {
                // Emits null when the plan's property is null, and a single null when no flow
                // exists for that key.
                getPropertyFlow(onlineStatus, thingID, planName)?.map { planValue ->
                    planValue?.let { planName to it }
                } ?: kotlinx.coroutines.flow.flowOf(null)
            }
        }
    }

    /**
     * 获取 Boost 持续时间（用于开启 Boost）。
     * 
     * 7049 使用 "boostDuration" 字段，无值时默认 300 秒。
     */
    override fun getBoostDurationParams(thingID: String): Map<String, Any> {
        val onlineStatus = DeviceStatusManager.getOnlineStatusByDeviceId(thingID)
        // Falls back to 300 seconds when the property is absent. The duration is then put in the
        // map as an Int.
        val boostDuration = getDeviceStatusProperty(onlineStatus, thingID, "boostDuration")
            ?.toSafeInt() ?: 300
        // The end time is the current time plus the duration. For example, 300 s gives now + 300
        // 000 ms, which is then stored as local epoch seconds.
        val workModeTime = System.currentTimeMillis() + boostDuration * 1000L
        return mapOf(
            "boostDuration" to boostDuration,
            WORK_MODE_END_TIME_KEY to workModeTime.toLocalEpochSeconds()
        )
    }
    
    /**
     * 设置 Boost 持续时间。
     */
    override fun setBoostDurationParams(thingID: String, boostDuration: Long): Map<String, Any> {
        // Uses the same end-time formula as getBoostDurationParams, but with the caller's
        // duration, which goes into the map as a Long.
        val workModeTime = System.currentTimeMillis() + boostDuration * 1000L
        return mapOf(
            "boostDuration" to boostDuration,
            WORK_MODE_END_TIME_KEY to workModeTime.toLocalEpochSeconds()
        )
    }
    
    /**
     * 获取工作模式结束时间。
     * 
     * 7049 使用 "workModeTime" 字段。
     */
    override fun getWorkModeEndTime(thingID: String): Long? {
        val onlineStatus = DeviceStatusManager.getOnlineStatusByDeviceId(thingID)
        // Reverses the conversion made when writing, from the stored local epoch seconds to a
        // standard timestamp.
        return getDeviceStatusProperty(onlineStatus, thingID, WORK_MODE_END_TIME_KEY)
            ?.toSafeLong()
            ?.localEpochSecondsToStandardTimestamp()
    }

    override fun getWorkModeEndTimeFlow(thingID: String): Flow<Long?>? {
        val onlineStatus = DeviceStatusManager.getOnlineStatusByDeviceId(thingID)
        // A null property value passes through as null instead of being filtered out.
        return getPropertyFlow(onlineStatus, thingID, WORK_MODE_END_TIME_KEY)?.map { value ->
            value?.toSafeLong()?.localEpochSecondsToStandardTimestamp()
        }
    }
    
    /**
     * 根据当前模式获取目标温度 Flow。
     * 
     * - Manual / Auto / Eco / Timer 使用各自模式的目标温度 Flow
     * - Boost 及其他模式使用当前目标温度 Flow
     * - 对应 Flow 不存在时返回空 Flow，不发射任何值
     * - 结果做 500ms 防抖
     */
    override fun getTargetTemperatureFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Float?>? {
        // 获取各个 Flow
        val workModeFlow = getWorkModeFlow(onlineStatus, thingID)
        // Every per-mode flow is built once, before any mode is known, so switching modes reuses
        // the same flow instances.
        val manuFlow = getManTargetTemperatureFlow(onlineStatus, thingID)
        val autoFlow = getAutoTargetTemperatureFlow(onlineStatus, thingID)
        val ecoFlow = getEcoTargetTemperatureFlow(onlineStatus, thingID)
        val timerFlow = getTimerTargetTemperatureFlow(onlineStatus, thingID)
        val curFlow = getCurTargetTemperatureFlow(onlineStatus, thingID)

        // Without a work-mode flow the result is null, even if the per-mode flows exist.
        if (workModeFlow == null) return null

        // Each new mode cancels the previous mode's flow. A mode whose flow is missing emits
        // nothing until the mode changes, and after debounce only values stable for 500 ms get
        // through.
        return workModeFlow.flatMapLatest { mode ->
            when (mode) {
                WorkMode.Manual.value -> manuFlow ?: kotlinx.coroutines.flow.emptyFlow()
                WorkMode.Auto.value -> autoFlow ?: kotlinx.coroutines.flow.emptyFlow()
                WorkMode.Eco.value -> ecoFlow ?: kotlinx.coroutines.flow.emptyFlow()
                WorkMode.Timer.value -> timerFlow ?: kotlinx.coroutines.flow.emptyFlow()
                // Boost and any unlisted mode both read the current target temperature.
                WorkMode.Boost.value -> curFlow ?: kotlinx.coroutines.flow.emptyFlow()
                else -> curFlow ?: kotlinx.coroutines.flow.emptyFlow()
            }
        }.debounce(500)  // 500ms 防抖
    }

    /**
     * 从状态中获取设备故障状态。
     * 
     * 7049 使用 "error" 字段的多键格式 {"error1": Boolean, "error2": Boolean, "error6": Boolean}。
     * 
     * @param thingId 设备ID
     * @return 设备状态中的故障状态原始值或null
     */
    override fun getFaultState(thingId: String): Any? {
        // Returns the raw value unchanged, and parseFaultState decides how to read it.
        val status = DeviceStatusManager.getStatusPrefix(thingId, FAULT_STATE_KEY)
        // 不在这里检查 status 是否为 Map，由 parseFaultState 来处理
        return status
    }
    
    override fun getFaultStateFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingId: String): Flow<Any> {
        return DeviceStatusManager.observeStatusPrefix(thingId, FAULT_STATE_KEY)
    }

    override fun parseFaultState(rawValue: Any?): FaultState? {
        // Any value that is not a Map is parsed by the superclass.
        val errorMap = rawValue as? Map<*, *> ?: return super.parseFaultState(rawValue)

        // The checks run in priority order error1, then error2, then error6. For example,
        // {"error2": true, "error6": true} gives MOTOR_CURRENT_ERROR.
        if (errorMap["error1"] == true) {
            return FaultState.INTERNAL_SENSOR_ERROR
        }
        if (errorMap["error2"] == true) {
            return FaultState.MOTOR_CURRENT_ERROR
        }
        if (errorMap["error6"] == true) {
            return FaultState.EXTERNAL_SENSOR_ERROR
        }

        // 其他任一故障键为 true 时按内部传感器故障处理
        if (errorMap.isNotEmpty()) {
            // Any other key set to true, such as {"error3": true}, counts as an internal sensor
            // fault. Only a Boolean true matches, so 1 or "true" do not.
            for ((_, value) in errorMap) {
                if (value == true) {
                    return FaultState.INTERNAL_SENSOR_ERROR
                }
            }
        }
        // An empty map, or a map with no true value, means no fault.
        return null
    }
    
    /**
     * 校准超时时间（180 秒）。
     */
    override fun getCalibrationTimeoutMs(): Long =
         180_000

    override fun isCalibrationStart(params: Map<String, Any?>): Boolean {
        // Only a Number whose integer part is 1 counts as a start, so 1, 1L and 1.0 all match. A
        // missing or non-numeric value returns false.
        return (params["calibration"] as? Number)?.toInt() == 1
    }

    override fun onCalibrationCommandSent(deviceId: String, params: Map<String, Any?>): Map<String, Any> {
        // Always reports calibState 2, whatever the parameters sent.
        return mapOf("calibState" to 2)
    }

    override fun getCalibrationTimeoutReportParams(deviceId: String): Map<String, Any> {
        // A fixed map reported when calibration passes getCalibrationTimeoutMs (180 s).
        return mapOf(
            "calibState" to 0,
            "reason" to 4
        )
    }

    /**
     * 获取当前模式目标温度上报参数。
     * 
     * 取温度控制区域的逻辑控温点值，map 形式直接上报。
     * 
     * 7049 特殊处理：
     * - 添加 ASYNC: 2 字段
     */
    override fun getCurrentTargetTempParams(targetSetpoint: Float): Map<String, Any> {
        // 逻辑控温点值乘以倍率
        return mapOf(
            "curTargetTemp" to targetSetpoint * targetTemperatureThreshold,
            "ASYNC" to 2
        )
    }

    override fun observeLinkControlRelationFlow(context: Context, thingID: String): Flow<BindingRelation?> {
        // The application context is kept so that the long-lived flow does not hold the caller's
        // context.
        val appContext = context.applicationContext
        // The flow is cold, so the repository lookup and any request run again on every
        // collection.
        return flow {
            val deviceEntity = DeviceRepository.getInstance(appContext).getDeviceById(thingID)
            // A device whose parent is this device's ID has its relations watched locally; any
            // other device, or one not in the repository, is asked directly.
            if (deviceEntity?.parentid == StaticDataManager.getDeviceID()) {
                // Keeps emitting, on each change, the first ThermostatTargetSetpoint relation
                // whose source slots include thingID, or null.
                emitAll(BindingRelationManager.getRemoteSourceRelationsFlow(BindingRelationUse.ThermostatTargetSetpoint)
                    .map { relations ->
                        relations.firstOrNull { it.sourceSlots().contains(thingID) }
                    })
            } else {
                // A one-shot request to the device itself, with a flag asking that the result not
                // be saved to the database.
                val response = OperatorUtil.sendRequestToDevice(
                    appContext,
                    thingID,
                    mapOf(
                        "getGateWayBindRelation" to true,
                        "NO_SAVE_DB" to true
                    )
                )
                // Emits a single value and then completes. The response is filtered by use as
                // well, because the gateway may return relations of other kinds.
                emit(
                    BindingRelationManager.parseGatewayBindRelationsFromRemoteResponse(response)
                        .firstOrNull { relation ->
                            relation.use == BindingRelationUse.ThermostatTargetSetpoint.value &&
                                relation.sourceSlots().contains(thingID)
                        }
                )
            }
        }
    }

    /**
     * The status property keys used for reads and for the parameter maps above.
     */
    companion object {
        private const val ACTIVE_PLAN_KEY = "activePlan"
        private const val FAULT_STATE_KEY = "error"
        private const val REMOTE_TEMPERATURE_KEY = "remoteTemperature"
        private const val WORK_MODE_END_TIME_KEY = "workModeTime"
    }
}
