/*
 * Adapts a two-channel irrigation controller to the app's switch, mode, irrigation, history,
 * fault, throttling and local-scene interfaces. Most reads build Kotlin flows from
 * getPropertyFlow, turn raw property values (maps, numbers, strings) into typed records and
 * combine them per channel. Channel 0 uses the _0/_00 keys and any other channel number uses the
 * _1/_01 keys. Toggle methods read the current state from DeviceStatusManager, preferring the LAN
 * copy when the device is LAN-online, and return parameter maps. shouldReport keeps per-device
 * throttle state in a caller-supplied ConcurrentHashMap, and readRecentHistory makes one device
 * request and decodes fixed-width hex strings.
 */
package com.galrenex.common.protocol.uiids

import android.content.Context
import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.manager.device.DeviceStatusManager.OnlineStatus
import com.galrenex.common.protocol.functions.CurrentRecord
import com.galrenex.common.protocol.functions.HistoryFunction
import com.galrenex.common.protocol.functions.IrrigationFunction
import com.galrenex.common.protocol.functions.LastRecord
import com.galrenex.common.protocol.functions.LocalSceneFunction
import com.galrenex.common.protocol.functions.ModeFunction
import com.galrenex.common.protocol.functions.MultiSwitchFunction
import com.galrenex.common.protocol.functions.SmartWaterFaultFunction
import com.galrenex.common.protocol.functions.ThrottleReporter
import com.galrenex.common.protocol.functions.ThrottleRulesFunction
import com.galrenex.common.utils.OperatorUtil
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs
import kotlin.random.Random
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/**
 * One instance holds its own throttleRules, whose random time offsets are drawn once when the
 * instance is created, so two instances can throttle on slightly different schedules.
 */
