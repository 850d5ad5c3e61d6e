/*
 * Implements the protocol for one irrigation controller type. It turns device properties from
 * getPropertyFlow into UI flows (switch, running state, irrigation info, faults, units), builds
 * command maps for switching and units, fetches and slices 30-day history, and answers local scene
 * trigger checks. Most flows fall back to a default or to flowOf(null) when a property flow is
 * absent, so combine still emits. Websocket updates pass through shouldReport, which picks the
 * throttle rules whose keys appear in the update. It keeps per-rule ThrottleState in the caller's
 * map under deviceId plus the sorted rule keys. The rule list and its random offsets are built
 * once per protocol instance.
 */
package com.galrenex.common.protocol.uiids

import kotlin.math.roundToInt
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
import com.galrenex.common.protocol.functions.SmartWaterFaultFunction
import com.galrenex.common.protocol.functions.SmartWaterFaultFunction.FaultState
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.protocol.functions.ThrottleReporter
import com.galrenex.common.protocol.functions.ThrottleRulesFunction
import com.galrenex.common.protocol.uiids.UIID7047Protocol.Companion.NoChangePolicy
import com.galrenex.common.protocol.uiids.UIID7047Protocol.Companion.ThrottleRule
import com.galrenex.common.protocol.uiids.UIID7047Protocol.Companion.ThrottleState
import com.galrenex.common.utils.OperatorUtil
import com.galrenex.common.utils.getDateTimeFormatString
import com.galrenex.common.utils.toStandardTimestamp
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/** 升与英制加仑之间的换算，结果保留两位小数后取整 */
const val L_TO_IMPERIAL_GAL_RATE = 0.21996924f
/**
 * Converts litres to imperial gallons: the product goes through roundTo(2) and is then rounded to
 * the nearest Int, so 10 L (2.1996924 before rounding) gives 2.
 */
fun convertLToImperialGallons(l: Number) = (l.toFloat() * L_TO_IMPERIAL_GAL_RATE).roundTo(2).roundToInt()
/**
 * Inverse of the above: 5 imperial gallons is about 22.73 L and returns 23. The two are not exact
 * inverses because each rounds to a whole number, so 10 L becomes 2 gal, which becomes 9 L.
 */
fun convertImperialGallonsToL(imGallons: Number) = (imGallons.toFloat() / L_TO_IMPERIAL_GAL_RATE).roundTo(2).roundToInt()

/**
 * 7047 灌溉设备协议：开关、灌溉信息、历史记录、故障状态、本地场景以及长连接上报节流逻辑
 */
