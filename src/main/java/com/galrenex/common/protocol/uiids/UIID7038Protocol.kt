/*
 * Adapts a temperature and humidity sensor to many feature interfaces. It reads device status
 * properties (temperature, Fahrenheit temperature, humidity, unit, comfort codes) and turns them
 * into string flows, display-card maps and Humiture values, and it fetches hourly history over
 * HTTP. It also decides scene triggers: range checks go to the shared sceneDelegate, while delay
 * cancellation and change detection are done here on raw status maps. Readings sent to or read
 * from remote thermostat sources and frequent-mode history are scaled by the two 100f thresholds.
 * The isSceneFirstTrigger flag is mutable per-instance state that the first change check consumes.
 */
package com.galrenex.common.protocol.uiids

import android.content.Context
import android.util.Log

import com.galrenex.common.db.entity.TriggerSource
import com.galrenex.common.http.HttpClient
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.manager.device.DeviceStatusManager.OnlineStatus
import com.galrenex.common.model.Humiture
import com.galrenex.common.model.SourceHumitureData
import com.galrenex.common.protocol.api.GetDeviceUsageDataRequest
import com.galrenex.common.protocol.delegate.SceneRangeValueDelegate
import com.galrenex.common.protocol.functions.ChartHistoryFunction
import com.galrenex.common.protocol.functions.FrequentModeFunction
import com.galrenex.common.protocol.functions.HistoryType
import com.galrenex.common.protocol.functions.HomeHumitureFunction
import com.galrenex.common.protocol.functions.IHistoryResponse
import com.galrenex.common.protocol.functions.InfoShowCardFunction
import com.galrenex.common.protocol.functions.LocalSceneDelayFunction
import com.galrenex.common.protocol.functions.LocalSceneFunction
import com.galrenex.common.protocol.functions.SceneRangeValueFunction
import com.galrenex.common.protocol.functions.SensorHumidityFunction
import com.galrenex.common.protocol.functions.SensorTemperatureFunction
import com.galrenex.common.protocol.functions.ThermostatRemoteSourceFunction
import com.galrenex.common.protocol.functions.ThermostatRemoteTargetFunction
import com.galrenex.common.protocol.functions.UnitFunction
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.DateTimeUtil

import java.math.BigDecimal
import java.math.RoundingMode
import java.time.temporal.ChronoUnit

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest

class UIID7038Protocol : BaseProtocol(),
        SensorHumidityFunction,
        SensorTemperatureFunction,
        InfoShowCardFunction,
        HomeHumitureFunction,
        ChartHistoryFunction,
        SceneRangeValueFunction,
        LocalSceneDelayFunction,
        UnitFunction,
        LocalSceneFunction,
        ThermostatRemoteTargetFunction,
        ThermostatRemoteSourceFunction,
        FrequentModeFunction{

    /**
     * recordLastConditionStatus, isInRange, paramsKeyTransform and isInRangeAndCrossValues all
     * forward to this one instance, so whatever it records is shared among those calls on the same
     * protocol object.
     */
    val sceneDelegate = SceneRangeValueDelegate()

    companion object {
        private const val TAG = "UIID7038Protocol"
        // 时间戳
        private  const val TRIG_TIME_KEY = "trigTime"
        // 湿度key
        private const val HUMIDITY_KEY = "humidity"
        // 温度key
        private const val TEMPERATURE_KEY = "temperature"
        // 单位key
        private const val UNIT_KEY = "tempUnit"
        // Status key for the Fahrenheit reading; buildCardInfo and getHumitureFlow format it
        // alongside the Celsius value.
        private const val TEMPERATURE_F_KEY = "temperatureF"
        // Status key read by isFrequentMode; only a Boolean value counts.
        private const val FREQUENT_MODE = "frequentMode"
        // Status keys for numeric comfort codes, which getTempComfort and getHumiComfort map from
        // 0, 1 and 2 to text keys.
        private const val TEMP_COMFORT = "tempComfortStatus"
        private const val HUMI_COMFORT = "humiComfortStatus"
    }

    // 向服务器发送的温度
    override fun getServerSceneTemperature(value: Number): Number {
        // Converts whatever Number arrives to Float without scaling, e.g. Int 25 becomes 25.0f.
        return value.toFloat()
    }

    override fun recordLastConditionStatus(
        key: String,
        status: Boolean
    ) {
        sceneDelegate.recordLastConditionStatus(key,status)
    }

    /**
     * Starts true for each instance and is cleared by the first isTriggerParamsStatusChanged call,
     * which then reports a change whatever the statuses are; nothing in this class sets it back to
     * true.
     */
    var isSceneFirstTrigger = true
    override fun customCheckDeviceTriggerConditions(triggerParams: Map<String, Any?>, oldStatus: Map<String, Any?>?, newStatus: Map<String, Any?>): Boolean? {
        return super.customCheckDeviceTriggerConditions(triggerParams, oldStatus, newStatus)
    }

    /**
     * 精度处理
     */
    override fun toFixed(value: Float, fixedNum: Int): String {
        // Going through value.toString() hands BigDecimal the float's short decimal text rather
        // than its exact binary value, so 2.675f with fixedNum 2 gives "2.68" rather than "2.67".
        // HALF_UP rounds ties away from zero (-1.5 at scale 0 gives "-2"), and toPlainString
        // avoids exponent notation.
        return BigDecimal(value.toString()).setScale(fixedNum, RoundingMode.HALF_UP).toPlainString()
    }

    override suspend fun getHistoryData(context: Context, deviceId: String): IHistoryResponse? {
        try {
            // Only the hourly series is requested; the temperature and humidity histories both
            // come back in the one response.
            val request = GetDeviceUsageDataRequest(
                context = context,
                deviceId = deviceId,
                dateType = InfoShowCardFunction.ChartDataType.HOURLY.value
            )
            val result = HttpClient.getInstance().execute(request)

            if (result.isSuccess) {
                val response = result.getOrNull()
                // A missing hourly list, or one whose entries are all null, is replaced by an
                // empty list, so callers see an empty series instead of a run of nulls. If
                // tempHistory itself is null, the safe-call assignment does nothing.
                if (response?.tempHistory?.hourly.allNullOrEmpty() && response != null) {
                    response.tempHistory?.hourly = emptyList()
                }
                if (response?.humHistory?.hourly.allNullOrEmpty() && response != null) {
                    response.humHistory?.hourly = emptyList()
                }
                return response
            } else {
                Log.e(TAG, "获取温湿度数据失败: ${result.exceptionOrNull()!!.message}")
                return null
            }
        } catch (e: Exception) {
            Log.e(TAG, "获取温湿度数据失败 catch error:", e)
            return null
        }
    }

    /**
     * 判断设备是否支持湿度传感器
     */
    private suspend fun isSupportHumidity(context: Context, deviceid: String): Boolean {
        // A device that the repository does not know returns false at once. A sub-device is one
        // whose parentid equals StaticDataManager.getDeviceID().
        val isSubDevice = DeviceRepository.getInstance(context).getDeviceById(deviceid)?.let { device ->
            device.parentid == StaticDataManager.getDeviceID()
        } ?: return false

        return if (isSubDevice) {
            // Sub-devices ask the zigbee service for the "humidity" capability, and a null service
            // gives false. Other devices count as supporting humidity only when their cached
            // status has a non-null humidity value, and a missing status also gives false.
            ServiceManager.zigbeeService?.subDeviceSupportsCapability(
                deviceid,
                "humidity"
            )
        } else {
            getDeviceStatus(deviceid)?.let { status ->
                status[HUMIDITY_KEY]!=null
            }
        } ?: false
    }

    /**
     * TEMP is always listed. HUMI is added only when isSupportHumidity passes, so this suspends on
     * the repository lookup.
     */
    override suspend fun getSupportedHistoryTypes(context: Context, deviceid: String): List<HistoryType> {
        if (isSupportHumidity(context, deviceid)) {
            return listOf(HistoryType.TEMP, HistoryType.HUMI)
        } else {
            return listOf(HistoryType.TEMP)
        }
    }

    /**
     * Strings are parsed through BigDecimal and truncated, so "25.7" gives 25 and "abc" gives
     * null. Numbers are truncated the same way, and any other type gives null.
     */
    fun Any?.toIntOrNull(): Int? {
        return when (this) {
            is String -> this.runCatching { this.toBigDecimalOrNull()?.toInt() }.getOrNull()
            is Number -> this.toInt()
            else -> null
        }
    }

    /**
     * Strings that are not numeric give null instead of throwing. A null receiver, which is what
     * the ?.toString() calls in shouldCancelDelay produce for missing keys, also gives null.
     */
    fun Any?.toFloatOrNull(): Float? {
        return when (this) {
            is String -> runCatching { this.toFloat() }.getOrNull()
            is Number -> this.toFloat()
            else -> null
        }
    }

    override fun getCurrentHumidity(
        onlineStatus: OnlineStatus,
        thingID: String
    ): Flow<String>? {
        // Each emitted property value becomes its string form, so a null emission becomes the text
        // "null" before it reaches formatting.
        return getPropertyFlow(onlineStatus, thingID, HUMIDITY_KEY)?.map { "$it" }
    }

    override fun getCurrentTemperature(
        onlineStatus: OnlineStatus,
        thingID: String
    ): Flow<String>? {
        return getPropertyFlow(onlineStatus, thingID, TEMPERATURE_KEY)?.map { "$it" }
    }

    override fun getUnitFlow(
        onlineStatus: OnlineStatus,
        thingID: String
    ): Flow<Any?>? {
        // When no live property flow exists, this falls back to a one-shot flow of the cached
        // unit, which may be null.
        return getPropertyFlow(onlineStatus, thingID, UNIT_KEY) ?:
        flowOf(getDeviceStatus(thingID)?.get(UNIT_KEY))
    }

    override fun getUnit(thingID: String): String {
        // Unit code 1 gives ℉ (U+2109), while any other code, a non-numeric value or no status
        // gives ℃ (U+2103).
        return getDeviceStatus(thingID)?.get(UNIT_KEY)?.toString()?.toIntOrNull()?.let {
            if (it == 1) "\u2109" else "\u2103"
        } ?: "\u2103"
    }

    internal fun getCurrentTemperatureF(
        onlineStatus: OnlineStatus,
        deviceId: String
    ): Flow<String>? {
        return getPropertyFlow(onlineStatus, deviceId, TEMPERATURE_F_KEY)?.map { "$it" }
    }

    override val temperatureKey: String get() {
        return TEMPERATURE_KEY
    }

    override suspend fun getCardShowInfo(
        context: Context,
        onlineStatus: OnlineStatus,
        deviceId: String
    ): Flow<Map<String, Any?>>? {
        // Humidity support is checked once, when the flow is built. Later emissions reuse this
        // value even if the device's capabilities change.
        val isSupportHumidity = isSupportHumidity(context, deviceId)
        if (!isSupportHumidity) {
            Log.d(TAG, "Device does not support humidity measurement")
        }

        // If any of these four flows is unavailable, the whole card flow is null, and this
        // includes the humidity flow for devices without humidity.
        val temperatureFlow = getCurrentTemperature(onlineStatus, deviceId) ?: return null
        val humidityFlow = getCurrentHumidity(onlineStatus, deviceId) ?: return null
        val unitFlow = getUnitFlow(onlineStatus, deviceId) ?: return null
        val temperatureFFlow = getCurrentTemperatureF(onlineStatus, deviceId) ?: return null

        // 获取舒适度状态
        val tempComfortFlow = getPropertyFlow(onlineStatus, deviceId, TEMP_COMFORT)?.filter { it == null || it is Number } ?: return null
        val humiComfortFlow = getPropertyFlow(onlineStatus, deviceId, HUMI_COMFORT)?.filter { it == null || it is Number } ?: return null

        // 使用combine来组合多个flow，任何一个flow更新都会触发buildCardInfo
        val temperatureInfoFlow = combine(
            temperatureFlow,
            temperatureFFlow,
            unitFlow
        ) { tempC, tempF, unit ->
            TempInfo(tempC, tempF, unit)
        }

        // combine emits only after both comfort flows have produced a first value, and from then
        // on it re-emits on every change to either one.
        val comfortStatusFlow = combine(
            tempComfortFlow,
            humiComfortFlow
        ) { tempComfort, humiComfort ->
            ComfortInfo(tempComfort as? Number, humiComfort as? Number)
        }

        // Because every nested combine waits for a first value from each source, no card is
        // emitted until all seven property flows have emitted at least once.
        return combine(
            temperatureInfoFlow,
            humidityFlow,
            comfortStatusFlow
        ) { temperatureInfo, humidity, comfortInfo ->
            buildCardInfo(
                tempC = temperatureInfo.tempC,
                tempF = temperatureInfo.tempF,
                humidity = humidity,
                unit = temperatureInfo.unit,
                isSupportHumidity = isSupportHumidity,
                tempComfort = comfortInfo.tempComfort,
                humiComfort = comfortInfo.humiComfort
            )
        }
    }

    // 舒适度信息数据类
    private data class ComfortInfo(
        val tempComfort: Number?,
        val humiComfort: Number?
    )

    /**
     * Groups the three temperature-related flows so that the outer combine needs only three
     * inputs.
     */
    private data class TempInfo(
        val tempC: String?,
        val tempF: String?,
        val unit: Any?
    )

    /**
     * Both temperatures are always formatted, but only one is shown. For example, tempC "25.0",
     * tempF "77.0" and unit 1 show the formatted tempF with ℉, and any unit other than 1 shows
     * tempC with ℃.
     */
    private fun buildCardInfo(
        tempC: Any?,
        tempF: Any?,
        humidity: Any?,
        unit: Any?,
        isSupportHumidity: Boolean,
        tempComfort: Number?,
        humiComfort: Number?
    ): Map<String, Any?> {
        val formattedTempC = formatTemperature(tempC)
        val formattedTempF = formatTemperature(tempF)
        val formattedHumidity = formatHumidity(humidity)
        val unitInt = unit?.toString()?.toIntOrNull()
        val unitText = if (unitInt != null && unitInt == 1) "\u2109" else "\u2103"
        val result = mutableMapOf<String, Any?>()
        /**
         * With humidity support the map also carries humidity, "%RH", humiComfort and the type
         * "TemperatureHumidity". Without it only the temperature fields and tempComfort are set,
         * with the type "Temperature".
         */
        if (isSupportHumidity) {
            result.putAll(
                mapOf(
                    "temperature" to if (unitText == "\u2109") formattedTempF else formattedTempC,
                    "humidity" to formattedHumidity,
                    "temperatureUnit" to unitText,
                    "humidityUnit" to "%RH",
                    "type" to "TemperatureHumidity",
                    "tempComfort" to getTempComfort(tempComfort),
                    "humiComfort" to getHumiComfort(humiComfort)
                )
            )
        } else {
            result.putAll(
                mapOf(
                    "temperature" to if (unitText == "\u2109") formattedTempF else formattedTempC,
                    "temperatureUnit" to unitText,
                    "type" to "Temperature",
                    "tempComfort" to getTempComfort(tempComfort),
                )
            )
        }
        return result

    }

    /**
     * toInt truncates, so 1.9 maps to "tem_low". Null and any code outside 0–2 fall back to the
     * neutral "tem".
     */
    private fun getTempComfort(tempComfort: Number?): String {
        return when(tempComfort?.toInt()){
            0 -> "tem"
            1 -> "tem_low"
            2 -> "tem_height"
            else -> "tem"
        }
    }

    /**
     * Same mapping as getTempComfort but with "hum" keys; null or unknown codes give "hum".
     */
    private fun getHumiComfort(humiComfort: Number?): String {
        return when(humiComfort?.toInt()) {
            0 -> "hum"
            1 -> "hum_low"
            2 -> "hum_height"
            else -> "hum"
        }
    }



    /**
     * transformLatest cancels the running combine whenever the online status changes and restarts
     * it with the property flows for the new status. A missing property flow is replaced by
     * flowOf(null), which emits one null; combine keeps that last value. Each string starts with
     * U+200E so that the unit symbol stays after the number in right-to-left layouts. Humidity is
     * always included here, even for devices without humidity.
     */
    override fun getHumitureFlow(thingID: String): Flow<Humiture> {
        return DeviceStatusManager.observeAllOnlineStatus(thingID)
            .transformLatest { onlineStatus ->
                emitAll(
                    combine(
                        getCurrentTemperature(onlineStatus, thingID) ?: flowOf(null),
                        getCurrentTemperatureF(onlineStatus, thingID) ?: flowOf(null),
                        getCurrentHumidity(onlineStatus, thingID) ?: flowOf(null)
                    ) { temperature, temperatureF, humidity ->
                        Log.d(TAG, "温湿度 ${temperature} ${temperatureF} ${humidity}")
                        val formattedTempC = formatTemperature(temperature)
                        val formattedTempF = formatTemperature(temperatureF)
                        val formattedHumidity = formatHumidity(humidity)
                        Humiture(
                            "\u200e$formattedTempC\u2103",
                            "\u200e$formattedTempF\u2109",
                            "\u200e$formattedHumidity%RH"
                        )
                    }
                )
            }
    }

    /**
     * True for a null list, for an empty list (all on an empty list is true) and for a list that
     * holds only nulls.
     */
    private fun List<Double?>?.allNullOrEmpty(): Boolean {
        return this == null || all { it == null }
    }

    override fun isInRange(
        key: String,
        value: Any,
        oldDeviceStatus: Map<String, Any?>?,
        newDeviceStatus: Map<String, Any?>
    ): Boolean {
        return sceneDelegate.isInRange(key,value,oldDeviceStatus,newDeviceStatus)
    }

    override fun paramsKeyTransform(key: String): String {
        return sceneDelegate.paramsKeyTransform(key)
    }

    override fun isInRangeAndCrossValues(
        relatedId: String,
        inRange: Boolean
    ): Boolean {
      return sceneDelegate.isInRangeAndCrossValues(relatedId,inRange)
    }

    /**
     * 根据最新状态判断是否需要取消延时任务
     * 仅处理温度/湿度阈值相关的参数
     */
    override fun shouldCancelDelay(triggerSource: TriggerSource, newDeviceStatus: Map<String, Any?>): Boolean {
        // Without device params there is nothing to compare, so the delay is kept.
        val params = triggerSource.deviceParams ?: return false

        // 支持的阈值字段
        val supportedKeys = listOf("temperatureMin", "temperatureMax", "humidityMin", "humidityMax")

        // 读取最新环境值
        val latestTemp = newDeviceStatus[TEMPERATURE_KEY]?.toString().toFloatOrNull()
        val latestHumidity = newDeviceStatus[HUMIDITY_KEY]?.toString().toFloatOrNull()

        // Keys outside supportedKeys and thresholds that do not parse (a null value becomes
        // "null") are skipped. The first violated threshold returns true. For example,
        // {temperatureMin: "20", humidityMax: "60"} with temperature 21 and humidity 65 passes the
        // minimum, fails the maximum and cancels.
        params.forEach { (k, v) ->
            if (!supportedKeys.contains(k)) return@forEach
            val threshold = v.toString().toFloatOrNull() ?: return@forEach
            // Bounds are inclusive: a reading equal to a threshold does not cancel.
            when (k) {
                "temperatureMin" -> {
                    // 最小阈值：最新值不在阈值范围则取消
                    if (latestTemp == null || latestTemp < threshold) return true
                }
                "temperatureMax" -> {
                    // 最大阈值：最新值不在阈值范围则取消
                    if (latestTemp == null || latestTemp > threshold) return true
                }
                "humidityMin" -> {
                    if (latestHumidity == null || latestHumidity < threshold) return true
                }
                "humidityMax" -> {
                    if (latestHumidity == null || latestHumidity > threshold) return true
                }
            }
        }
        return false
    }

    override fun isTriggerParamsStatusChanged(
        triggerParams: Map<String, Any?>,
        oldStatus: Map<String, Any?>?,
        newStatus: Map<String, Any?>
    ): Boolean {
        // 场景首次触发时直接视为已变化
        if (isSceneFirstTrigger) {
            // The first call returns before any comparison, so a scene always sees a change on its
            // first evaluation.
            isSceneFirstTrigger = false
            return true
        }

        // With no previous status, new keys are matched against trigger params as they are,
        // without the Min/Max expansion used below.
        if (oldStatus == null) {
            // 如果是第一次接收状态，检查当前状态是否包含任何触发参数
            return newStatus.keys.any { key ->
                triggerParams.containsKey(key)
            }
        }

        // 计算新旧状态中所有不同的key
        val changedKeys = mutableSetOf<String>()

        // 检查所有新状态中的key
        newStatus.forEach { (key, newValue) ->
            val oldValue = oldStatus[key]
            if (oldValue != newValue) {
                changedKeys.add(key)
            }
        }

        // 检查新状态中有但旧状态中没有的key
        changedKeys.addAll(newStatus.keys - oldStatus.keys)

        // 检查旧状态中有但新状态中没有的key
        changedKeys.addAll(oldStatus.keys - newStatus.keys)
        // Trigger params name thresholds, not raw readings, so a changed "humidity" becomes
        // "humidityMin" and "humidityMax" and matches a param such as humidityMax. "temperatureF"
        // expands to "temperatureFMin" and "temperatureFMax".
        val allChangedKeys = changedKeys.flatMap { key ->
            when (key) {
                TEMPERATURE_KEY, HUMIDITY_KEY, TEMPERATURE_F_KEY-> listOf("${key}Min", "${key}Max")
                else -> listOf(key)
            }
        }.toSet()

        // 检查是否有任何触发参数的key发生变化
        Log.d(TAG,  "LocalSceneExecutor isTriggerParamsStatusChanged changedKeys: $allChangedKeys")
        return allChangedKeys.any { key ->
            triggerParams.containsKey(key)
        }
    }

    /**
     * Readings are scaled up by the thresholds: a source temperature of 23.5 gives
     * remoteTemperature 2350 and remoteTemperatureF (23.5×1.8+32)×100 = 7430. A missing trigTime
     * aborts with null. A remote key is added only when its source value is non-null, while
     * trigTime and ASYNC are always present.
     */
    override fun getSourceHumitureUpdatedParams(sourceHumitureData: SourceHumitureData): Map<String, Any>? {
        val temperature = sourceHumitureData.temperature
        val humidity = sourceHumitureData.humidity

        val trigTime = sourceHumitureData.trigTime ?: run {
            Logger.e(TAG, "远程温度源更新 trigTime 为 null")
            return null
        }

        val currentTemperatureThreshold = currentTemperatureThreshold
        val currentHumidityThreshold = currentHumidityThreshold
        // 计算温度值
        val remoteTemperature = temperature?.let { it * currentTemperatureThreshold }
        val remoteTemperatureF = temperature?.let { ((it * 1.8 + 32) * currentTemperatureThreshold) }
        val remoteHumidity = humidity?.let { it * currentHumidityThreshold }

        return buildMap {
            put("trigTime", trigTime)
            put("ASYNC", 2)

            remoteTemperature?.let { put("remoteTemperature", it) }
            remoteTemperatureF?.let { put("remoteTemperatureF", it) }
            remoteHumidity?.let { put("remoteHumidity", it) }
        }
    }

    /**
     * Reverses the ×100 scaling, so a stored temperature of 2350 gives 23.5. trigTime is passed on
     * only when the status holds it as a String.
     */
    override fun getSourceHumitureData(thingID: String): SourceHumitureData {
        // 获取远程温度
        val currentTemperature = DeviceStatusManager.getStatusProperty(thingID, TEMPERATURE_KEY).toFloatOrNull()
        val rawTemperature = currentTemperature?.div(currentTemperatureThreshold)

        // 获取远程湿度
        val currentHumidity = DeviceStatusManager.getStatusProperty(thingID, HUMIDITY_KEY).toFloatOrNull()
        val rawHumidity = currentHumidity?.div(currentHumidityThreshold)

        return SourceHumitureData(
            temperature = rawTemperature,
            humidity = rawHumidity,
            trigTime = DeviceStatusManager.getStatusProperty(thingID, TRIG_TIME_KEY) as? String
        )
    }

    /**
     * True only when the status holds a Boolean true. A missing, null or non-Boolean value gives
     * false.
     */
    override fun isFrequentMode(thingID: String): Boolean {
        val onlineState = DeviceStatusManager.getOnlineStatusByDeviceId(thingID)
        val frequency = getDeviceStatusProperty(onlineState, thingID, FREQUENT_MODE)?.let { it as? Boolean }
        return frequency ?: false
    }

    /**
     * A sequence that does not parse falls back to the current time. The value is truncated to the
     * minute and moved back one minute, so 10:15:42.300 gives an endTime of 10:14:00. The
     * unparsed-or-fallback millisecond value is returned as trigTime.
     */
    override fun getFrequentModeHumitureParams(
        thingID: String,
        temperature: Float?,
        humidity: Float?,
        sequence: String
    ): Map<String, Any>? {
        val onlineState = DeviceStatusManager.getOnlineStatusByDeviceId(thingID)
        // 解析 sequence 为毫秒时间戳，失败时使用当前时间
        val sequenceLong = sequence.toLongOrNull() ?: System.currentTimeMillis()
        // 当前时间
        val currentDateTime = DateTimeUtil.getLocalDateTime(sequenceLong)
        // 清除秒和毫秒
        val currentSafeDateTime = currentDateTime.truncatedTo(ChronoUnit.MINUTES)
        // 当前state的记录时间，减1分钟
        val triggerTimeTimestamp = DateTimeUtil.parseToTimestamp(currentSafeDateTime.minusMinutes(1)).toString()

        // The current status values are the defaults and are used as they are. They are replaced
        // only when the caller supplies a reading, and then that reading is scaled ×100; for
        // example, temperature 21f gives 2100 and about 6980 in Fahrenheit.
        var temperatureReal = getDeviceStatusProperty(onlineState, thingID, TEMPERATURE_KEY).toFloatOrNull()
        var temperatureRealF = getDeviceStatusProperty(onlineState, thingID, TEMPERATURE_F_KEY).toFloatOrNull()
        var humidityReal = getDeviceStatusProperty(onlineState, thingID, HUMIDITY_KEY).toFloatOrNull()

        temperature?.let {
            temperatureReal = it * currentTemperatureThreshold
        }
        temperature?.let {
            temperatureRealF = (( it * 1.8f) + 32) * currentTemperatureThreshold
        }
        humidity?.let {
            humidityReal = it * currentHumidityThreshold
        }

        Logger.i(TAG, "getFrequentModeHumitureParams: temperatureReal=$temperatureReal humidityReal=$humidityReal")

        // All three values must be present after the defaults and overrides are applied, or the
        // method returns null.
        if (temperatureReal == null || temperatureRealF == null || humidityReal == null) {
            Logger.e(TAG, "getFrequentModeHumitureParams Fail: 获取到温度或湿度为 null")
            return null
        }

        // Each reading is wrapped in a one-element list.
        val historyParams = mapOf(
            "temperatureReal" to listOf(temperatureReal),
            "temperatureRealF" to listOf(temperatureRealF),
            "humidityReal" to listOf(humidityReal),
            "endTime" to triggerTimeTimestamp,
            "trigTime" to sequenceLong
        )
        return historyParams
    }

    /**
     * Both thresholds are fixed at 100. Outgoing remote and frequent-mode values are multiplied by
     * them, and getSourceHumitureData divides by them.
     */
    override val currentHumidityThreshold: Float get() {
        return 100f
    }

    override val currentTemperatureThreshold: Float get() {
        return 100f
    }
}