class UIID7048Protocol : BaseProtocol(),
    MultiSwitchFunction, ModeFunction, IrrigationFunction, HistoryFunction, SmartWaterFaultFunction, ThrottleRulesFunction, LocalSceneFunction {

    /**
     * The key constants name device properties, and the same strings are used both to read status
     * and to build control parameter maps.
     */
    companion object {
        private const val currentRecord_0 = "currentRecord_0"
        private const val currentRecord_1 = "currentRecord_1"
        private const val lastRecord_0 = "lastRecord_0"
        private const val lastRecord_1 = "lastRecord_1"
        private const val switch_00 = "switch_00"
        private const val switch_01 = "switch_01"
        private const val volumeUnit = "volumeUnit"
        private const val errorDetail = "errorDetail"
        private const val battery = "battery"
        private const val nextRecord_0 = "nextRecord_0"
        private const val nextRecord_1 = "nextRecord_1"
        /**
         * With 6 hex digits per day, a day's volume can be up to 0xFFFFFF before the next day's
         * slice begins.
         */
        private const val VOLUME_SLICE_SIZE = 6   // 每天水量占 6 位十六进制
        private const val DURATION_SLICE_SIZE = 4 // 每天时长占 4 位十六进制

        private const val TAG = "UIID7048Protocol"

        // 值未变化时的处理策略
        enum class NoChangePolicy {
            Report,
            LocalOnly,
            Skip
        }

        /**
         * keys and changeDetectKeys decide which pushed parameters select the rule. intervalMs
         * plus timeOffsetMs is the time fallback. volumeKey and volumeThreshold drive the volume
         * check on current records. changeIntervalMs, when set, replaces intervalMs as the minimum
         * spacing after a value change. hourlyWindowMode and hourlyWindowMinutes are not read by
         * shouldReportByRule.
         */
        data class ThrottleRule(
            val keys: Set<String>,
            val intervalMs: Long = 180_000L,
            val timeOffsetMs: Long = 0L,
            val volumeKey: String? = null,
            val volumeThreshold: Float = 15f,
            val changeDetectKeys: Set<String> = emptySet(),
            val changeIntervalMs: Long? = null,
            val noChangePolicy: NoChangePolicy = NoChangePolicy.Report,
            val hourlyWindowMode: Boolean = false,
            val hourlyWindowMinutes: Int = 5
        )

        /**
         * Stored per device and rule under "deviceId:sorted keys". accumulatedVolume holds the
         * last raw volume seen, not a sum, and lastValues holds the last change-detect values.
         */
        data class ThrottleState(
            val lastReportTime: Long = 0L,
            val accumulatedVolume: Float = 0f,
            val lastValues: Map<String, Any?> = emptyMap()
        )

    }
    //region 内部类定义 - 安全类型包装
    data class IrrigationStatus(
        val lastIrrigationTime: Long = 0,
        val endIrrigationTime: Long = 0
    )

    /**
     * The three amounts are the same quantity in litres, gallons and imperial gallons, filled from
     * the schedule's volumeInfo map with 0 for any missing number.
     */
    data class VolumeInfo(
        val waterAmount: Float,
        val waterAmountGal: Float,
        val waterAmountImGal: Float = 0f,
        val failsafe: Float
    )

    data class Schedule(
        val name: String,
        val enable: Boolean,
        val waterType: String,
        val volumeInfo: VolumeInfo? = null
    )

    data class WeatherAdjust(
        val rainEnable: Boolean,
        val rainThreshold: Int,
        val humidityEnable: Boolean,
        val humidityThreshold: Int,
        val tempEnable: Boolean,
        val tempThreshold: Int
    )

    /**
     * Built only when manualRainDelayTime is a Number, converted to Long.
     */
    data class ManualRainDelay(val manualRainDelayTime: Long)
    data class AutoDelay(
        val delayEndtime: Long,
        val delayReason: String
    )
    //endregion

    // 泛型工具方法，将 Map 转换为 data class
    inline fun <reified T> mapToDataClass(map: Map<*, *>): T {
        /**
         * Converts through JSON so nested maps and numbers are coerced into T's field types by
         * Gson. A field missing from the map is left at whatever Gson assigns, not the Kotlin
         * default.
         */
        return gson.fromJson(gson.toJson(map), T::class.java)
    }



    // region - Multi Switch
     override fun getSwitchCount(thingID: String?): Int = 2

    /**
     * Delegates to getToggleParamsForChannel, so the result is empty when the device is offline on
     * both LAN and cloud.
     */
    override fun getChannelToggleParams(thingID: String, outlet: Int): Map<String, Any> {
        return getToggleParamsForChannel(thingID, outlet)
    }

     /**
      * Sets only the requested channel and does not read current status, so it works even when no
      * cached status exists.
      */
     override fun getChannelTurnOnOffParams(thingID: String, outlet: Int, turnOn: Boolean): Map<String, Any> {
         return mapOf(
            (if (outlet == 0) switch_00 else switch_01) to turnOn,
            "controlMode" to "manual"
        ) }

    /**
     * Any channel other than 0 maps to switch_01.
     */
    fun getToggleParamsForChannel(thingID: String, channel: Int): Map<String, Any> {
        val channelKey = if (channel == 0) switch_00 else switch_01

        val deviceStatus = DeviceStatusManager.getDeviceStatus(thingID)

        // The LAN snapshot wins over the cloud one when both are online, because the when checks
        // lanOnline first.
        val statusMap = when {
            deviceStatus?.lanOnline == true -> deviceStatus.lanStatus
            deviceStatus?.isOnline == true -> deviceStatus.status
            else -> null
        }

        if (statusMap != null) {
            // Only a stored Boolean true counts as on; a missing key, null or a string "true" is
            // treated as off, so the toggle turns the channel on.
            val currentState = statusMap[channelKey] == true
            val newState = !currentState
            return mapOf(
                channelKey to newState,
                "controlMode" to "manual"
            )
        }

        // An empty map means no command can be built because neither status copy is available.
        return emptyMap()
    }

    private fun getSwitchValueFromCardStatus(status: Map<String, Any?>): Boolean {
        // The device counts as on if either channel is on. The toggle below turns on only
        // switch_00 and turns off both channels.
        return status[switch_00] == true || status[switch_01] == true
    }

    /**
     * Mode is combined only so it appears in the log; a mode change still makes the flow emit
     * again, with the same boolean.
     */
    override fun getSwitchFlow(onlineStatus: OnlineStatus, thingID: String): Flow<Any?>? {
        return combine(
            getPropertyOrDefaultFlow(onlineStatus, thingID, switch_00, false),
            getPropertyOrDefaultFlow(onlineStatus, thingID, switch_01, false),
            getModeFlow(onlineStatus, thingID)
        ) { switch00Value, switch01Value, mode ->
            Logger.d(TAG, "getSwitchFlow:$thingID switch_00=$switch00Value switch_01=$switch01Value mode=$mode")
            // True while either channel is on, for example switch_00=false and switch_01=true
            // gives true.
            switch00Value || switch01Value
        }
    }

    /**
     * Mode is included only for logging, so the flow also re-emits on mode changes without
     * changing its value.
     */
    fun getSwitchChannelFlow(onlineStatus: OnlineStatus, thingID: String, channel: Int): Flow<Any?> {
        val channelKey = if (channel == 0) switch_00 else switch_01

        return combine(
            getPropertyOrDefaultFlow(onlineStatus, thingID, channelKey, false),
            getModeFlow(onlineStatus, thingID)
        ) { switchValue, mode ->
            Logger.d(TAG, "getSwitchChannelFlow:$thingID switch=$switchValue mode=$mode")
            switchValue
        }
    }


    /**
     * Uses the same LAN-first status choice as getToggleParamsForChannel and returns an empty map
     * when the device is offline on both.
     */
    override fun getToggleParams(thingID: String): Map<String, Any> {
        val deviceStatus = DeviceStatusManager.getDeviceStatus(thingID)
        val statusMap = when {
            deviceStatus?.lanOnline == true -> deviceStatus.lanStatus
            deviceStatus?.isOnline == true -> deviceStatus.status
            else -> null
        }

        if (statusMap != null) {
            val currentState = getSwitchValueFromCardStatus(statusMap)
            val newState = !currentState
            // When the current state is on (either channel), the toggle returns the all-off map so
            // both channels stop.
            if (!newState) return getTurnAllOffParams(thingID)
            return mapOf(
                switch_00 to newState,
                "controlMode" to "manual"
            )
        }
        return emptyMap()
    }

    override fun getTurnAllOffParams(thingID: String): Map<String, Any> {
        return mapOf(
            switch_00 to false,
            switch_01 to false,
            "controlMode" to "manual"
        )
    }
    //endregion

    // region - 模式管理
    override fun getModeFlow(onlineStatus: OnlineStatus, thingID: String): Flow<Any?> {
        // An absent controlMode property yields a single "" emission instead of a missing flow.
        return getPropertyOrDefaultFlow(onlineStatus, thingID, "controlMode", "")
    }

    /**
     * Returns no parameters for any mode, so callers receive an empty map.
     */
    override fun getChangeModeParams(thingID: String, mode: String): Map<String, Any> {
        return mapOf()
    }

    // 属性不存在时返回默认值
    @Suppress("UNCHECKED_CAST")
    fun <T> getPropertyOrDefaultFlow(
        onlineStatus: OnlineStatus,
        thingID: String,
        property: String,
        defaultValue: T
    ): Flow<T> {
        // A property whose flow exists but emits null is replaced by defaultValue on each
        // emission, and a property with no flow at all becomes a one-shot flowOf(defaultValue).
        return getPropertyFlow(onlineStatus, thingID, property)?.map { value -> (value as? T) ?: defaultValue }
            ?: flowOf(defaultValue)
    }

    // region - 浇水功能
    override fun getIsRunning(onlineStatus: OnlineStatus, thingID: String, channel: Int): Flow<Boolean> {
        // Both switches are combined whatever the channel, so the flow re-emits when the other
        // channel changes too.
        val switchFlow = getPropertyOrDefaultFlow(onlineStatus, thingID, switch_00, false)
        val fillAndRunning = getPropertyOrDefaultFlow(onlineStatus, thingID, "isRunning", false)
        val switch01 = getPropertyOrDefaultFlow(onlineStatus, thingID, switch_01, false)
        return combine(switchFlow, switch01, fillAndRunning) { switch00Value, switch01Value, running ->
            val switchOn = if (channel == 0) switch00Value else switch01Value
            // Running requires both the selected channel's switch and the shared isRunning flag,
            // for example switch_01=true and isRunning=false gives false for channel 1.
            switchOn && running
        }
    }




    /**
     * Builds ten separate flows covering both channels' current and last records plus device-wide
     * fault, battery, delay, weather and unit data, hands them to UIID7048FaultStateCombineFlow
     * together with this protocol, and turns a null result into an empty list.
     */
    override fun getFaultStateFlow(onlineStatus: OnlineStatus,thingId: String): Flow<List<SmartWaterFaultFunction.FaultState>> {
        // 第一组：故障详情
        val errorDetailFlow = getPropertyFlow(onlineStatus, thingId, errorDetail) ?: flowOf(null)

        // 第二组：电池电量
        val batteryFlow = getBatteryFlow(onlineStatus, thingId)

        // 第三组：当前浇水
        val currentFlowFlow = getCurrentRecordFlow(onlineStatus, thingId, 0)

        // 第四组：上次浇水
        val lastFlowFlow = getLastRecordFlow(onlineStatus, thingId, 0)

        // 第五组：当前浇水
        val currentFlowFlow2 = getCurrentRecordFlow(onlineStatus, thingId, 1)

        // 第六组：上次浇水
        val lastFlowFlow2 = getLastRecordFlow(onlineStatus, thingId, 1)

        // 第七组：手动延迟
        val manualRainDelayFlow = getManualRainDelayFlow(onlineStatus, thingId)

        // 第八组：自动延迟
        val autoDelayFlow = getAutoDelayFlow(onlineStatus, thingId)

        // 第九组：天气调整
        val weatherAdjustFlow = getAdjustFlow(onlineStatus, thingId)

        // 第十组：水量单位
        val volumeUnitFlow = getVolumeUnitFlow(onlineStatus, thingId)

        // 合并所有故障相关的 Flow
        return UIID7048FaultStateCombineFlow(
            arrayOf(
                errorDetailFlow,      // 0
                batteryFlow,          // 1
                manualRainDelayFlow,  // 2
                autoDelayFlow,        // 3
                currentFlowFlow,      // 4
                lastFlowFlow,         // 5
                weatherAdjustFlow,    // 6
                volumeUnitFlow,       // 7
                currentFlowFlow2,     // 8
                lastFlowFlow2         // 9
            ),
            this
        ).map { it ?: emptyList() }
    }


    /**
     * Any channel other than 0 reads currentRecord_1. A value that is not a map becomes null, and
     * a missing property gives a single null.
     */
    private fun getCurrentRecordFlow(
        onlineStatus: OnlineStatus,
        thingID: String,
        channel: Int
    ): Flow<CurrentRecord?> {
        var key = currentRecord_0
        if (channel != 0){
            key = currentRecord_1
        }
        return getPropertyFlow(onlineStatus, thingID, key)?.map { value ->
            (value as? Map<*, *>)?.let { mapToDataClass<CurrentRecord>(it) }
        } ?: flowOf(null)
    }


    /**
     * Mirrors getCurrentRecordFlow for lastRecord_0 or lastRecord_1, with the same null handling.
     */
    private fun getLastRecordFlow(
        onlineStatus: OnlineStatus,
        thingID: String,
        channel: Int
    ): Flow<LastRecord?> {
        var cKey = lastRecord_0;
        if (channel != 0){
            cKey = lastRecord_1
        }
        return getPropertyFlow(onlineStatus, thingID, cKey)?.map { value ->
            (value as? Map<*, *>)?.let { mapToDataClass<LastRecord>(it) }
        } ?: flowOf(null)
    }

    /**
     *
     * 每个通道 6 个定时任务："schedule_{channelIndex}0" … "schedule_{channelIndex}5"
     *
     *  字段含义：
     *
     * - 名称（任务名称）
     *   - 类型 string
     *
     * - 启用状态（是否启用此任务）
     *   - 类型 string
     *   - 取值 true → 启用、false → 禁用
     *
     * - 浇水类型（按时间或按量）
     * * - 类型 string
     * * - 默认 time → 按时间浇水
     *
     * - 浇水水量信息（可选）
     * * - 类型 object（字典）
     * * - 包含升数、加仑、英制加仑及 failsafe（故障安全）
     */
    private fun getScheduleFlow(onlineStatus: OnlineStatus, thingID: String, channelIndex: Int): Flow<List<Any?>> {
        // The key is string concatenation of the channel and the slot, so channel 0 reads
        // schedule_00 to schedule_05 and channel 1 reads schedule_10 to schedule_15.
        val scheduleCount = 6
        val scheduleFlows = mutableListOf<Flow<Any?>>()
        for (i in 0 until scheduleCount) {
            // 从设备属性流创建每个调度任务的 Flow
            var keyString = "schedule_" + channelIndex + i
            // A missing property becomes a single null emission, so the combine below does not
            // wait forever for that slot.
            val scheduleFlow = getPropertyFlow(onlineStatus, thingID, keyString) ?: flowOf<Map<*,*>?>(null)
            scheduleFlows.add(scheduleFlow)
        }
        // 使用 combine 操作符将所有独立的调度流合并
        return combine(scheduleFlows) { schedules -> schedules.toList() }
    }
    /**
     * True when every slot is null or the literal "$UNSET" marker; an empty list also gives true.
     */
    internal fun isAllScheduleDeleted(scheduleList: List<Any?>): Boolean {
        return scheduleList.all { it == "\$UNSET" || it == null }
    }

    // 浇水信息，默认通道 0
    override fun getIrrigationInfoFlow(onlineStatus: OnlineStatus, thingID: String): Flow<IrrigationWithChannelInfo> {
        return getIrrigationInfoFlowForChannel(onlineStatus, thingID, channel = 0)
    }

    /**
     * The combined flow emits only after all five inputs have emitted at least once, then again
     * whenever any of them changes.
     */
    fun getIrrigationInfoFlowForChannel(onlineStatus: OnlineStatus, thingID: String, channel: Int): Flow<IrrigationWithChannelInfo> {
        return combine(
            getLastRecordFlow(onlineStatus, thingID, channel),
            getCurrentRecordFlow(onlineStatus, thingID, channel),
            getPropertyFlow(onlineStatus, thingID, if (channel == 0) nextRecord_0 else nextRecord_1)?.map { value ->
                (value as? Number)?.toLong() ?: 0L
            } ?: flowOf(0L),
            getVolumeUnitFlow(onlineStatus, thingID),
            getScheduleFlow(onlineStatus, thingID, channel)
        ) { lastRecord, currentRecord, nextRecordTime, unit, schedules ->
            val scheduleList = if (isAllScheduleDeleted(schedules)) {
                // When all six slots are unset or null, the schedule list is empty even if other
                // slots hold non-map values.
                emptyList<Schedule>()
            } else {
                // Otherwise entries that are not maps, including "$UNSET" markers mixed with real
                // schedules, are dropped and the rest are parsed with toSchedule.
                schedules.mapNotNull { (it as? Map<*, *>)?.toSchedule() }
            }
            buildIrrigationInfoForChannel(
                channel = channel,
                lastRecord = lastRecord,
                currentRecord = currentRecord,
                nextRecord = nextRecordTime,
                effectiveUnit = unit,
                scheduleList = scheduleList
            )
        }
    }

    /**
     * The channel 0 record is returned while either channel's switch is on, and null otherwise;
     * the "" fallback compares unequal to true and so yields null.
     */
    override fun getIrrigationTimeFlow(onlineStatus: OnlineStatus, thingID: String): Flow<Any?> {
        return combine(
            getCurrentRecordFlow(onlineStatus, thingID, 0),
            getSwitchFlow(onlineStatus, thingID) ?: flowOf("")
        ) { currentRecord, switchValue ->
            if (switchValue == true) currentRecord else null
        }
    }

    /**
     * Unlike getIrrigationTimeFlow, this also requires isRunning, so a switched-on channel that is
     * not running reports no record.
     */
    fun getIrrigationTimeFlowForChannel(onlineStatus: OnlineStatus, thingID: String, channel: Int): Flow<Any?> {
        return combine(
            getCurrentRecordFlow(onlineStatus, thingID, channel),
            getPropertyOrDefaultFlow(onlineStatus, thingID, if (channel == 0) switch_00 else switch_01, false),
            getModeFlow(onlineStatus, thingID),
            getIsRunning(onlineStatus, thingID, channel)
        ) { currentRecord, switchValue, mode, isRunning ->
            Logger.d(TAG, "getIrrigationTimeFlowForChannel:$channel switch=$switchValue mode=$mode running=$isRunning")
            if (switchValue && isRunning) currentRecord else null
        }
    }
    /**
     * This protocol provides no auto irrigation action flow.
     */
    override fun getAutoIrrigationActionFlow(onlineStatus: OnlineStatus, thingID: String): Flow<Any?>? = null

    /**
     * No parameters are produced for a one-off volume.
     */
    override fun getControllerVolumeOnceParams(thingID: String, volume: Number): Map<String, Any> {
        return mapOf()
    }

    /**
     *
     * 读取近 30 天的历史数据，按 dayCount 截取最近的天数
     *
     */
    override suspend fun readRecentHistory(

        context: Context,
        thingID: String,
        dayCount: Int
    ): Map<String, Any> {
        // 1. 构建日期区间，固定近 30 天
        val calendar = Calendar.getInstance()
        // Calendar.MONTH is zero-based, so 1 is added to format the month as 01 to 12.
        val end = String.format(
            Locale.ROOT,
            "%04d-%02d-%02d",
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.DAY_OF_MONTH)
        )

        // Moving back 29 days makes the start and end dates span 30 calendar days counting both
        // ends, whatever dayCount is.
        calendar.add(Calendar.DAY_OF_MONTH, -(30 - 1)) // 回推 29 天
        val start = String.format(
            Locale.ROOT,
            "%04d-%02d-%02d",
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        val range = mapOf(
            "start" to start,
            "end" to end
        )

        val payload = mapOf(
            "history" to mapOf(
                "type" to "month",
                "range" to range
            )
        )

        // The range sent is always the fixed 30 days; dayCount only trims the decoded lists
        // afterwards.
        val response = OperatorUtil.sendRequestToDevice(context, thingID, payload)

        // A missing error entry is null, which also differs from 0, so any response without error
        // 0 yields an empty map.
        if (response["error"] != 0) {
            return emptyMap()
        }

        val config = response["config"] as? Map<*, *> ?: return emptyMap()
        val history = config["history"] as? Map<*, *> ?: return emptyMap()

        // A missing or non-string history field becomes "", which decodes to an empty list.
        val volHex = history["volume"] as? String ?: ""
        val dur00Hex = history["duration_00"] as? String ?: ""
        val dur01Hex = history["duration_01"] as? String ?: ""

        // 水量按 dayCount 天数截取
        val volumeList = volHex.hexToFloatListByDay(
            sliceSize = UIID7048Protocol.VOLUME_SLICE_SIZE,
            dayCount = dayCount
        )

        // 时长同样按 dayCount 天数截取
        val dur00List = dur00Hex.hexToFloatListByDay(
            sliceSize = UIID7048Protocol.DURATION_SLICE_SIZE,
            dayCount = dayCount)

        // duration_00 and duration_01 hold the two channels' daily durations and are decoded
        // separately with the 4-digit slice size.
        val dur01List = dur01Hex.hexToFloatListByDay(
            sliceSize = UIID7048Protocol.DURATION_SLICE_SIZE,
            dayCount = dayCount)

        return mapOf(
            "volume" to volumeList,
            "duration_00" to dur00List,
            "duration_01" to dur01List
        )
    }

    /**
     * Splits the hex string into slices of sliceSize digits and decodes only the last dayCount
     * whole slices. For example, "000010000020" with size 6 and dayCount 7 gives totalSlices 2,
     * startIdx 0 and [16.0, 32.0].
     */
    private fun String.hexToFloatListByDay(
        sliceSize: Int,
        dayCount: Int = 7
    ): List<Float> {
        // Integer division drops a trailing partial slice, so "0000100" with size 6 gives one
        // slice.
        val totalSlices = this.length / sliceSize
        // If there are fewer slices than dayCount, decoding starts at 0 and the list is shorter
        // than dayCount.
        val startIdx = (totalSlices - dayCount).coerceAtLeast(0)
        return (startIdx until totalSlices).mapNotNull { i ->
            val start = i * sliceSize
            if (start < this.length) {
                // A slice that is not valid hex is skipped by mapNotNull instead of becoming 0,
                // which also shortens the list.
                this.substring(start, (start + sliceSize).coerceAtMost(this.length)).toIntOrNull(16)?.toFloat()
            } else null
        }
    }


    // region - IsSupportVolume & IsImperialGal
     override fun isSupportVolume(thingID: String): Boolean {
        // Only a stored Boolean true enables volume support; missing status or any other value
        // gives false.
        val map = getDeviceStatus(thingID)

        val isSupportVolume = map?.get("isSupportVolume") as? Boolean
        return isSupportVolume ?: false
    }

    override fun isImperialGal(thingID: String): Boolean {
        val map = getDeviceStatus(thingID)

        val isImperialGal = map?.get("isImperialGal") as? Boolean
        return isImperialGal ?: false
    }
    //endregion

    override fun getVolumeUnitParams(unit: Any?): Map<String, Any>? {
        // Only an Int is accepted, so a Long or a string unit returns null and no command is sent.
        val unitValue = unit as? Int ?: return null
        // This is the inverse of getVolumeUnitFlow: 1 maps to "g", 2 to "imG", and 0 or any other
        // number to "l".
        val key = when (unitValue) {
            1 -> "g"
            2 -> "imG"
            else -> "l"
        }
        return mapOf(volumeUnit to key)
    }

    override fun getVolumeUnitFlow(onlineStatus: OnlineStatus, thingID: String): Flow<Any?> {
        // An absent or null unit defaults to "l", so the flow emits 0 until the device reports
        // another unit.
        return getPropertyOrDefaultFlow(onlineStatus, thingID, volumeUnit, "l").map { unit ->
            when (unit) {
                "g" -> 1
                "imG" -> 2
                else -> 0
            }
        }
    }

    fun getBatteryFlow(onlineStatus: OnlineStatus, thingID: String):  Flow<*> {
        // Battery is passed through untyped; a missing property gives a single null.
        return getPropertyFlow(onlineStatus, thingID, battery) ?: flowOf(null)
    }
    private fun getManualRainDelayFlow(onlineStatus: OnlineStatus, thingID: String): Flow<ManualRainDelay?> {
        return getPropertyFlow(onlineStatus, thingID, "manualRainDelayTime")?.map { value ->
            (value as? Number)?.toLong()?.let { ManualRainDelay(it) }
        } ?: flowOf(null)
    }
    private fun getAutoDelayFlow(onlineStatus: OnlineStatus, thingID: String): Flow<AutoDelay?> {
        // Both properties must be present and typed (a Number end time and a String reason) for an
        // AutoDelay to be built; otherwise the emission is null.
        return combineFlows(
            getPropertyFlow(onlineStatus, thingID, "delayEndtime"),
            getPropertyFlow(onlineStatus, thingID, "delayReason")
        ).map { (endTime, reason) ->
            val delayEndtime = (endTime as? Number)?.toLong()
            val delayReason = reason as? String
            if (delayEndtime != null && delayReason != null) AutoDelay(delayEndtime, delayReason) else null
        }
    }
    private fun getAdjustFlow(
        onlineStatus: OnlineStatus,
        thingID: String
    ): Flow<WeatherAdjust?> {
        val rainFlow =
            getPropertyFlow(onlineStatus, thingID, "adjustByRain") ?: flowOf(null)
        val humidityFlow =
            getPropertyFlow(onlineStatus, thingID, "adjustByHumidity") ?: flowOf(null)
        val tempFlow =
            getPropertyFlow(onlineStatus, thingID, "adjustByTemp") ?: flowOf(null)

        // The result is null only when none of the three adjustments is a map. Otherwise any
        // missing part reads as disabled with threshold 0, and enable counts only when it is
        // Boolean true.
        return combine(rainFlow, humidityFlow, tempFlow) { rain, humidity, temp ->
            val rainMap = rain as? Map<*, *>
            val humidityMap = humidity as? Map<*, *>
            val tempMap = temp as? Map<*, *>
            if (rainMap == null && humidityMap == null && tempMap == null) {
                null
            } else {
                WeatherAdjust(
                    rainEnable = rainMap?.get("enable") == true,
                    rainThreshold = (rainMap?.get("threshold") as? Number)?.toInt() ?: 0,
                    humidityEnable = humidityMap?.get("enable") == true,
                    humidityThreshold = (humidityMap?.get("threshold") as? Number)?.toInt() ?: 0,
                    tempEnable = tempMap?.get("enable") == true,
                    tempThreshold = (tempMap?.get("threshold") as? Number)?.toInt() ?: 0
                )
            }
        }
    }

    // - 辅助函数 getFaultState
    override fun getFaultState(thingId: String): Any? {
        // Always returns null here; fault information is delivered through getFaultStateFlow
        // instead.
        return null
    }

    /**
     * Every flag that is missing or not a Boolean reads as false. failsafeInfo is null unless a
     * failsafeInfo map is present, and its missing volumes become 0.
     */
    override fun Map<*, *>.toErrorDetail(): SmartWaterFaultFunction.ErrorDetail {
        val failsafeInfo = (this["failsafeInfo"] as? Map<*, *>)?.let { infoMap ->
            SmartWaterFaultFunction.FailsafeInfo(
                (infoMap["volume"] as? Number)?.toFloat() ?: 0f,
                (infoMap["volumeGal"] as? Number)?.toFloat() ?: 0f,
                (infoMap["volumeImGal"] as? Number)?.toFloat() ?: 0f
            )
        }
        return SmartWaterFaultFunction.ErrorDetail(
            (this["waterShortage"] as? Boolean) ?: false,
            (this["waterLeakage"] as? Boolean) ?: false,
            (this["frostProtection"] as? Boolean) ?: false,
            (this["failsafe"] as? Boolean) ?: false,
            failsafeInfo,
            waterShortage_1 = (this["waterShortage_1"] as? Boolean) ?: false,
            failsafe_1 = (this["failsafe_1"] as? Boolean) ?: false
        )
    }

    /**
     * enable is read only when it is a String, and toBoolean gives true only for "true", ignoring
     * case. A Boolean true stored here reads as false. waterType defaults to "time", and
     * volumeInfo stays null without a map.
     */
    private fun Map<*, *>.toSchedule(): Schedule {
        return Schedule(
            name = this["name"] as? String ?: "",
            enable = (this["enable"] as? String)?.toBoolean() ?: false,
            waterType = this["waterType"] as? String ?: "time",
            volumeInfo = (this["volumeInfo"] as? Map<*, *>)?.let { volumeMap ->
                VolumeInfo(
                    waterAmount = (volumeMap["waterAmount"] as? Number)?.toFloat() ?: 0f,
                    waterAmountGal = (volumeMap["waterAmountGal"] as? Number)?.toFloat() ?: 0f,
                    waterAmountImGal = (volumeMap["waterAmountImGal"] as? Number)?.toFloat()
                        ?: 0f,
                    failsafe = (volumeMap["failsafe"] as? Number)?.toFloat() ?: 0f
                )
            }
        )
    }
    // endregion

    //region - Status Throttler
    override fun getDelayReportGroups(): List<Pair<Set<String>, Long>> {
        // New random delays between 0 and just under 5 minutes are drawn on each call, one for
        // each group.
        return listOf(
            setOf("volumeUsageHour", "ASYNC") to Random.nextLong(0L, 300_000L), // 0~5分钟
            setOf("durationUsage_0", "durationUsage_1", "ASYNC") to Random.nextLong(0L, 300_000L)
        )
    }
    /**
     *  如果不符合规则则直接上报
     */
    override fun shouldReport(
        deviceId: String,
        websocketParams: Map<String, Any?>,
        stateMap: ConcurrentHashMap<String, Any>
    ): Boolean {
        // A rule applies when any pushed key appears in either its keys or its changeDetectKeys;
        // for example a push containing only todayWaterUsageGal selects rule 2.
        val matchedRules = throttleRules.filter { rule ->
            websocketParams.keys.any { it in rule.keys || it in rule.changeDetectKeys }
        }

        // 如果没有匹配任何规则 → 不拦截 → 可以上报
        if (matchedRules.isEmpty()) {
            // Params touching no rule are forwarded unthrottled.
            Log.d(TAG, "shouldReport:$deviceId 没有命中任何规则，直接上报 $websocketParams")
            return true
        }

        // 否则走规则判断
        return matchedRules.any { rule ->
            shouldReportByRule(deviceId, rule, websocketParams, stateMap)
        }
    }

    // 按值变化检测或按水量/时间阈值判断是否上报，并更新节流状态
    private fun shouldReportByRule(
        deviceId: String,
        rule: ThrottleRule,
        websocketParams: Map<String, Any?>,
        stateMap: ConcurrentHashMap<String, Any>
    ): Boolean {
        val now = System.currentTimeMillis()
        // Sorting the keys makes the state key independent of set order, for example
        // "d1:currentRecord_0,currentRecord_1" for rule 1.
        val stateKey = deviceId + ":" + rule.keys.sorted().joinToString(",")
        // A device seen for the first time starts at lastReportTime 0, so its first time check
        // passes.
        val state = stateMap.getOrDefault(stateKey, ThrottleState()) as ThrottleState
        Logger.d(TAG, "shouldReportByRule:$deviceId 开始检测的 keys ${rule.keys}， 更新的长连接状态：$websocketParams")

        // Rules with changeDetectKeys skip the volume logic completely and decide only by value
        // equality and elapsed time.
        if (rule.changeDetectKeys.isNotEmpty()) {
            // Only the change-detect keys present in this push are compared, so a push with a
            // subset of keys differs from a stored full set.
            val currentValues = websocketParams.filter { (key, _) -> key in rule.changeDetectKeys }
            if (currentValues == state.lastValues) {
                Logger.d(TAG, "$deviceId shouldReportByRule: 无变化，检查1小时兜底 ${rule.changeDetectKeys}")
                // Even unchanged values are reported once intervalMs plus timeOffsetMs has
                // elapsed. For rule 2 that is one hour plus 3 to 9 seconds.
                if (now - state.lastReportTime >= rule.intervalMs + rule.timeOffsetMs) {
                    stateMap[stateKey] = state.copy(lastReportTime = now, lastValues = currentValues)
                    Logger.d(TAG, "$deviceId shouldReportByRule: 超过一小时了，上报$websocketParams")
                    return true
                }
                return when (rule.noChangePolicy) {
                    NoChangePolicy.Report -> true
                    NoChangePolicy.LocalOnly -> false
                    NoChangePolicy.Skip -> false
                }
            }
            // Changed values are forwarded only if changeInterval has passed since the last
            // report, which is 5 seconds for rule 2. Otherwise the new values are remembered
            // without reporting, so an identical repeat later counts as unchanged.
            val changeInterval = rule.changeIntervalMs ?: rule.intervalMs
            if (now - state.lastReportTime >= changeInterval) {
                stateMap[stateKey] = state.copy(lastReportTime = now, lastValues = currentValues)
                return true
            }
            stateMap[stateKey] = state.copy(lastValues = currentValues)
            return false
        }

        // currentRecord_0 is checked first; currentRecord_1 is used only when channel 0's record
        // is absent from this push.
        val record = websocketParams[currentRecord_0] as? Map<*, *>
            ?: websocketParams[currentRecord_1] as? Map<*, *>
        // A missing record, a null volumeKey or a non-number value all give a volume of 0.
        val volume = (record?.get(rule.volumeKey) as? Number)?.toFloat() ?: 0f
        // For example, accumulatedVolume 100 and volume 80 gives a delta of 20. When the two are
        // equal, the delta is set to the volume itself.
        val volumeDelta = if (volume != state.accumulatedVolume) abs(state.accumulatedVolume - volume) else volume
        val shouldReportByTime = now - state.lastReportTime >= rule.intervalMs + rule.timeOffsetMs
        // With threshold 15, a delta of 20 against a stored 100 reports. An equal reading of 100
        // makes the delta 100, which equals the stored value, so the volume check does not fire.
        val shouldReportByVolume = rule.volumeKey != null &&
            volumeDelta > rule.volumeThreshold &&
            volumeDelta != state.accumulatedVolume
        Logger.d(TAG, "$deviceId -- shouldReportByVolume： $shouldReportByVolume | shouldReportByTime：$shouldReportByTime ")

        // 浇水结束时立即上报
        if (record != null && websocketParams["isRunning"] == false) {
            ThrottleReporter.remove(deviceId)
            return true
        }
        if (!shouldReportByTime && !shouldReportByVolume) {
            // The raw volume, not the delta, is stored as accumulatedVolume. The next comparison
            // is against that value.
            stateMap[stateKey] = state.copy(accumulatedVolume = volume)
            return false
        }
        // A report replaces the whole state. This resets the time and stores the volume, and
        // lastValues returns to empty.
        stateMap[stateKey] = ThrottleState(lastReportTime = now, accumulatedVolume = volume)
        return true
    }

    /**
     * Rule 1 throttles current-record pushes to one every 3 minutes plus 10 to 39 seconds, unless
     * remainVolume moves by more than 15. Rule 2 is the change-detect rule for today's usage.
     */
    private val throttleRules = listOf(
        // 规则 1：currentRecord 的水量监听
        ThrottleRule(
            keys = setOf(currentRecord_0, currentRecord_1),
            intervalMs = 3 * 60 * 1000L,
            timeOffsetMs = (Random.nextInt(30) + 10) * 1000L,
            volumeKey = "remainVolume",
            volumeThreshold = 15f
        ),

        // 规则 2：todayWaterUsage(升/加仑/英制加仑) 的1小时 + 变化过滤
        ThrottleRule(
            keys               = setOf("todayWaterUsage","todayWaterUsageGal", "todayWaterUsageImGal"),
            intervalMs         = 60 * 60 * 1000L,              // 1 小时
            timeOffsetMs       = (Random.nextInt(7) + 3) * 1000L,          // 随机偏移 3–9 秒
            changeDetectKeys   = setOf("todayWaterUsage","todayWaterUsageGal", "todayWaterUsageImGal"),    // 检测值变化
            changeIntervalMs   = 5 * 1000L,             // 值变化后最少 5 秒才推送
            noChangePolicy     = NoChangePolicy.Skip    // 值没变 → 不推送
        )
    )

    /**
     * With no old status, any key present in the new status that is also a trigger key counts as a
     * change. Otherwise keys whose values differ, as well as keys added or removed, are collected.
     */
    override fun isTriggerParamsStatusChanged(triggerParams: Map<String, Any?>, oldStatus: Map<String, Any?>?, newStatus: Map<String, Any?>): Boolean {
        if (oldStatus == null) return newStatus.keys.any { triggerParams.containsKey(it) }
        val changedKeys = mutableSetOf<String>()
        changedKeys.addAll(newStatus.filter { (key, newVal) -> oldStatus[key] != newVal }.keys)
        changedKeys.addAll(newStatus.keys - oldStatus.keys)
        changedKeys.addAll(oldStatus.keys - newStatus.keys)
        // A battery change is expanded to batteryMin and batteryMax because triggers are stored
        // under those names. For example, battery going from 50 to 40 matches a trigger keyed
        // batteryMax.
        val expandedChangedKeys = changedKeys.flatMap { key ->
            if (key == battery) listOf(key + "Min", key + "Max") else listOf(key)
        }.toSet()
        Log.d(TAG, "LocalSceneExecutor isTriggerParamsStatusChanged changedKeys: $expandedChangedKeys")
        return expandedChangedKeys.any { key -> triggerParams.containsKey(key) }
    }

    override fun customCheckDeviceTriggerConditions(
        triggerParams: Map<String, Any?>,
        oldStatus: Map<String, Any?>?,
        newStatus: Map<String, Any?>
    ): Boolean? {
        Log.d(TAG, "isTriggerParamsStatusChanged: $triggerParams $newStatus")

        // A batteryMax trigger overrides all other checks. Threshold "20" and battery 15 gives
        // true, and an unparseable threshold or battery gives false.
        if (triggerParams.containsKey("batteryMax")) {
            val threshold = triggerParams["batteryMax"]?.toString()?.toFloatOrNull() ?: return false
            val currentBattery = newStatus[battery]?.toString()?.toFloatOrNull() ?: return false
            return currentBattery <= threshold
        }

        // Only the first trigger value is inspected, so a map there makes the whole trigger use
        // nested matching; otherwise every key must equal its status value exactly.
        val isGroupedTrigger = triggerParams.values.firstOrNull() is Map<*, *>

        return if (isGroupedTrigger) {
            matches(triggerParams, newStatus)
        } else {
            triggerParams.all { (key, value) -> newStatus[key] == value }
        }
    }

    /**
     * batteryMax triggers are compared against the battery status key, because the status never
     * contains batteryMax itself.
     */
    override fun hasStatusChanged(key: String, oldStatus: Map<String, Any?>?, newStatus: Map<String, Any?>): Boolean {
        val actualKey = when (key) {
            "batteryMax" -> battery
            else -> key
        }

        return super.hasStatusChanged(actualKey, oldStatus, newStatus)
    }

    /**
     * Nested maps are matched recursively, and the target may hold extra keys. A missing or null
     * target value makes the whole match false, because the return inside the inline all lambda
     * exits matches directly.
     */
    private fun matches(trigger: Map<String, Any?>, target: Map<String, Any?>): Boolean {
        if (trigger.isEmpty()) return true
        return trigger.all { (key, triggerVal) ->
            val targetVal = target[key] ?: return false
            when {
                triggerVal is Map<*, *> && targetVal is Map<*, *> -> {
                    @Suppress("UNCHECKED_CAST")
                    matches(triggerVal as Map<String, Any?>, targetVal as Map<String, Any?>)
                }

                else -> triggerVal == targetVal
            }
        }
    }
    //endregion

}
