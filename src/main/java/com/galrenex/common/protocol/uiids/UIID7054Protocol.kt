/*
 * Drives a device with switch and electricity readings on top of UIID276Protocol. It formats power
 * for display, reports which switch and electricity features the status flags enable, and fetches
 * a week of kWh history through a device request whose hex strings are decoded into numbers.
 * Overload thresholds stored under "overload_00" turn power, voltage and current readings into
 * push types, and delayed scenes are cancelled when power leaves the armed bounds. Local key
 * presses are matched through checkLocalKeyPass and checkTriggerSame, with LOCAL_SEQ deciding
 * whether a press is new. Pulse settings become nextAction maps with a timestamp, which
 * handleNextActionReport stores in DeviceStatusManager before reporting them.
 */
package com.galrenex.common.protocol.uiids

import android.content.Context
import android.util.Log
import com.galrenex.common.db.entity.TriggerSource
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.delegate.CommonActiveDelegate
import com.galrenex.common.protocol.delegate.ElectricityDelegate
import com.galrenex.common.protocol.delegate.MultiSwitchDelegate
import com.galrenex.common.protocol.delegate.PowerDelegate
import com.galrenex.common.protocol.delegate.SceneRangeValueDelegate
import com.galrenex.common.protocol.functions.ActiveFunction
import com.galrenex.common.protocol.functions.DevPushTypeFunction
import com.galrenex.common.protocol.functions.LocalSceneDelayFunction
import com.galrenex.common.protocol.functions.LocalSceneFunction
import com.galrenex.common.protocol.functions.NextActionFunction
import com.galrenex.common.protocol.functions.SceneRangeValueFunction
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.utils.OperatorUtil
import com.galrenex.common.utils.SendRequestToDeviceApiResponse
import com.galrenex.common.utils.generateLast7Days
import com.galrenex.common.utils.getDateTimeFormatString
import com.google.common.reflect.TypeToken
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/**
 * Matches a trigger's expected localKeyPass against the one just reported. The reported map is
 * copied before "outlet" and "LOCAL_SEQ" are removed, so newStatus itself is untouched and those
 * two keys never take part in the match. Returns false when the reported value is not a map.
 */
private fun checkLocalKeyPass(value: Any, newStatus: Map<String, Any?>): Boolean {
    val localKeyPass = (newStatus["localKeyPass"] as? Map<*, *>)?.toMutableMap()
    if (localKeyPass != null) {
        localKeyPass.remove("outlet")
        localKeyPass.remove("LOCAL_SEQ")
        return checkTriggerSame(value, localKeyPass)
    }
    return false
}

/**
 * Deep comparison: numbers match by double value, maps need the same size and a match for every
 * key of value, lists match element by element, and anything else uses equals. Example: value
 * {"key": 1} against source {"key": 1.0} passes, since both are 1.0 as doubles.
 */
private fun checkTriggerSame(value: Any?, source: Any?): Boolean {
    if (value is Number && source is Number) {
        return value.toDouble() == source.toDouble()
    } else if (value is Map<*, *> && source is Map<*, *>) {
        if (value.size != source.size) return false
        for (key in value.keys) {
            if (!checkTriggerSame(value[key], source[key])) return false
        }
        return true
    } else if (value is List<*> && source is List<*>) {
        if (value.size != source.size) return false
        for (i in value.indices) {
            if (!checkTriggerSame(value[i], source[i])) {
                return false
            }
        }
        return true
    } else {
        return value == source
    }
}

/**
 * Any id not found in the list falls back to "¥".
 */
private fun getCurrencyLabel(currencyID: String) =
    defaultUnitList.find { it.id == currencyID }?.label ?: "¥"

private val defaultUnitList = listOf(
    CurrencyUnit("1", "¥"),
    CurrencyUnit("2", "$"),
    CurrencyUnit("3", "€"),
    CurrencyUnit("4", "£"),
    CurrencyUnit("5", "Fr"),
    CurrencyUnit("6", "₨"),
    CurrencyUnit("7", "kr"),
    CurrencyUnit("8", "R$"),
    CurrencyUnit("9", "S$"),
    CurrencyUnit("10", "₽"),
    CurrencyUnit("11", "₩"),
)

/**
 * The electricity, switch and power delegates are handed to UIID276Protocol. The same
 * multiSwitchDelegate and powerDelegate are also kept here for getPowerFlow and getToggleParams.
 */