class UIID7047Protocol : BaseProtocol(),
    SwitchFunction, ModeFunction, IrrigationFunction,
    HistoryFunction, SmartWaterFaultFunction, ThrottleRulesFunction, LocalSceneFunction {

    /**
     * 通过 Gson 将 Map 转换为数据类
     */
    inline fun <reified T> mapToDataClass(map: Map<*, *>): T {
        // Round-trips the map through JSON so Gson fills T's fields by name. Reified T lets
        // T::class.java be read at runtime; callers pass property maps such as currentRecord_0 and
        // lastRecord_0.
        return BaseProtocol.gson.fromJson(BaseProtocol.gson.toJson(map), T::class.java)
    }

    // ==================== 节流逻辑 ====================

    /**
     * 获取当前设备的延迟上报分组
     */
    override fun getDelayReportGroups(): List<Pair<Set<String>, Long>> {
        // Both groups draw a fresh delay in [0, 300000) ms on every call, so two calls can give
        // different delays for the same group. Both sets contain "ASYNC".
        return listOf(
            // 生成 0-300秒(5分钟)内的随机延迟，单位毫秒
            setOf("volumeUsageHour", "ASYNC") to Random.nextLong(0, 300_000L),
            setOf("durationUsage_0", "ASYNC") to Random.nextLong(0, 300_000L)
        )
    }

    /**
     * 节流规则列表
     */
    private val throttleRules = listOf(
        // 规则一：剩余容量节流上报
        ThrottleRule(
            keys = setOf(currentRecord_0),
            intervalMs = 3 * 60 * 1000L,
            // 随机延迟：10 ~ 39 秒
            timeOffsetMs = (Random.nextInt(30) + 10) * 1000L,
            volumeKey = "remainVolume",
            volumeThreshold = 15f
        ),
        // 规则二：今日用水量变化检测节流上报
        ThrottleRule(
            keys = setOf(
                "todayWaterUsage",
                "todayWaterUsageGal",
                "todayWaterUsageImGal"
            ),
            intervalMs = 1 * 60 * 60 * 1000L, // 1小时
            timeOffsetMs = (Random.nextInt(7) + 3) * 1000L, // 3 到 9 秒的随机延迟
            // key变化检测配置
            changeDetectKeys = setOf(
                "todayWaterUsage",
                "todayWaterUsageGal",
                "todayWaterUsageImGal"
            ),
            changeIntervalMs = 5 * 1000L,
            noChangePolicy = NoChangePolicy.Skip,
            hourlyWindowMode = false,
        ),
    )

    /**
     * 判断是否应该上报
     *
     * @param deviceId 设备id
     * @param websocketParams 长连接更新的参数
     * @param stateMap 节流状态
     * @return true 为立即上报，false为不上报
     */
    override fun shouldReport(
        deviceId: String,
        websocketParams: Map<String, Any?>,
        stateMap: ConcurrentHashMap<String, Any>
    ): Boolean {
        // 匹配生效的节流规则
        val activeRules = throttleRules.filter { rule ->
            websocketParams.keys.any { it in rule.keys || it in rule.changeDetectKeys }
        }

        // An update touching no rule key is reported at once. Otherwise matching rules are tried
        // in list order, and any stops at the first rule that allows a report. Later matching
        // rules are then neither checked nor updated on that call.
        if (activeRules.isEmpty()) {
            Log.d(TAG, "shouldReport:$deviceId 没有命中任何规则，直接上报 $websocketParams")
            return true
        }

        // 任一规则允许上报即上报
        return activeRules.any { rule ->
            shouldReportByRule(deviceId, rule, websocketParams, stateMap)
        }
    }

    /**
     * shouldReport 的规则 部分
     */
    private fun shouldReportByRule(
        deviceId: String,
        rule: ThrottleRule,
        websocketParams: Map<String, Any?>,
        stateMap: ConcurrentHashMap<String, Any>,
    ): Boolean{
        val now = System.currentTimeMillis()
        // The state key is per device and per rule and does not depend on key order, e.g.
        // "dev1:currentRecord_0" for rule one or
        // "dev1:todayWaterUsage,todayWaterUsageGal,todayWaterUsageImGal" for rule two.
        val ruleKeyStr = "$deviceId:${rule.keys.sorted().joinToString(",")}"
        // A missing entry starts from ThrottleState() with lastReportTime 0, so the first
        // time-based check sees a huge elapsed time and passes.
        val state = stateMap.getOrDefault(ruleKeyStr, ThrottleState()) as ThrottleState

        Logger.d(TAG, "shouldReportByRule:${deviceId} 开始检测的 keys ${rule.keys}， 更新的长连接状态：${websocketParams}")

        // --- 有 changeDetectKeys 的规则（key变化检测模式） ---
        if (rule.changeDetectKeys.isNotEmpty()) {
            // 提取当前变化keys的值
            val currentChangeValues = websocketParams
                .filterKeys { it in rule.changeDetectKeys }

            // 检测key是否变化
            val hasKeyChanged = currentChangeValues != state.lastValues

            // 若 value 没有变化
            if (!hasKeyChanged) {
                // Unchanged means the filtered update equals the stored lastValues map as a whole.
                // An update carrying one of the three keys after one that carried all three counts
                // as changed. The first update after a fresh state, with empty lastValues, counts
                // as changed too.
                Logger.d(TAG, "${deviceId} shouldReportByRule: 无变化，检查1小时兜底 ${rule.changeDetectKeys}")

                // 超过兜底间隔没有上报过
                if ((now - state.lastReportTime) >= rule.intervalMs + rule.timeOffsetMs) {
                    // This is the fallback report once interval plus offset has passed since the
                    // last report; for rule two that is one hour plus 3 to 9 seconds. Both the
                    // time and the values are stored.
                    stateMap[ruleKeyStr] = state.copy(lastReportTime = now, lastValues = currentChangeValues)
                    Logger.d(TAG, "${deviceId} shouldReportByRule: 超过一小时了，上报$websocketParams")
                    return true
                } else {
                    // 未到兜底间隔，按无变化策略处理
                    return when (rule.noChangePolicy) {
                        // Report, LocalOnly and Skip give true, false and false, so this method
                        // handles LocalOnly and Skip alike. Rule two uses Skip, so identical
                        // values within the hour are not reported.
                        NoChangePolicy.Report -> true
                        NoChangePolicy.LocalOnly -> false
                        NoChangePolicy.Skip -> false
                    }
                }
            }

            // 变化上报策略
            if (hasKeyChanged) {
                // A change uses changeIntervalMs when it is set, else intervalMs, and adds no
                // timeOffsetMs; rule two waits 5 s between change reports.
                val effectiveInterval = rule.changeIntervalMs ?: rule.intervalMs
                if ((now - state.lastReportTime) >= effectiveInterval) {
                    // Reporting a change stores both the time and the new values.
                    stateMap[ruleKeyStr] = state.copy(
                        lastReportTime = now,
                        lastValues = currentChangeValues
                    )
                    return true
                } else {
                    // 冷却期内也要更新缓存
                    stateMap[ruleKeyStr] = state.copy(lastValues = currentChangeValues)
                    // In the cooldown only the values are stored, so the same values arriving
                    // after the cooldown count as unchanged and wait for the hourly fallback.
                    // Example: a report at 0 s, a new value at 3 s (held), and the same value
                    // again at 8 s, which is not reported.
                    return false
                }
            }
        }

        // --- 按时间上报 + 容量变化超阈值立即上报 ---
        val currentRecord = websocketParams[currentRecord_0] as? Map<*, *>
        // Only rules without changeDetectKeys reach this part, because the change branch above
        // returns on both paths. A missing currentRecord_0, a missing volumeKey or a non-number
        // reading counts as 0f; rule one reads remainVolume.
        val currentVolume = (currentRecord?.get(rule.volumeKey) as? Number)?.toFloat() ?: 0f

        // When the volume differs from the stored value this is the absolute gap. When it is
        // equal, the raw volume is used instead. For example, stored 100 and current 80 gives 20,
        // while stored 80 and current 80 gives 80, not 0. The current reading is then stored
        // back as accumulatedVolume, so the next call compares against the last reading.
        val volumeDiff = if (currentVolume != state.accumulatedVolume) {
            kotlin.math.abs(state.accumulatedVolume - currentVolume)
        } else {
            currentVolume
        }

        // The time trigger includes the offset: with rule one's 3 min and an offset of 20 s, a
        // report last sent at t=0 allows the next one from t=200000 ms.
        val shouldReportByTime = now - state.lastReportTime >= rule.intervalMs + rule.timeOffsetMs
        // The volume trigger needs a volumeKey, a gap above the threshold, and a gap that differs
        // from the stored reading. With threshold 15: stored 100 and current 80 give gap 20 and
        // report. Stored 0 and current 40 give 40 and report. Stored 80 and current 80 give 80,
        // equal to the stored value, so no report. Stored 30 and current 60 give 30, also equal,
        // so no report.
        val shouldReportByVolume =
            rule.volumeKey != null && volumeDiff > rule.volumeThreshold && volumeDiff != state.accumulatedVolume
        Logger.d(
            TAG,
            "$deviceId -- shouldReportByVolume： $shouldReportByVolume | shouldReportByTime：$shouldReportByTime "
        )

        // A stopped run (isRunning false alongside a currentRecord_0 map) wins over both triggers.
        // The device's ThrottleReporter entry is removed and the update is reported without
        // touching the rule state.
        if (currentRecord != null && websocketParams["isRunning"] == false) {
            // 停止了 直接上报
            ThrottleReporter.remove(deviceId)
            return true
        } else if (shouldReportByTime || shouldReportByVolume) {
            // A report stores a fresh state. This resets lastValues as well as the time, and keeps
            // the current reading as accumulatedVolume.
            stateMap[ruleKeyStr] = ThrottleState(lastReportTime = now, accumulatedVolume = currentVolume)
            return true
        } else {
            // No report: lastReportTime is kept so the time window keeps running, while the
            // current reading becomes the new comparison base.
            stateMap[ruleKeyStr] = state.copy(accumulatedVolume = currentVolume)
            return false
        }
    }

    // ==================== SwitchFunction ====================

    override fun getSwitchFlow(onlineStatus: OnlineStatus, thingID: String): Flow<Any?> {
        // The switch shows on only while controlMode is "auto" or "manual". With no controlMode
        // the mode defaults to "", so switch_00 true still yields false. Emits once both inner
        // flows have emitted.
        return combine(
            getPropertyOrDefaultFlow(onlineStatus, thingID, switch_00, false),
            getModeFlow(onlineStatus, thingID)
        ) { isOn, mode ->
            // isOn 既是用户 switch 状态，也是设备 switch 状态
            if (mode == "auto" || mode == "manual") {
                isOn
            } else {
                false
            }
        }
    }

    // Chooses the LAN status when the device is LAN-online, else the cloud status when it is
    // online. An unknown or offline device yields an empty map, so no command is built.
    override fun getToggleParams(thingID: String): Map<String, Any> {
        val cardStatus = DeviceStatusManager.getDeviceStatus(thingID)?.run {
            if (lanOnline) {
                this.lanStatus
            } else if (isOnline) {
                this.status
            } else {
                null
            }
        }

        if (cardStatus != null) {
            // The command inverts the current switch_00 and forces manual mode, so a missing or
            // non-true switch_00 sends true.
            val isOn = getSwitchValueFromCardStatus(cardStatus)
            return mapOf(
                switch_00 to !isOn,
                "controlMode" to "manual"
            )
        } else {
            return emptyMap()
        }
    }

    // Builds the same map getTurnOnOffParams builds for turnOn = false.
    override fun getTurnAllOffParams(thingID: String): Map<String, Any> {
        return mapOf(
            switch_00 to false,
            "controlMode" to "manual"
        )
    }

    override fun getTurnOnOffParams(thingID: String, turnOn: Boolean): Map<String, Any> {
        return mapOf(
            switch_00 to turnOn,
            "controlMode" to "manual"
        )
    }

    /**
     * 是否支持容量设置
     */
    override fun isSupportVolume(thingID: String): Boolean {
        // Returns false when the status is unavailable or isSupportVolume is not a Boolean.
        return (getDeviceStatus(thingID)?.get("isSupportVolume") as? Boolean)
            ?: false
    }

    /**
     * 容量单位下标到写入参数的映射
     */
    override fun getVolumeUnitParams(unit: Any?): Map<String, Any>? {
        // Index order matches getVolumeUnitFlow: 0 is "l", 1 is "g" and 2 is "imG". Any other Int
        // writes "l", and a non-Int gives null rather than a map.
        return if (unit is Int) {
            mapOf(volumeUnit to when (unit) {
                0 -> "l"
                1 -> "g"
                2 -> "imG"
                else -> "l"
            })
        } else {
            null
        }
    }

    /**
     * 是否使用英制加仑
     */
    override fun isImperialGal(thingID: String): Boolean {
        // Uses the same fallback to false as isSupportVolume.
        return (getDeviceStatus(thingID)?.get("isImperialGal") as? Boolean)
            ?: false
    }

    // Only a Boolean true counts as on; a string "true" or a number reads as off.
    private fun getSwitchValueFromCardStatus(status: Map<String, Any?>): Boolean {
        return status[switch_00] == true
    }

    override fun getAutoIrrigationActionFlow(
        onlineStatus: OnlineStatus,
        thingID: String
    ): Flow<Any?>? {
        // This device type supplies no auto irrigation action flow.
        return null
    }

    override fun getIsRunning(onlineStatus: OnlineStatus, thingID: String): Flow<Boolean> {
        return getPropertyOrDefaultFlow(onlineStatus, thingID, "isRunning", false)
    }

    // The channel argument is not read. The result is true while switch_00 or isRunning is true.
    override fun getIsRunning(
        onlineStatus: OnlineStatus,
        thingID: String,
        channel: Int
    ): Flow<Boolean> {
        return combine(
            getPropertyOrDefaultFlow(onlineStatus, thingID, switch_00, false),
            getPropertyOrDefaultFlow(onlineStatus, thingID, "isRunning", false)
        ) { switch00, isRunning ->
            switch00 || isRunning
        }
    }

    override fun getFaultState(thingId: String): Any? {
        return null
    }

    // controlMode defaults to "", which getSwitchFlow treats as neither auto nor manual.
    override fun getModeFlow(onlineStatus: OnlineStatus, thingID: String): Flow<Any?> {
        return getPropertyOrDefaultFlow(onlineStatus, thingID, "controlMode", "")
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getPropertyOrDefaultFlow(
        onlineStatus: OnlineStatus,
        thingID: String,
        property: String,
        defaultValue: T
    ): Flow<T> {
        // An absent property flow becomes a one-value flow of the default. Since T is erased, as?
        // T does not check the type at runtime: it only turns null into the default. A value of
        // another type passes through and can fail where it is used as T.
        return getPropertyFlow(onlineStatus, thingID, property)?.map { (it as? T) ?: defaultValue } ?: flowOf(defaultValue)
    }

    // ==================== IrrigationFunction ====================
    /**
     * 根据当前灌溉记录与开关状态，得到灌溉时间的 flow
     */
    override fun getIrrigationTimeFlow(
        onlineStatus: OnlineStatus,
        thingID: String
    ): Flow<Any?> {
        val currentRecord = getCurrentRecordFlow(onlineStatus, thingID)
        val swState = getSwitchFlow(onlineStatus, thingID)
        // Emits "" unless the switch flow is true; only then does irrigationTimeMap get the
        // current record. Nothing is emitted until both flows have produced a value.
        return combine(currentRecord, swState ?: flowOf("")) { it1, mode ->
            if (mode is Boolean) {
                if (mode) {
                    irrigationTimeMap(it1, mode)
                } else {
                    ""
                }
            } else {
                ""
            }
        }
    }

    // Combines the last record, the current record, the next record time (0L when absent or not a
    // number), the unit index and the six schedule slots. The first emission waits for all five
    // flows.
    override fun getIrrigationInfoFlow(
        onlineStatus: OnlineStatus,
        thingID: String
    ): Flow<IrrigationWithChannelInfo> {
        val lastRecordFlow = getLastRecordFlow(onlineStatus, thingID)
        val currentRecordFlow = getCurrentRecordFlow(onlineStatus, thingID)
        val volumeUnitFlow = getVolumeUnitFlow(onlineStatus, thingID)
        val nextRecordFlow = getPropertyFlow(onlineStatus, thingID, nextRecord_0)
        return combine(
            lastRecordFlow,
            currentRecordFlow,
            nextRecordFlow?.map { (it as? Number)?.toLong() ?: 0L } ?: flowOf(0L),
            volumeUnitFlow,
            getScheduleFlow(onlineStatus, thingID)
        ) { lastRecord, currentRecord, nextRecord, unit, scheduleList ->
            // 上次灌溉信息
            Log.d(TAG, "getIrrigationInfoFlow: lastRecord $lastRecord currentRecord $currentRecord unit $unit nextRecord $nextRecord scheduleList $scheduleList")
            // Missing start or end times become 0, so a device with no last record gives a 0 time
            // and "0min".
            val last = IrrigationStatus(
                lastRecord?.startTime?.toLong()?.toStandardTimestamp() ?: 0L,
                lastRecord?.endTime?.toLong()?.toStandardTimestamp() ?: 0L
            )
            Log.d(TAG, "getIrrigationInfoFlow time: $last")
            val time = getDateTimeFormatString(last.lastIrrigationTime)
            // Minutes come from integer division: start 0 and end 150000 ms give "2min", and an
            // end before the start gives a negative value.
            val duration = "${(last.endIrrigationTime - last.lastIrrigationTime) / 1000 / 60}min"
            // Unit index 0 picks volume, 1 picks volumeGal and anything else picks volumeImGal; a
            // null field becomes 0.
            val volume = if (unit == 0) {
                lastRecord?.volume
            } else if (unit == 1) {
                lastRecord?.volumeGal
            } else {
                lastRecord?.volumeImGal
            } ?: 0

            // 当前灌溉信息
            val nextIrrgationTime = if (isAllScheduleDeleted(scheduleList)) "--/-- --:--" else getDateTimeFormatString(nextRecord)

            // The remaining volume uses the same unit selection. The next time above shows the
            // placeholder only when all six schedule slots are null or "$UNSET"; otherwise
            // nextRecord is formatted, even when it is 0.
            val remainVolume = if (unit == 0) {
                currentRecord?.remainVolume
            } else if (unit == 1) {
                currentRecord?.remainVolumeGal
            } else {
                currentRecord?.remainVolumeImGal
            } ?: 0
            val unitStr = if (unit == 0) "L" else if (unit == 1)  "Gal" else "ImGal"
            // The irrigation type defaults to "time" when there is no current record or its type
            // is null.
            val mode = currentRecord?.type ?: "time"
            IrrigationWithChannelInfo(time, duration, volume ?: 0, nextIrrgationTime, remainVolume ?: 0, unitStr, mode)
        }
    }

    // This device type builds no parameters for these commands, so callers get an empty map.
    override fun getControllerVolumeOnceParams(thingID: String, volume: Number): Map<String, Any> {
        return emptyMap()
    }

    override fun getChangeModeParams(thingID: String, mode: String): Map<String, Any> {
        return emptyMap()
    }

    // ==================== HistoryFunction ====================
    /**
     * 从设备读取最近历史记录
     *
     * @param dayCount 需要返回的天数
     * @return Map<字段名, List<Float>>
     */
    override suspend fun readRecentHistory(context: Context, thingID: String, dayCount: Int): Map<String, Any> {
        // The request window is always today and the 29 days before it (30 days), whatever
        // dayCount is; dayCount only trims the parsed result. Calendar.MONTH is zero-based, hence
        // the +1.
        val calendar = Calendar.getInstance()
        val end = String.format(Locale.ROOT, "%04d-%02d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))
        calendar.add(Calendar.DAY_OF_MONTH, -29)
        val start = String.format(Locale.ROOT, "%04d-%02d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))

        val command = mapOf(
            "history" to mapOf("type" to "month", "range" to mapOf("start" to start, "end" to end))
        )

        // Any error value other than the Int 0, including a missing one, returns an empty map; so
        // does a reply without config.history.
        val response = OperatorUtil.sendRequestToDevice(context, thingID, command)
        if (response["error"] != 0) return emptyMap()

        val historyData = (response["config"] as? Map<*, *>)?.get("history") as? Map<*, *> ?: return emptyMap()

        // A missing or non-String field becomes "" and parses to an empty list.
        val lastWeekWaterUsageGal = historyData["volume"] as? String ?: ""
        val lastWeekWaterUsageDuration = historyData["duration_00"] as? String ?: ""

        val map = mapOf(
            "volume" to lastWeekWaterUsageGal.hexToFloatListByDay(VOLUME_SLICE_SIZE, dayCount),
            "duration_00" to lastWeekWaterUsageDuration.hexToFloatListByDay(DURATION_SLICE_SIZE, dayCount)
        )
        return map
    }

    /**
     * 将十六进制字符串按段解析为浮点列表，最多保留最后 dayCount 段
     *
     * - 若数据超过 dayCount 天，丢弃最前面的段
     * - 若某天解析失败（null），跳过不加入结果
     *
     * @param sliceSize 每段字符数
     * @param dayCount 期望展示的天数
     */
    private fun String.hexToFloatListByDay(sliceSize: Int, dayCount: Int = 7): List<Float> {
        // Integer division drops a trailing partial slice. Example: a 180-character volume string
        // with sliceSize 6 gives 30 days; with dayCount 7, startIndex is 23 and slices 23..29
        // (characters 138..179) are parsed as base-16 Ints. A slice that is not valid hex is
        // dropped, so the list can be shorter than dayCount.
        val totalDays = length / sliceSize

        // 若 totalDays > dayCount，丢弃最前面 (totalDays - dayCount) 段，否则从头开始
        val startIndex = (totalDays - dayCount).coerceAtLeast(0)
        return (startIndex until totalDays).mapNotNull { index ->
            val startChar = index * sliceSize
            if (startChar >= length) return@mapNotNull null
            substring(startChar, minOf(startChar + sliceSize, length))
                .toIntOrNull(16)?.toFloat()
        }
    }

    // ==================== 属性读取 ====================

    override fun getVolumeUnitFlow(onlineStatus: OnlineStatus, thingID: String): Flow<Any?> {
        // Maps the raw unit to the index used by getIrrigationInfoFlow and getVolumeUnitParams:
        // "g" gives 1 and "imG" gives 2. An absent property (default "l") or any other value gives
        // 0.
        return getPropertyOrDefaultFlow(
            onlineStatus, thingID, volumeUnit, "l"
        ).map {
            when (it) {
                "g" -> 1
                "imG" -> 2
                else -> 0
            }
        }
    }

    // Emits the raw battery value, or a single null when the property flow is absent.
    fun getBatteryFlow(onlineStatus: OnlineStatus, thingID: String): Flow<*> {
        return getPropertyFlow(onlineStatus, thingID, battery) ?: flowOf(null)
    }

    // Each emission is converted to CurrentRecord through JSON; a non-map value or an absent
    // property gives null.
    private fun getCurrentRecordFlow(onlineStatus: OnlineStatus, thingID: String): Flow<CurrentRecord?> {
        return getPropertyFlow(onlineStatus, thingID, currentRecord_0)
            ?.map { value -> (value as? Map<*, *>)?.let { mapToDataClass<CurrentRecord>(it) } }
            ?: flowOf(null)
    }

    // Applies the same conversion to lastRecord_0, producing LastRecord.
    private fun getLastRecordFlow(onlineStatus: OnlineStatus, thingID: String): Flow<LastRecord?> {
        return getPropertyFlow(onlineStatus, thingID, lastRecord_0)
            ?.map { value -> (value as? Map<*, *>)?.let { mapToDataClass<LastRecord>(it) } }
            ?: flowOf(null)
    }

    // A value that is not a String, or does not parse as Long, gives null.
    private fun getManualRainDelayFlow(onlineStatus: OnlineStatus, thingID: String): Flow<ManualRainDelay?> {
        return getPropertyFlow(onlineStatus, thingID, "manualRainDelayTime")
            ?.map { value -> (value as? String)?.toLongOrNull()?.let { ManualRainDelay(it.toStandardTimestamp()) } }
            ?: flowOf(null)
    }

    // 合并 delayEndtime 与 delayReason
    private fun getAutoDelayFlow(onlineStatus: OnlineStatus, thingID: String): Flow<AutoDelay?> {
        // Yields AutoDelay only when delayEndtime is a String that parses as Long and delayReason
        // is a String; otherwise it yields null.
        return combineFlows(
            getPropertyFlow(onlineStatus, thingID, "delayEndtime"),
            getPropertyFlow(onlineStatus, thingID, "delayReason")
        ).map { pair ->
            val endTime = (pair.first as? String)?.toLongOrNull()?.toStandardTimestamp()
            val reason = pair.second as? String
            if (endTime != null && reason != null) AutoDelay(endTime, reason) else null
        }
    }

    // Each missing adjustment defaults to a null flow, so the combine still emits. An item is
    // enabled only for a Boolean true enable, and its value is truncated by toInt, e.g. 2.7
    // becomes 2.
    private fun getAdjustFlow(onlineStatus: OnlineStatus, thingID: String): Flow<WeatherAdjust> {
        val rainFlow = getPropertyFlow(onlineStatus, thingID, "adjustByRain") ?: flowOf(null)
        val humidityFlow = getPropertyFlow(onlineStatus, thingID, "adjustByHumidity") ?: flowOf(null)
        val tempFlow = getPropertyFlow(onlineStatus, thingID, "adjustByTemp") ?: flowOf(null)
        return combine(rainFlow, humidityFlow, tempFlow) { rain, humidity, temp ->
            // 未上报的调整项视为关闭
            val rainAdjust = rain as? Map<*, *>
            val humidityAdjust = humidity as? Map<*, *>
            val tempAdjust = temp as? Map<*, *>
            WeatherAdjust(
                rainAdjust?.get("enable") == true, (rainAdjust?.get("value") as? Number)?.toInt() ?: 0,
                humidityAdjust?.get("enable") == true, (humidityAdjust?.get("value") as? Number)?.toInt() ?: 0,
                tempAdjust?.get("enable") == true, (tempAdjust?.get("value") as? Number)?.toInt() ?: 0
            )
        }
    }

    // Slots schedule_00 to schedule_05, each null when absent, are combined into a six-element
    // list in slot order.
    private fun getScheduleFlow(onlineStatus: OnlineStatus, thingID: String): Flow<List<Any?>> {
        val scheduleFlows = (0..5).map { channel ->
            getPropertyFlow(onlineStatus, thingID, "schedule_0$channel") ?: flowOf(null)
        }
        return combine(scheduleFlows) { it.toList() }
    }

    private fun isAllScheduleDeleted(schedules: List<Any?>): Boolean {
        return schedules.all {
            it == "\$UNSET" || it == null
        }
    }

    /**
     * 合并故障相关属性的 Flow，得到故障状态列表
     */
    override fun getFaultStateFlow(onlineStatus: OnlineStatus, thingId: String): Flow<List<FaultState>> {
        // A missing errorDetail flow becomes a single null.
        val errorDetailFlow = getPropertyFlow(onlineStatus, thingId, errorDetail) ?: flowOf(null)
        val batteryFlow = getBatteryFlow(onlineStatus, thingId)
        val currentRecordFlow = getCurrentRecordFlow(onlineStatus, thingId)
        val lastRecordFlow = getLastRecordFlow(onlineStatus, thingId)
        // FaultStateCombiner turns the combined values, read by position, into faults; its null
        // for no fault becomes an empty list.
        return FaultStateCombineFlow(
            arrayOf(
                errorDetailFlow,
                batteryFlow,
                getManualRainDelayFlow(onlineStatus, thingId),
                getAutoDelayFlow(onlineStatus, thingId),
                currentRecordFlow,
                lastRecordFlow,
                getAdjustFlow(onlineStatus, thingId),
                getVolumeUnitFlow(onlineStatus, thingId)
            ),
            this
        ).map { it ?: emptyList() }
    }

    // enable must be a String: "true" in any letter case gives true, while a Boolean true gives
    // false. volumeInfo is null unless the field is a map, and its numeric fields default to 0f.
    private fun Map<*, *>.toSchedule(): Schedule {
        val name = this["name"] as? String ?: ""
        val enable = (this["enable"] as? String)?.toBoolean() ?: false
        val waterType = this["waterType"] as? String ?: "time"
        val volumeInfo = (this["volumeInfo"] as? Map<*, *>)?.let { info ->
            VolumeInfo(
                (info["waterAmount"] as? Number)?.toFloat() ?: 0f,
                (info["waterAmountGal"] as? Number)?.toFloat() ?: 0f,
                (info["waterAmountImGal"] as? Number)?.toFloat() ?: 0f,
                (info["failsafe"] as? Number)?.toFloat() ?: 0f
            )
        }
        return Schedule(name, enable, waterType, volumeInfo)
    }

    // ==================== LocalSceneFunction ====================

    override fun isTriggerParamsStatusChanged(
        triggerParams: Map<String, Any?>,
        oldStatus: Map<String, Any?>?,
        newStatus: Map<String, Any?>
    ): Boolean {
        // With no previous status, any present key that is also a trigger key counts. The
        // battery-to-batteryMin/batteryMax mapping below is not applied here.
        if (oldStatus == null) {
            return newStatus.keys.any { triggerParams.containsKey(it) }
        }
        // Changed keys are those whose value differs, plus keys added or removed between the two
        // snapshots. A key added with a null value is caught only by the first set difference.
        val changedKeys = mutableSetOf<String>()
        changedKeys.addAll(newStatus.filter { (key, value) -> oldStatus[key] != value }.keys)
        changedKeys.addAll(newStatus.keys - oldStatus.keys)
        changedKeys.addAll(oldStatus.keys - newStatus.keys)
        // 电量变化同时对应 batteryMin 与 batteryMax 两个触发条件
        val triggerKeys = changedKeys.flatMap { key ->
            if (key == battery) listOf("${key}Min", "${key}Max") else listOf(key)
        }.toSet()
        // Example: battery changes from 50 to 40 and triggerParams holds batteryMax, so the
        // changed set contains batteryMax and this returns true.
        Log.d(TAG, "LocalSceneExecutor isTriggerParamsStatusChanged changedKeys: $triggerKeys")
        return triggerKeys.any { triggerParams.containsKey(it) }
    }

    // A batteryMax trigger is decided on its own: true when the current battery is at most the
    // limit, as with limit "30" and battery 25. A missing or non-numeric value gives false.
    // Otherwise nested or flat equality against newStatus decides.
    override fun customCheckDeviceTriggerConditions(
        triggerParams: Map<String, Any?>,
        oldStatus: Map<String, Any?>?,
        newStatus: Map<String, Any?>
    ): Boolean? {
        Log.d(TAG, "isTriggerParamsStatusChanged: $triggerParams $newStatus")
        // 电量上限条件：当前电量不高于设定值时满足
        if (triggerParams.containsKey("batteryMax")) {
            val batteryMax = triggerParams["batteryMax"]?.toString()?.toFloatOrNull() ?: return false
            val currentBattery = newStatus[battery]?.toString()?.toFloatOrNull() ?: return false
            return currentBattery <= batteryMax
        }
        // Only the first trigger value is inspected to choose nested matching. Equality is plain
        // ==, so an Int 1 and a Double 1.0 do not match.
        if (triggerParams.values.firstOrNull() is Map<*, *>) {
            return matches(triggerParams, newStatus)
        }
        return triggerParams.all { (key, value) -> newStatus[key] == value }
    }

    /**
     * 递归判断 trigger 中的每个值是否都与 target 中对应的值一致
     */
    @Suppress("UNCHECKED_CAST")
    private fun matches(trigger: Map<String, Any?>, target: Map<String, Any?>): Boolean {
        // Every trigger key must be present in target with a non-null value, even when the trigger
        // value is null. Extra target keys are ignored, and nested maps recurse.
        return trigger.all { (key, value) ->
            val targetValue = target[key] ?: return@all false
            if (value is Map<*, *> && targetValue is Map<*, *>) {
                matches(value as Map<String, Any?>, targetValue as Map<String, Any?>)
            } else {
                value == targetValue
            }
        }
    }

    override fun hasStatusChanged(
        key: String,
        oldStatus: Map<String, Any?>?,
        newStatus: Map<String, Any?>
    ): Boolean {
        // batteryMax triggers are checked against the battery key; every other key is passed
        // through unchanged.
        return super<LocalSceneFunction>.hasStatusChanged(
            if (key == "batteryMax") battery else key,
            oldStatus,
            newStatus
        )
    }

    /**
     * 上次灌溉的开始与结束时间
     */
    data class IrrigationStatus(
        val lastIrrigationTime: Long = 0L,
        val endIrrigationTime: Long = 0L
    )

    // Built by toSchedule from a schedule map.
    data class Schedule(
        val name: String,
        val enable: Boolean,
        val waterType: String,
        val volumeInfo: VolumeInfo? = null
    )

    // toSchedule fills these fields by position in declaration order, so reordering them changes
    // what each field receives.
    data class VolumeInfo(
        val waterAmount: Float,     // 对应 JSON 中的 waterAmount
        val waterAmountGal: Float,  // 对应 JSON 中的 waterAmountGal
        val waterAmountImGal: Float = 0f,
        val failsafe: Float         // 对应 JSON 中的 failsafe
    )

    /**
     * manualRainDelayTime
     */
    data class ManualRainDelay(val manualRainDelayTime: Long)

    /**
     * 合并 delayEndtime 与 delayReason
     */
    data class AutoDelay(val delayEndtime: Long, val delayReason: String)

    /**
     * WeatherAdjust
     */
    data class WeatherAdjust(
        val rainEnable: Boolean,                 // 是否开启雨天调整
        val rainThreshold: Int,                 // 雨天调整阈值
        val humidityEnable: Boolean,             // 是否开启湿度调整
        val humidityThreshold: Int,             // 湿度调整阈值
        val tempEnable: Boolean,                 // 是否开启温度调整
        val tempThreshold: Int                  // 温度调整阈值
    )

    companion object {
        private const val TAG = "UIID7047Protocol"

        // 历史数据中每天对应的十六进制字符数
        private const val VOLUME_SLICE_SIZE = 6
        /**
         * For the 30-day request, a complete reply holds 180 volume characters and 120 duration
         * characters.
         */
        private const val DURATION_SLICE_SIZE = 4

        /**
         * Property names used as status and command keys.
         */
        private const val switch_00 = "switch_00"
        private const val currentRecord_0 = "currentRecord_0"
        private const val battery = "battery"
        private const val lastRecord_0 = "lastRecord_0"
        private const val nextRecord_0 = "nextRecord_0"
        private const val errorDetail = "errorDetail"
        private const val volumeUnit = "volumeUnit"

        /**
         * Consulted only when the change-detect values are unchanged and the fallback interval has
         * not passed.
         */
        enum class NoChangePolicy {
            Report,      // 无变化仍然上报
            LocalOnly,   // 仅触发本地流，不上报
            Skip         // 直接跳过，不做处理
        }

        // 节流规则定义
        data class ThrottleRule(
            val keys: Set<String>,                  // 需要监控的字段
            val intervalMs: Long = 3 * 60 * 1000L,   // 时间间隔(毫秒)
            val timeOffsetMs: Long = 0L,             // 时间偏移量(毫秒)，计算时间上报逻辑时会加上这个值
            val volumeKey: String? = null,           // 用于容量变化判断的字段 (可选)
            val volumeThreshold: Float = 15f,        // 容量阈值 (可选)
            val changeDetectKeys: Set<String> = emptySet(),  // 需要检测变化的key集合
            val changeIntervalMs: Long? = null,      // key变化时的最小上报间隔 (可选)
            val noChangePolicy: NoChangePolicy = NoChangePolicy.Report,  // 无变化时的处理策略
            val hourlyWindowMode: Boolean = false,
            val hourlyWindowMinutes: Int = 5,
        ) {
        }

        // 节流状态存储
        data class ThrottleState(
            val lastReportTime: Long = 0,
            val accumulatedVolume: Float = 0f,       // 记录的容量
            val lastValues: Map<String, Any?> = emptyMap()  // 上次的值，用于变化检测
        )
    }
}
