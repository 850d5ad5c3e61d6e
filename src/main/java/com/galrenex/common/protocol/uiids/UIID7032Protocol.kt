/*
 * Adapts a single-channel device with power metering to the shared protocol interfaces, mostly by
 * forwarding calls to switch, electricity, power and scene-range delegates. Its own logic covers a
 * few areas: blocking switch commands while threshold protection is set and triggered, turning raw
 * hundredth-unit readings into display strings, and mapping overload thresholds to push types. It
 * also fetches weekly energy history by one of two request formats, chosen by a status flag. Live
 * values come from device-status flows keyed by thingId, and one-shot checks read the same status
 * store synchronously.
 */
package com.galrenex.common.protocol.uiids

import android.content.Context
import android.util.Log

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.manager.device.DeviceStatusManager.OnlineStatus
import com.galrenex.common.protocol.delegate.ElectricityDelegate
import com.galrenex.common.protocol.delegate.MultiSwitchDelegate
import com.galrenex.common.protocol.delegate.PowerDelegate
import com.galrenex.common.protocol.delegate.SceneRangeValueDelegate
import com.galrenex.common.protocol.functions.ActiveFunction
import com.galrenex.common.protocol.functions.ControlPermissionFunction
import com.galrenex.common.protocol.functions.DevPushTypeFunction
import com.galrenex.common.protocol.functions.ElectricityFunction
import com.galrenex.common.protocol.functions.LocalSceneFunction
import com.galrenex.common.protocol.functions.MultiSwitchFunction
import com.galrenex.common.protocol.functions.PowerFunction
import com.galrenex.common.protocol.functions.SceneRangeValueFunction
import com.galrenex.common.protocol.functions.StatelessFunction
import com.galrenex.common.protocol.functions.SwitchToggleConfirmDialogHandler
import com.galrenex.common.protocol.functions.ThresholdProtectedFunction
import com.galrenex.common.utils.generateLast7Days
import com.galrenex.common.utils.OperatorUtil
import com.galrenex.common.utils.SendRequestToDeviceApiResponse

import com.google.common.reflect.TypeToken

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

/**
 * The electricity and power delegates are constructor parameters with defaults, so they can be
 * replaced, while the switch and scene-range delegates are always created internally.
 */