class UIID7054Protocol(
    electricityDelegate: ElectricityDelegate = ElectricityDelegate(),
    private val multiSwitchDelegate: MultiSwitchDelegate = MultiSwitchDelegate(1),
    private val powerDelegate: PowerDelegate = PowerDelegate(),
) : UIID276Protocol(
        electricityDelegate,
        multiSwitchDelegate,
        powerDelegate,
    ), ActiveFunction,
    DevPushTypeFunction,
    LocalSceneFunction,
    SceneRangeValueFunction by SceneRangeValueDelegate(),
    LocalSceneDelayFunction,
    NextActionFunction {
    // The scene range overrides below all go to this instance. Any SceneRangeValueFunction member
    // not overridden here is served by the separate SceneRangeValueDelegate given in the by
    // clause.
    val sceneDelegate = SceneRangeValueDelegate()

    private val activeDelegate = CommonActiveDelegate()

    // Power is shown only while the first switch is "on" or the device has no switch control.
    // Otherwise the text is "--", and it is also "--" when the raw value is not a Number or no
    // power flow exists.
    override fun getPowerFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String,
    ): Flow<String> =
        powerDelegate.getPowerFlow(onlineStatus, thingID)?.map { raw ->
            val currentSwitchStatus = multiSwitchDelegate.getCurrentSwitchStatus()?.firstOrNull()?.switch
            if (currentSwitchStatus == "on" || !isSupportSwitch(thingID)) {
                (raw as? Number)?.formatValue() ?: "--"
            } else {
                "--"
            }
        } ?: flowOf("--")

    /**
     * Raw values are hundredths: 1234 reads "12.34" and 1200 reads "12".
     */
    @JvmName("formatHundredths")
    private fun Number.formatValue(): String {
        // String.format uses the default locale, so the decimal separator follows it.
        val value = toDouble() / 100.0
        return if (value == value.toLong().toDouble()) value.toLong().toString() else String.format("%.2f", value)
    }

    override fun isSupportThermostatSystemExecDevice(thingID: String): Boolean {
        return isSupportSwitch(thingID)
    }

    override fun getToggleParams(thingID: String): Map<String, Any> = multiSwitchDelegate.getToggleParams(thingID)

    // Only an explicit Boolean true counts, so a missing or non-Boolean flag means no electricity
    // support.
    override fun isSupportElectric(thingID: String): Boolean =
        (
            DeviceStatusManager.getStatusProperty(
                thingID,
                "isSupportMonitor",
            ) as? Boolean
        ) == true

    // This needs an explicit false, so a device with no isSupportMonitor flag at all is not
    // treated as switch-only.
    override fun isSupportSwitchOnly(thingID: String): Boolean =
        (
            DeviceStatusManager.getStatusProperty(
                thingID,
                "isSupportMonitor",
            ) as? Boolean
        ) == false && isSupportSwitch(thingID)

    override fun isSupportSwitch(thingID: String): Boolean =
        (
            DeviceStatusManager.getStatusProperty(
                thingID,
                "isSupportSwitchControl",
            ) as? Boolean
        ) == true

    override fun isSupportTariff(thingID: String): Boolean = isSupportElectric(thingID)

    private fun getWeekKwhParams(): Map<String, Any> {
        // The range runs from the first to the last of the seven dates, both as yyyy-MM-dd
        // strings.
        val weekDates = generateLast7Days("yyyy-MM-dd")
        return mapOf(
            "NO_SAVE_DB" to true,
            "history" to
                mapOf(
                    "type" to "week",
                    "range" to
                        mapOf(
                            "start" to weekDates.first(),
                            "end" to weekDates.last(),
                        ),
                ),
        )
    }

    // Sends the week history request, then serializes the raw response to JSON and parses it back
    // so gson can fill the generic SendRequestToDeviceApiResponse<HistoryConfig>.
    override suspend fun getKwhData(
        context: Context,
        thingID: String,
    ): Map<String, Any?>? =
        OperatorUtil
            .sendRequestToDevice(
                context,
                thingID,
                getWeekKwhParams(),
            ).let {
                // 将 Map 转换为 JSON
                val jsonString = gson.toJson(it)
                // 解析为泛型类
                val type = object : TypeToken<SendRequestToDeviceApiResponse<HistoryConfig>>() {}.type
                val apiResponse = gson.fromJson<SendRequestToDeviceApiResponse<HistoryConfig>>(jsonString, type)
                Log.d(TAG, "getKwhData response: $apiResponse")
                // The returns inside let leave getKwhData itself, because let is inline. A
                // non-zero error yields null.
                if (apiResponse.error != 0) {
                    return null
                }
                val kwhs = apiResponse.config?.history?.kwhs
                // A missing or empty kwhs string yields null.
                if (kwhs?.isNotEmpty() == true) {
                    val kwhsList = decodeKwhs(kwhs)
                    // Only the last seven decoded values are kept; with ten chunks, the fourth to
                    // the tenth remain.
                    return mapOf(
                        "kwhDataType" to "week",
                        "data" to kwhsList.takeLast(7),
                    )
                }
                return null
            }

    // Each 5 hex characters form one value in hundredths: "004E2" is 0x4E2 = 1250, read as 12.5.
    private fun decodeKwhs(kwhs: String): List<Float> =
        kwhs.chunked(5).map {
            it.toLong(16) / 100f
        }

    // Same scheme with 10 hex characters per value: "00000003E8" is 1000, read as 10.0.
    private fun decodeCosts(costs: String): List<Float> =
        costs.chunked(10).map {
            it.toLong(16) / 100f
        }

    // The device's reply is only logged; nothing is returned to the caller.
    suspend fun readElectricCostData(
        context: Context,
        thingID: String,
        params: Map<String, Any?>,
    ) {
        OperatorUtil.sendRequestToDevice(context, thingID, params).run {
            Log.d(TAG, "getElectricCostData $params response: $this")
        }
    }

    override fun getTariffUnitFlow(
        context: Context,
        thingID: String,
    ): Flow<Any?> {
        // The label follows the device row, so each change of the selected_unit_id tag emits a new
        // label. A missing tag becomes "0", which is not in the list and shows "¥". The tag must
        // stringify exactly: "2" gives "$", while 2.0 gives "2.0" and falls back.
        return DeviceRepository
            .getInstance(context)
            .getDeviceFlowById(thingID)
            .map { device ->
                val selectedUnitIdRaw = device?.tags?.get("selected_unit_id")
                val selectedUnitId = selectedUnitIdRaw?.toString() ?: "0"
                getCurrencyLabel(selectedUnitId)
            }
    }

    override fun activeDevice(
        thingID: String,
        context: Context,
    ) {
        activeDelegate.activeDevice(thingID, context)
    }

    // Values are read straight from the cached status, so a key the status lacks maps to null.
    override fun getActiveReportParams(thingId: String): Map<String, Any> =
        mapOf(
            "power" to DeviceStatusManager.getStatusProperty(thingId, "power"),
            "current" to DeviceStatusManager.getStatusProperty(thingId, "current"),
            "voltage" to DeviceStatusManager.getStatusProperty(thingId, "voltage"),
        ) as Map<String, Any>

    // Switch-only devices skip the cost reads. Others read the day cost and then the month cost,
    // one after the other.
    override suspend fun handleDeviceUIActive(
        context: Context,
        thingID: String,
    ) {
        // 仅支持开关的设备无需读取电费数据
        if (isSupportSwitchOnly(thingID)) {
            return
        }
        // 读取日电费
        readElectricCostData(context, thingID, mapOf("readElectricCost" to "costDay"))
        // 读取月电费
        readElectricCostData(context, thingID, mapOf("readElectricCost" to "costMonth"))
    }

    override fun deactiveDevice(thingID: String): Unit = activeDelegate.deactiveDevice(thingID)

    override fun getDevPushType(
        thingId: String,
        key: String,
        value: Number,
    ): Int? {
        // 超出已启用的阈值时返回推送类型：0 电流、1 过压、2 欠压、3 功率
        val overload = getOverload(thingId)
        // Returns the threshold's val only when its en flag is 1, so a disabled or missing
        // threshold yields null.
        fun maxThreshold(maxKey: String): Int? {
            val threshold = overload?.get(maxKey) as? Map<*, *>
            return (threshold?.get("en") as? Number)
                ?.takeIf { it.toInt() == 1 }
                ?.let { threshold?.get("val") as? Number }
                ?.toInt()
        }
        // Without overload settings no push type is produced. The reading is truncated to Int
        // before any comparison.
        if (overload == null) return null
        val v = value.toInt()
        return when (key) {
            "power" -> {
                val maxPower = maxThreshold("maxAP")
                // A null threshold falls back to Int.MAX_VALUE, so the check never fires. Example:
                // maxAP {"en": 1, "val": 2000} with a power of 2500.7 gives v = 2500, which
                // exceeds 2000 and returns 3.
                if (v > (maxPower ?: Integer.MAX_VALUE)) {
                    return 3
                }
                null
            }

            "voltageMax" -> {
                val maxV = maxThreshold("maxV")
                if (v > (maxV ?: Integer.MAX_VALUE)) {
                    return 1
                }
                null
            }

            "voltageMin" -> {
                val maxV = maxThreshold("minV")
                // The lower bound falls back to Int.MIN_VALUE, which no reading is below, so a
                // disabled minV never fires.
                if (v < (maxV ?: Integer.MIN_VALUE)) {
                    return 2
                }
                null
            }

            "current" -> {
                val maxC = maxThreshold("maxC")
                if (v > (maxC ?: Integer.MAX_VALUE)) {
                    return 0
                }
                return null
            }

            else -> null
        }
    }

    // Reads the overload settings stored under "overload_00", using the device's current online
    // status.
    override fun getOverload(thingId: String): Map<*, *>? =
        getDeviceStatusProperty(
            DeviceStatusManager.getOnlineStatusByDeviceId(thingId),
            thingId,
            "overload_00",
        ) as? Map<*, *>

    override fun recordLastConditionStatus(
        key: String,
        status: Boolean,
    ) = sceneDelegate.recordLastConditionStatus(key, status)

    override fun isInRange(
        key: String,
        value: Any,
        oldDeviceStatus: Map<String, Any?>?,
        newDeviceStatus: Map<String, Any?>,
    ): Boolean = sceneDelegate.isInRange(key, value, oldDeviceStatus, newDeviceStatus)

    override fun isInRangeAndCrossValues(
        relatedId: String,
        inRange: Boolean,
    ): Boolean = sceneDelegate.isInRangeAndCrossValues(relatedId, inRange)

    override fun paramsKeyTransform(key: String): String = sceneDelegate.paramsKeyTransform(key)

    override fun hasStatusChanged(
        key: String,
        oldStatus: Map<String, Any?>?,
        newStatus: Map<String, Any?>,
    ): Boolean =
        when {
            // Measurement and cost keys always count as changed, so every report of them is passed
            // on.
            key.startsWith("voltage") -> {
                true
            }

            key.startsWith("costMonth") -> {
                true
            }

            key.startsWith("costDay") -> {
                true
            }

            key.startsWith("dayKwh") -> {
                true
            }

            key.startsWith("monthKwh") -> {
                true
            }

            key.startsWith("power") -> {
                // 功率变化实时上报
                true
            }

            // A key press counts as new when there was no previous localKeyPass or its LOCAL_SEQ
            // differs. Pressing the same key twice therefore still fires as long as the sequence
            // advances.
            key.startsWith("localKeyPass") -> {
                val oldLocalKeyPass = oldStatus?.get(key) as? Map<String, Any?>
                val newLocalKeyPass = newStatus[key] as? Map<String, Any?>
                Log.d(TAG, "hasStatusChanged: oldLocalKeyPass:$oldLocalKeyPass newLocalKeyPass:$newLocalKeyPass")
                if (oldLocalKeyPass == null) {
                    true
                } else {
                    oldLocalKeyPass["LOCAL_SEQ"] != newLocalKeyPass?.get("LOCAL_SEQ")
                }
            }

            key.startsWith("localKeyPass") -> {
                val oldLocalKeyPass = oldStatus?.get(key) as? Map<String, Any?>
                val newLocalKeyPass = newStatus[key] as? Map<String, Any?>
                Log.d(TAG, "hasStatusChanged: oldLocalKeyPass:$oldLocalKeyPass newLocalKeyPass:$newLocalKeyPass")
                if (oldLocalKeyPass == null) {
                    true
                } else {
                    oldLocalKeyPass["LOCAL_SEQ"] != newLocalKeyPass?.get("LOCAL_SEQ")
                }
            }

            else -> {
                // Any other key uses the default from LocalSceneFunction, named explicitly.
                super<LocalSceneFunction>.hasStatusChanged(key, oldStatus, newStatus)
            }
        }

    override fun shouldCancelDelay(
        triggerSource: TriggerSource,
        newDeviceStatus: Map<String, Any?>,
    ): Boolean {
        // Cancels a delayed trigger when power leaves the armed bounds. Without device params
        // nothing is cancelled.
        val params = triggerSource.deviceParams ?: return false
        val targetKeys = listOf("powerMin", "powerMax")
        val powerStatus = newDeviceStatus["power"]?.toString()?.toFloatOrNull()

        // Only powerMin and powerMax are checked, and a bound that does not parse as a float is
        // ignored. Example: powerMax 100 with power "120" cancels. A missing or unparseable power
        // cancels as soon as one bound parses. The return inside forEach leaves the method,
        // because forEach is inline.
        params.forEach { (key, value) ->
            if (key in targetKeys) {
                val targetVal = value.toString().toFloatOrNull()

                targetVal?.let {
                    if (key == "powerMin") {
                        if (powerStatus == null || powerStatus < it) {
                            return true
                        }
                    }

                    if (key == "powerMax") {
                        if (powerStatus == null || powerStatus > it) {
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    override fun buildNextAction(
        ts: Long,
        params: Map<String, Any?>,
    ): Map<String, Any?> {
        // Example: ts 5000 with switches [{"switch": "off", "outlet": 0}] gives {"nextAction":
        // {"ts": "5000", "switch": "off"}}. Without switches, the params are copied in whole
        // beside ts, and ts is always stored as a string.
        val switchList = params["switches"] as? List<*>
        val actionParams =
            if (switchList != null) {
                // 构建新的 Map，而不是修改原始 params
                mapOf("switch" to (switchList.first() as Map<*, *>)["switch"]) as Map<String, Any>
            } else {
                params
            }
        return mapOf(
            "nextAction" to
                mutableMapOf<String, Any?>(
                    "ts" to ts.toString(),
                ) + actionParams,
        )
    }

    override fun transformNextAction(params: Map<String, Any?>): Map<String, Any?>? {
        val pulse = params["pulse"] as? String // 为 "on" 时开启
        val pulseWidth = params["pulseWidth"] as? Number // 毫秒
        val pulseSwitch = params["pulseSwitch"] as? String // 开关状态

        // 1. 校验合法性
        if (pulseWidth == null || pulseSwitch == null || pulse == null) return null

        // 2. 逻辑判断：只有在开启功能时才设定定时器，否则立即是"过去时间"(0)
        val nextTs =
            if (pulse == "on") {
                // Example: a pulseWidth of 3000 arms the action 3000 ms from now.
                System.currentTimeMillis() + pulseWidth.toLong()
            } else {
                0L
            }

        // 3. 构建标准的 Nextaction 对象
        // 注意：这里不需要删除 key，只需要构建我们需要的结构
        return buildNextAction(
            ts = nextTs,
            params =
                mapOf(
                    "switch" to pulseSwitch, // 注入实际的开关状态字符串
                ),
        )
    }

    override suspend fun handleNextActionReport(
        deviceId: String,
        websocketParams: Map<String, Any?>,
    ) {
        // Returns without storing anything when nextAction is missing or its ts is not a string
        // holding a Long.
        val nextAction = (websocketParams)["nextAction"] as? Map<String, Any?> ?: return
        val newTs = nextAction["ts"] as? String ?: return
        val newTsLong = newTs.toLongOrNull() ?: return

        val oldNextAction = DeviceStatusManager.getStatusProperty(deviceId, "nextAction") as? Map<String, Any?>
        val curTs = oldNextAction?.get("ts") as? String
        val curTsLong = curTs?.toLongOrNull()
        val curTimestamp = System.currentTimeMillis()
        // The minutes left serve only the log and use whole-number division: a ts 150000 ms ahead
        // gives 150 s and then 2 minutes. The previous ts is likewise read only for the log.
        val intervalSeconds = (newTsLong - curTimestamp) / 1000
        val timeInMinutes = intervalSeconds / 60
        Logger.d(
            TAG,
            "handleNextActionReport: newTs：${getDateTimeFormatString(newTsLong)} currentTs:${getDateTimeFormatString(
                curTsLong,
            )} |" +
                " 距离nextAction还有: $timeInMinutes 分钟",
        )
        // The new action is stored before it is reported.
        DeviceStatusManager.updateStatusProperty(deviceId, "nextAction", nextAction)
        reportNextAction(deviceId, websocketParams)
    }

    override fun customCheckDeviceTriggerConditions(
        triggerParams: Map<String, Any?>,
        oldStatus: Map<String, Any?>?,
        newStatus: Map<String, Any?>,
    ): Boolean? {
        Log.d(TAG, "isTriggerParamsStatusChanged: $triggerParams $newStatus")
        // Only triggers carrying localKeyPass are decided here. Everything else, and a null
        // localKeyPass, returns null rather than false.
        if (triggerParams.containsKey("localKeyPass")) {
            val localKeyPass = triggerParams["localKeyPass"]
            Log.d(TAG, "customCheckDeviceTriggerConditions localKeyPass: $localKeyPass")
            if (localKeyPass == null) return null
            return checkLocalKeyPass(localKeyPass, newStatus)
        }
        return null
    }

    // No tariff flow is offered for this device.
    override fun getTariffFlow(thingID: String): Flow<Any?>? = null

    companion object {
        private const val TAG = "UIID7054Protocol"
        private const val TARIFF_KEY = "tariff"
    }

    // gson fills these by field name from the response config, and kwhs and costs hold the hex
    // strings decoded above.
    data class HistoryConfig(
        val history: HistoryData,
    )

    data class HistoryData(
        val source: String,
        val type: String,
        val kwhs: String,
        val costs: String,
    )
}