class UIID7032Protocol(
    private val electricityDelegate: ElectricityDelegate = ElectricityDelegate(),
    private val powerDelegate: PowerDelegate = PowerDelegate(),
) : BaseProtocol(),
    DevPushTypeFunction,
    ControlPermissionFunction,
    ThresholdProtectedFunction,
    ElectricityFunction,
    PowerFunction,
    MultiSwitchFunction,
    ActiveFunction,
    SceneRangeValueFunction,
    LocalSceneFunction,
    StatelessFunction
{
    /** 多通道开关代理（单通道） */
    private val multiSwitchDelegate = MultiSwitchDelegate(1)

    /** 场景范围值状态代理（封装 isInRange/paramsKeyTransform 等） */
    private val sceneRangeValueDelegate = SceneRangeValueDelegate()
    // Only these two status keys are listed as stateless; other keys go through the normal change
    // comparison.
    override val statelessParamKeys: List<String> = listOf("devPushType", "triggerType")

    // A fixed false that does not depend on the device or its status.
    override val isHeadInsert: Boolean get() = false

    /**
     * 检查是否需要二次确认
     * 主要功能：
     * 1. 判断是否包含开关控制字段
     * 2. 验证设备是否已设置阈值保护且阈值保护已触发
     * 3. 在开关操作时检查阈值保护状态
     *
     * 返回值：
     * - 返回 7032000：阈值保护已触发，需要二次确认
     * - 返回null：无需二次确认，继续执行操作
     */
    override fun checkControlPermission(
        onlineStatus: OnlineStatus,
        thingId: String,
        newStatus: Map<String, Any>
    ): Int? {
        // Only commands that carry a switches field are checked, so other writes pass even while
        // protection is triggered.
        if (!newStatus.containsKey("switches")) return null

        // Both flags are read from the current status snapshot and must be exactly true; a missing
        // or non-Boolean value counts as false.
        val isProtectedSet = getThresholdProtectedSet(onlineStatus, thingId)
        val isProtectedState = getThresholdProtectedState(onlineStatus, thingId)

        return if (isProtectedSet && isProtectedState) {
            // Returned only when both flags hold; if either is false or absent, the method returns
            // null and the command proceeds.
            7032000
        } else {
            null
        }
    }

    // Each day occupies this many characters in the legacy history string, and
    // getHistoryDataFromToday uses it as its default slice width.
    override fun getDataSliceCount(productModel: String?): Int = 5

    // The slice is read as a hexadecimal count of hundredths, so "01F4" is 500 and becomes 5.0; a
    // non-hex slice makes toInt throw NumberFormatException.
    override fun parseHourKwh(productModel: String, hourData: String): Float? {
        return hourData.toInt(16) / 100f
    }

    // If the delegate has no flow, a single "--" is emitted; non-numeric emissions also show "--".
    override fun getDayKwhFlow(onlineStatus: OnlineStatus, thingID: String): Flow<String> =
        electricityDelegate.getDayKwhFlow(onlineStatus, thingID)?.onEach { value ->
            Log.d(TAG, "今日用电量 $value")
        }?.map { value: Any? ->
            if (value is Number) formatValue(value) else "--"
        } ?: flowOf("--")

    override fun getMonthKwhFlow(onlineStatus: OnlineStatus, thingID: String): Flow<String> =
        electricityDelegate.getMonthKwhFlow(onlineStatus, thingID)?.onEach { value ->
            Log.d(TAG, "本月用电量 $value")
        }?.map { value: Any? ->
            if (value is Number) formatValue(value) else "--"
        } ?: flowOf("--")

    // Pairs the latest switch list with the latest power value, so the text updates when either
    // changes.
    override fun getPowerFlow(onlineStatus: OnlineStatus, thingID: String): Flow<String> = combineFlows(
        getSwitchFlow(onlineStatus, thingID),
        powerDelegate.getPowerFlow(onlineStatus, thingID)
    ).map { (switch, power) ->
        Log.d(TAG, "实时功率 $power switch $switch")
        // This is null when the switch value is not a list, and in that case the power value is
        // shown as is.
        val isPowerOff = if (switch is List<*>) switch.any { it is MultiSwitchFunction.SwitchChannel && it.switch == "off" } else null
        // When any channel reports off, "--" is shown even if power is still numeric. For example,
        // an on channel with power 1250 shows "12.5".
        if (isPowerOff == true) "--" else if (power is Number) formatValue(power) else "--"
    }

    /**
     * 格式化数值
     * 将原始数值除以 100
     * 如果结果为整数则显示为整数，否则保留两位小数
     *
     * @param value 原始数值
     * @return 格式化后的字符串
     */
    private fun formatValue(value: Number): String {
        // Raw values are in hundredths: 1200 becomes 12.0 and then "12", while 1234 becomes 12.34
        // and stays "12.34".
        val yuan = value.toDouble() / 100.0
        // The whole-number test goes through Int, so values beyond the Int range get clamped here
        // and fall to the two-decimal branch.
        return if (yuan == yuan.toInt().toDouble()) {
            yuan.toInt().toString()
        } else {
            String.format("%.2f", yuan)
        }
    }

    // The format is chosen per call from the cached status property; only a stored true selects
    // the week-range request.
    override suspend fun getKwhData(context: Context, thingID: String): Map<String, Any>? =
        if (DeviceStatusManager.getStatusProperty(thingID, IS_SUPPORT_REVERSE_KWH) == true) {
            getChartV2KwhData(context, thingID)
        } else {
            getLegacyKwhData(context, thingID)
        }

    /**
     * 老协议：通过 getHistory last180Days 获取用电量数据
     */
    private suspend fun getLegacyKwhData(
        context: Context,
        thingID: String
    ): Map<String, Any> {
        // Asks the device for its 180-day history; NO_SAVE_DB is sent with the request body.
        val body = mapOf(
            "getHistory" to "last180Days",
            "NO_SAVE_DB" to true
        )
        val res = OperatorUtil.sendRequestToDevice(context, thingID, body)
        Log.d(TAG, "请求历史用电量结果 res=$res")
        // Each level is cast safely, so a missing or wrongly typed config, last180Days or kwhs
        // field gives null and then an empty string.
        val kwhs = (res as? Map<*, *>)
            ?.let { it["config"] as? Map<*, *> }
            ?.let { it["last180Days"] as? Map<*, *> }
            ?.let { it["kwhs"] as? String }
        // Unlike the new format, this path always returns a map, and weekKwhData may be an empty
        // string.
        return mapOf("weekKwhData" to getHistoryDataFromToday(kwhs ?: ""))
    }

    /**
     * 新协议：请求最近7天的周用电量数据
     */
    private suspend fun getChartV2KwhData(
        context: Context,
        thingID: String
    ): Map<String, Any>? {
        val params = getChartV2WeekKwhParams()
        val res = OperatorUtil.sendRequestToDevice(context, thingID, params)
        // The untyped response is written back to JSON and parsed into the typed response class,
        // so that nested maps become HistoryConfig and HistoryData.
        val json = BaseProtocol.gson.toJson(res)
        val response = BaseProtocol.gson.fromJson<SendRequestToDeviceApiResponse<HistoryConfig>>(
            json, object : TypeToken<SendRequestToDeviceApiResponse<HistoryConfig>>() {}.type
        )
        Log.d(TAG, "getChartV2KwhData response: $response")
        // Any non-zero error code yields null, so callers get no weekKwhData at all rather than an
        // empty value.
        if (response.error != 0) return null
        val kwhs = response.config?.history?.kwhs ?: ""
        // The kwhs string is passed through untrimmed; unlike the legacy path, no day slicing is
        // applied.
        return if (kwhs.isNotEmpty()) mapOf("weekKwhData" to kwhs) else null
    }

    /** 构造最近7天的周数据请求参数 */
    private fun getChartV2WeekKwhParams(): Map<String, Any> {
        // The seven dates are used only through their first and last entries, which become the
        // start and end of the week range.
        val dates = generateLast7Days("yyyy-MM-dd")
        return mapOf(
            "history" to mapOf(
                "type" to "week",
                "range" to mapOf("start" to dates.first(), "end" to dates.last())
            ),
            "NO_SAVE_DB" to true
        )
    }

    /**
     * 从今天开始截取历史数据
     * @param historyData 原始历史数据字符串
     * @param sliceCount 每天数据的切片长度，默认取 getDataSliceCount()
     * @return 处理后的历史数据字符串
     */
    private fun getHistoryDataFromToday(
        historyData: String,
        sliceCount: Int = getDataSliceCount()
    ): String {
        // Empty input returns at once, without a calendar lookup.
        if (historyData.isEmpty()) {
            return ""
        }

        // 获取当前日期
        val today =
            java.util.Calendar.getInstance()

        // 计算需要跳过的天数：本月总天数 - 今天的天数
        val lastDayOfMonth = java.util.Calendar.getInstance().apply {
            set(java.util.Calendar.DAY_OF_MONTH, 1)
            // Moving to the first of next month and then back one day lands on this month's last
            // day, whatever the month length.
            add(java.util.Calendar.MONTH, 1)
            add(java.util.Calendar.DAY_OF_MONTH, -1)
        }
        // Days left after today in this month: with a 30-day month and today the 12th, 30 - 12 =
        // 18.
        val daysToSkip =
            lastDayOfMonth.get(java.util.Calendar.DAY_OF_MONTH) - today.get(java.util.Calendar.DAY_OF_MONTH)

        // With a slice width of 5, 18 days become 90 characters.
        val charactersToSkip = daysToSkip * sliceCount
        Log.d(TAG, "计算需要跳过的字符数: $charactersToSkip 跳过天数: $daysToSkip")

        // The trailing characters for the rest of the month are dropped. A 900-character string
        // keeps its first 810, and a string no longer than the skip count becomes empty.
        return if (historyData.length > charactersToSkip) {
            historyData.substring(0, historyData.length - charactersToSkip)
        } else {
            ""
        }
    }

    /**
     * 根据过载阈值配置计算推送类型
     * 电流、电压、功率超出已启用的阈值范围时分别返回 0、1、2
     * @param thingId 设备ID
     * @param key 状态字段名（current/voltage/power）
     * @param value 状态值
     * @return 推送类型编号，在范围内时返回 null
     */
    override fun getDevPushType(
        thingId: String,
        key: String,
        value: Number
    ): Int? {
        // The overload status is expected to be a list whose first entry holds the threshold map;
        // if it is absent or of another shape, the method returns null.
        val overload = getOverload(thingId)

        val thresholdConfig = overload?.getOrNull(0) as? Map<String, Any> ?: return null
        // The value is truncated to Int before comparison, so 2.9 is compared as 2.
        val intValue = value.toInt()

        // 获取已启用阈值的值
        fun getThreshold(key: String): Int? {
            // A threshold counts only when its en field is numerically 1 and val is a number;
            // otherwise the bound is treated as unset.
            val thresholdData = thresholdConfig[key] as? Map<String, Any>
            val isEnabled = (thresholdData?.get("en") as? Number)?.toInt() == 1
            return if (isEnabled) (thresholdData?.get("val") as? Number)?.toInt() else null
        }

        // An unset bound falls back to the Int extreme, so a side with no enabled limit never
        // triggers. For example, maxC enabled at 1000 with current 1200 gives 0, and 900 gives
        // null.
        return when (key) {
            "current" -> {
                val min = getThreshold("minC") ?: Int.MIN_VALUE
                val max = getThreshold("maxC") ?: Int.MAX_VALUE
                if (intValue in min..max) null else 0
            }
            "voltage" -> {
                val min = getThreshold("minV") ?: Int.MIN_VALUE
                val max = getThreshold("maxV") ?: Int.MAX_VALUE
                if (intValue in min..max) null else 1
            }
            "power" -> {
                val min = getThreshold("minAP") ?: Int.MIN_VALUE
                val max = getThreshold("maxAP") ?: Int.MAX_VALUE
                if (intValue in min..max) null else 2
            }
            else -> null
        }
    }

    // The online status is looked up from the id here, because callers such as getDevPushType pass
    // only a thingId.
    override fun getOverload(thingId: String): List<*>? =
        (
            getDeviceStatusProperty(
                DeviceStatusManager.getOnlineStatusByDeviceId(thingId),
                thingId,
                "overload"
            ) as? List<*>
            )

    // A null, missing or non-Boolean emission maps to false, and a device with no property flow
    // emits a single false.
    override fun getThresholdProtectedSetFlow(onlineStatus: OnlineStatus, thingId: String): Flow<Boolean> =
        getPropertyFlow(onlineStatus, thingId, "protectedSet")?.onEach { value ->
            Log.d(TAG, "阈值保护设置 $value")
        }?.map { it == true } ?: flowOf(false)

    override fun getThresholdProtectedStateFlow(onlineStatus: OnlineStatus, thingId: String): Flow<Boolean> =
        getPropertyFlow(onlineStatus, thingId, "protectedState")?.onEach { value ->
            Log.d(TAG, "阈值保护状态 $value")
        }?.map { it == true } ?: flowOf(false)

    // The synchronous counterpart of the flow above, read once from the current status;
    // checkControlPermission relies on it.
    override fun getThresholdProtectedSet(onlineStatus: OnlineStatus, thingId: String): Boolean =
        getDeviceStatusProperty(onlineStatus, thingId, "protectedSet") == true

    override fun getThresholdProtectedState(onlineStatus: OnlineStatus, thingId: String): Boolean =
        getDeviceStatusProperty(onlineStatus, thingId, "protectedState") == true

    // Reads the three live readings from the status cache by thingId; the map has those three
    // keys, whatever their values are.
    override fun getActiveReportParams(thingId: String): Map<String, Any> {
        return mapOf(
            "power" to DeviceStatusManager.getStatusProperty(thingId, "power"),
            "current" to DeviceStatusManager.getStatusProperty(thingId, "current"),
            "voltage" to DeviceStatusManager.getStatusProperty(thingId, "voltage")
        ) as Map<String, Any>
    }

    // Keys are matched by prefix, so any key starting with power, dayKwh or monthKwh always counts
    // as changed and skips the comparison.
    override fun hasStatusChanged(
        key: String,
        oldStatus: Map<String, Any?>?,
        newStatus: Map<String, Any?>,
    ): Boolean {
        if (key.startsWith("power") || key.startsWith("dayKwh") || key.startsWith("monthKwh")) {
            return true
        }
        // All other keys use the LocalSceneFunction default, named explicitly because more than
        // one implemented interface supplies this method.
        return super<LocalSceneFunction>.hasStatusChanged(key, oldStatus, newStatus)
    }

    // region MultiSwitchFunction 代理

    override fun getSwitchCount(thingID: String?): Int = multiSwitchDelegate.getSwitchCount(thingID)

    // getPowerFlow combines this flow with the power flow, so the channel states here also decide
    // whether power is shown.
    override fun getSwitchFlow(onlineStatus: OnlineStatus, thingID: String): Flow<List<MultiSwitchFunction.SwitchChannel>>? =
        multiSwitchDelegate.getSwitchFlow(onlineStatus, thingID)

    override fun getToggleParams(thingID: String): Map<String, Any?> =
        multiSwitchDelegate.getToggleParams(thingID)

    override fun getChannelToggleParams(thingID: String, outlet: Int): Map<String, Any?> =
        multiSwitchDelegate.getChannelToggleParams(thingID, outlet)

    override fun getTurnOnOffParams(thingID: String, turnOn: Boolean): Map<String, Any?> =
        multiSwitchDelegate.getTurnOnOffParams(thingID, turnOn)

    override fun getChannelTurnOnOffParams(thingID: String, outlet: Int, turnOn: Boolean): Map<String, Any?> =
        multiSwitchDelegate.getChannelTurnOnOffParams(thingID, outlet, turnOn)

    override fun getTurnOnParams(thingID: String, outlet: Int): Map<String, Any?> =
        multiSwitchDelegate.getTurnOnParams(thingID, outlet)

    override fun getTurnAllOffParams(thingID: String): Map<String, Any?> =
        multiSwitchDelegate.getTurnAllOffParams(thingID)

    override fun isOutletSupportThermostatSystemExecDevice(thingID: String, outlet: Int): Boolean =
        multiSwitchDelegate.isOutletSupportThermostatSystemExecDevice(thingID, outlet)

    // Read from the delegate on each access rather than stored here.
    override val confirmationHandler: SwitchToggleConfirmDialogHandler? get() =
        multiSwitchDelegate.confirmationHandler

    override fun isSupportThermostatSystemExecDevice(thingID: String): Boolean =
        multiSwitchDelegate.isSupportThermostatSystemExecDevice(thingID)

    // endregion

    // region ElectricityFunction 代理

    override fun getCurrentFlow(onlineStatus: OnlineStatus, thingID: String): Flow<*>? =
        electricityDelegate.getCurrentFlow(onlineStatus, thingID)

    // Electricity thresholds and tariff support come from the delegate; this class adds nothing to
    // them.
    override fun getCurrentElectricityThreshold(): Float =
        electricityDelegate.getCurrentElectricityThreshold()

    override fun getVoltageFlow(onlineStatus: OnlineStatus, thingID: String): Flow<*>? =
        electricityDelegate.getVoltageFlow(onlineStatus, thingID)

    override fun getCurrentVoltageThreshold(): Float =
        electricityDelegate.getCurrentVoltageThreshold()

    override fun isSupportTariff(thingID: String): Boolean =
        electricityDelegate.isSupportTariff(thingID)

    override fun getTariffUnitFlow(context: Context, thingID: String): Flow<*>? =
        electricityDelegate.getTariffUnitFlow(context, thingID)

    override fun getTariffUnitFlow(thingID: String): Flow<*>? =
        electricityDelegate.getTariffUnitFlow(thingID)

    override fun getTariffFlow(thingID: String): Flow<*>? =
        electricityDelegate.getTariffFlow(thingID)

    override fun isSupportSwitchOnly(thingID: String): Boolean =
        electricityDelegate.isSupportSwitchOnly(thingID)

    override fun isSupportSwitch(thingID: String): Boolean =
        electricityDelegate.isSupportSwitch(thingID)

    override fun isSupportElectric(thingID: String): Boolean =
        electricityDelegate.isSupportElectric(thingID)

    // This is separate from getKwhData, which builds the weekly history in this class; getKwh goes
    // straight to the delegate.
    override suspend fun getKwh(context: Context, thingID: String): Map<String, Any>? =
        electricityDelegate.getKwh(context, thingID)

    override suspend fun getTariffData(context: Context, thingID: String): Map<String, *>? =
        electricityDelegate.getTariffData(context, thingID)

    // endregion

    // region PowerFunction 代理

    override val currentPowerThreshold: Float get() =
        powerDelegate.currentPowerThreshold

    // endregion

    // region SceneRangeValueFunction 代理

    override fun paramsKeyTransform(key: String): String =
        sceneRangeValueDelegate.paramsKeyTransform(key)

    // Scene range checks depend on state kept inside the scene-range delegate.
    // recordLastConditionStatus and isInRangeAndCrossValues work on that same instance, so it
    // stays per protocol object.
    override fun isInRange(
        key: String,
        value: Any,
        oldDeviceStatus: Map<String, Any?>?,
        newDeviceStatus: Map<String, Any?>
    ): Boolean = sceneRangeValueDelegate.isInRange(key, value, oldDeviceStatus, newDeviceStatus)

    // Stores the last condition result per key in the delegate, which isInRangeAndCrossValues can
    // later compare against.
    override fun recordLastConditionStatus(key: String, status: Boolean) =
        sceneRangeValueDelegate.recordLastConditionStatus(key, status)

    override fun isInRangeAndCrossValues(relatedId: String, inRange: Boolean): Boolean =
        sceneRangeValueDelegate.isInRangeAndCrossValues(relatedId, inRange)

    // endregion

    companion object {
        // Log tag shared by every debug line in this class.
        private const val TAG = "UIID7032Protocol"
        // The status property that selects the week-range history request over the 180-day
        // request.
        private const val IS_SUPPORT_REVERSE_KWH = "isSupportReverseKwh"
    }

    /** 历史用电量数据结构 */
    private data class HistoryData(val kwhs: String = "")

    /** 历史用电量配置结构 */
    private data class HistoryConfig(val history: HistoryData? = null)
}
