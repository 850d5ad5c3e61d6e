/*
 * Turns the device status of a temperature, humidity and pressure sensor into flows and snapshot
 * values for home and info cards, scene conditions and history charts. Live readings come from
 * getPropertyFlow one key at a time. The card methods combine value, unit and comfort-status flows
 * and divide raw numbers by the 100f thresholds before display. The scene range checks all go to
 * one shared SceneRangeValueDelegate. shouldCancelDelay compares a new status map with a trigger's
 * bounds, and getChartSourceData turns an HTTP history response into three hourly series.
 */
package com.galrenex.common.protocol.uiids

import android.content.Context
import android.util.Log
import com.galrenex.common.db.entity.TriggerSource
import com.galrenex.common.http.HttpClient
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.ChartSourceParsedData
import com.galrenex.common.model.ComfortStatus
import com.galrenex.common.model.HistoryParsedData
import com.galrenex.common.model.Humiture
import com.galrenex.common.model.SourceHumitureData
import com.galrenex.common.protocol.api.GetDeviceUsageDataRequest
import com.galrenex.common.protocol.delegate.SceneRangeValueDelegate
import com.galrenex.common.protocol.functions.HomeHumitureFunction
import com.galrenex.common.protocol.functions.InfoShowCardFunction
import com.galrenex.common.protocol.functions.LocalSceneDelayFunction
import com.galrenex.common.protocol.functions.LocalSceneFunction
import com.galrenex.common.protocol.functions.PressureUnit
import com.galrenex.common.protocol.functions.PressureUnitFunction
import com.galrenex.common.protocol.functions.SceneRangeValueFunction
import com.galrenex.common.protocol.functions.SensorHumidityFunction
import com.galrenex.common.protocol.functions.SensorPressureFunction
import com.galrenex.common.protocol.functions.SensorTemperatureFunction
import com.galrenex.common.protocol.functions.ThermostatRemoteSourceFunction
import com.galrenex.common.protocol.functions.UnitFunction
import com.galrenex.common.utils.DateTimeUtil
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import java.util.Locale

/**
 * Raw readings are divided by the 100f thresholds for display and multiplied back for scenes, so a
 * stored 2350 shows as 23.5 and a scene value of 23.5 becomes 2350.0.
 */
class UIID7057Protocol :
    BaseProtocol(),
    SensorHumidityFunction,
    SensorTemperatureFunction,
    SensorPressureFunction,
    InfoShowCardFunction,
    HomeHumitureFunction,
    SceneRangeValueFunction,
    LocalSceneFunction,
    ThermostatRemoteSourceFunction,
    UnitFunction,
    PressureUnitFunction,LocalSceneDelayFunction {
    /**
     * Keys of the device status map, read both through flows and through snapshot lookups.
     */
    companion object {
        private const val TAG = "UIID7057Protocol"
        private const val HUMIDITY_KEY = "humidity"
        private const val TEMPERATURE_KEY = "temperature"
        /**
         * A separate Fahrenheit reading, shown only when the temperature unit is 1.
         */
        private const val TEMPERATURE_F_KEY = "temperatureF"
        /**
         * A value of 1 selects ℉; any other value, or no value, selects ℃.
         */
        private const val UNIT_KEY = "tempUnit"
        private const val TRIG_TIME_KEY = "trigTime"
        private const val HUMI_COMFORT_STAUS = "humiComfortStatus"
        private const val TEMP_COMFORT_STAUS = "tempComfortStatus"
        private const val PRESSURE_COMFORT_STAUS = "pressureComfortStatus"
        private const val PRESSURE_KEY = "pressure"
        private const val PRESSURE_M_KEY = "pressureM"
        /**
         * A value of 1 selects mmHg and the pressureM reading; anything else selects hPa.
         */
        private const val PRESSURE_UNIT_KEY = "pressureUnit"
    }

    /**
     * Returns null when getPropertyFlow has no flow for this status; callers swap in flowOf(null)
     * so that combine still emits.
     */
    override fun getCurrentHumidity(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<String?>? {
        return getPropertyFlow(onlineStatus, thingID, HUMIDITY_KEY)?.map { it?.toString() }
    }

    override fun getCurrentTemperature(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<String?>? {
        return getPropertyFlow(onlineStatus, thingID, TEMPERATURE_KEY)?.map { it?.toString() }
    }

    /**
     * Not part of any interface; only the temperature card uses it, when the unit is ℉.
     */
    internal fun getCurrentTemperatureF(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<String?>? {
        return getPropertyFlow(onlineStatus, thingID, TEMPERATURE_F_KEY)?.map { it?.toString() }
    }

    override fun getUnitFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<String> {
        // toIntOrNull here is the member extension below, so 1, "1" and 1.9 all give ℉, while
        // "1.0" fails to parse and gives ℃; with no flow the unit stays ℃ for good.
        return getPropertyFlow(onlineStatus, thingID, UNIT_KEY)?.map { if (it.toIntOrNull() == 1) "\u2109" else "\u2103" }
            ?: flowOf("\u2103")
    }

    /**
     * Snapshot version of getUnitFlow with the same rule, read once from the current device
     * status.
     */
    override fun getUnit(thingID: String): String {
        val tempUnit = getDeviceStatus(thingID)?.get(UNIT_KEY).toIntOrNull()
        return if (tempUnit == 1) {
            "\u2109"
        } else {
            "\u2103"
        }
    }

    /**
     * flatMapLatest drops the previous combine each time the online status changes. combine emits
     * only after both inner flows have emitted, which is why a missing flow becomes flowOf(null).
     */
    override fun getHumitureFlow(thingID: String): Flow<Humiture?> {
        return DeviceStatusManager.observeAllOnlineStatus(thingID)
            .flatMapLatest { onlineStatus ->
                combine(
                    getCurrentTemperature(onlineStatus, thingID) ?: flowOf(null),
                    getCurrentHumidity(onlineStatus, thingID) ?: flowOf(null)
                ) { temperature, humidity ->
                    Humiture(temperature, humidity)
                }
            }
    }

    /**
     * Values are divided by the thresholds, so a raw "2350" becomes 23.5f; a value that is not
     * numeric gives null. A trigTime that is not a String also gives null.
     */
    override fun getSourceHumitureData(thingID: String): SourceHumitureData {
        val temp = DeviceStatusManager.getStatusProperty(thingID, TEMPERATURE_KEY).toFloatOrNull()
            ?.div(currentTemperatureThreshold)
        val humi = DeviceStatusManager.getStatusProperty(thingID, HUMIDITY_KEY).toFloatOrNull()
            ?.div(currentHumidityThreshold)
        return SourceHumitureData(
            temp,
            humi,
            DeviceStatusManager.getStatusProperty(thingID, TRIG_TIME_KEY) as? String
        )
    }

    override val temperatureKey: String
        get() = TEMPERATURE_KEY

    /**
     * All three thresholds are divisors for display; they are not comparison limits.
     */
    override val currentTemperatureThreshold: Float
        get() = 100f

    override val currentHumidityThreshold: Float
        get() = 100f

    override val currentPressureThreshold: Float
        get() = 100f


    /**
     * Inverse of the display division: 23.5 becomes 2350.0 in server units.
     */
    override fun getServerSceneTemperature(value: Number): Number {
        return value.toFloat() * currentTemperatureThreshold
    }

    /**
     * All four SceneRangeValueFunction methods forward to this one instance, so any state it keeps
     * is shared by every call on this protocol object.
     */
    val sceneDelegate = SceneRangeValueDelegate()

    // 实现 SceneRangeValueFunction 的方法，直接委托给 delegate
    override fun paramsKeyTransform(key: String): String {
        return sceneDelegate.paramsKeyTransform(key)
    }

    override fun recordLastConditionStatus(key: String, status: Boolean) {
        sceneDelegate.recordLastConditionStatus(key, status)
    }

    override fun isInRangeAndCrossValues(relatedId: String, inRange: Boolean): Boolean {
        return sceneDelegate.isInRangeAndCrossValues(relatedId, inRange)
    }

    override fun isInRange(
        key: String,
        value: Any,
        oldDeviceStatus: Map<String, Any?>?,
        newDeviceStatus: Map<String, Any?>
    ): Boolean {
        return sceneDelegate.isInRange(key, value, oldDeviceStatus, newDeviceStatus)
    }

    // 实现 SensorPressureFunction 的方法
    override fun getCurrentPressure(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<String?>? {
        // Pressure reading in the default unit; getPressureCardInfo picks it unless the unit is
        // MmHg.
        return getPropertyFlow(onlineStatus, thingID, PRESSURE_KEY)?.map { it?.toString() }
    }

    override fun getCurrentPressureM(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<String?>? {
        // Pressure reading in the MmHg unit, picked by getPressureCardInfo when that unit is
        // active.
        return getPropertyFlow(onlineStatus, thingID, PRESSURE_M_KEY)?.map { it?.toString() }
    }

    /**
     * Null gives "--"; otherwise the string is parsed and divided, e.g. "2350" with threshold 100
     * gives "23.5". Locale.US keeps the decimal point as a dot on every device locale.
     */
    fun adjustedValue(
        value: String?,
        formatString: String = "%.1f",
        threshold: Float = 1.0f
    ): String {
        return value?.let {
            String.format(Locale.US, formatString, it.toFloat() / threshold)
        } ?: "--"
    }

    /**
     * Matches the raw value to a ComfortStatus name ignoring case, so "low" gives LOW; a value
     * that matches no name, or a null one, gives null.
     */
    fun getComfortStatusFlow(
        key: String,
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<ComfortStatus?>? {
        return getPropertyFlow(onlineStatus, thingID, key)?.map { raw ->
            ComfortStatus.values().firstOrNull { status -> status.name.equals(raw?.toString(), ignoreCase = true) }
        }
    }

    /**
     * Builds three card flows and joins them into one map keyed temperatureInfo, humidityInfo and
     * pressureInfo. The map is emitted only after each card flow has emitted at least once.
     */
    override suspend fun getCardShowInfo(
        context: Context,
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any?>? {
        try {
            val temperatureCardInfo = getTemperatureCardInfo(onlineStatus, thingID)
            val humidityCardInfo = getHumidityCardInfo(onlineStatus, thingID)
            val pressureCardInfo = getPressureCardInfo(onlineStatus, thingID)
            return combine(
                temperatureCardInfo,
                humidityCardInfo,
                pressureCardInfo
            ) { temperatureTriple, humidityPair, pressureTriple ->

                // 构建最终结果
                mapOf(
                    "temperatureInfo" to temperatureTriple,
                    "humidityInfo" to humidityPair,
                    "pressureInfo" to pressureTriple
                )
            }
        } catch (e: Exception) {
            // Any exception while building the flows ends with null instead of a flow.
            Logger.e(TAG, "getCardShowInfo Fail: $e")
            return null
        }
    }

    // 获取温度卡片信息（Triple：温度值，温度单位，比较结果）
    private fun getTemperatureCardInfo(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Triple<String, String, String>> {
        // Never null; it falls back to a constant ℃.
        val unitFlow = getUnitFlow(onlineStatus, thingID)
        val temperatureCFlowNullable = getCurrentTemperature(onlineStatus, thingID)?: flowOf(null)
        val temperatureFFlowNullable = getCurrentTemperatureF(onlineStatus, thingID) ?: flowOf(null)
        val comfortStatusFlowNullable = getComfortStatusFlow(TEMP_COMFORT_STAUS, onlineStatus, thingID) ?: flowOf(null)

        // Each missing source was replaced by flowOf(null) above, so all four inputs emit and
        // combine can produce values.
        return combine(
            unitFlow,
            temperatureCFlowNullable,
            temperatureFFlowNullable,
            comfortStatusFlowNullable
        ) { unit, temperatureC, temperatureF, comfortStatus ->

            Log.d(TAG, "当前温度数据：temperatureC=$temperatureC | tempComfortStatus=$comfortStatus")

            // 最终使用的温度值
            val adjusted = when (unit) {
                "\u2109" -> adjustedValue(temperatureF, threshold = currentTemperatureThreshold)
                else -> adjustedValue(temperatureC, threshold = currentTemperatureThreshold)
            }

            // A null or unmatched status falls to "unknown"; the other keys are used as written.
            val statusKey = when (comfortStatus) {
                ComfortStatus.COMFORT -> "tem"
                ComfortStatus.LOW -> "tem_low"
                ComfortStatus.HIGH -> "tem_height"
                else -> "unknown"
            }

            // For example, a unit of ℃, temperature "2350" and status COMFORT give ("23.5", "℃",
            // "tem").
            Triple(adjusted, unit, statusKey)
        }
    }

    //获取湿度卡片信息（Pair：湿度值，比较结果）
    private fun getHumidityCardInfo(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Pair<String, String>> {

        val humidityFlowNullable = getCurrentHumidity(onlineStatus, thingID) ?: flowOf(null)
        val comfortStatusFlowNullable = getComfortStatusFlow(HUMI_COMFORT_STAUS, onlineStatus, thingID) ?: flowOf(null)

        return combine(
            humidityFlowNullable,
            comfortStatusFlowNullable
        ) { humidity: String?, comfortStatus: ComfortStatus? ->
            Log.d(TAG, "当前湿度数据：humidity=$humidity | humidityComfortStatus=$comfortStatus")
            // A null humidity gives "--", because of adjustedValue.
            val adjusted = adjustedValue(humidity, threshold = currentHumidityThreshold)
            val statusKey = when (comfortStatus) {
                ComfortStatus.COMFORT -> "hum"
                ComfortStatus.LOW -> "hum_low"
                ComfortStatus.HIGH -> "hum_height"
                else -> "unknown"
            }
            // For example, humidity "4560" and LOW give ("45.6", "hum_low").
            Pair(adjusted, statusKey)
        }
    }

    //获取气压卡片信息（Triple：气压值，气压单位，比较结果）
    private fun getPressureCardInfo(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Triple<String, String, String>> {
        // Never null; it falls back to a constant hPa.
        val currentPressureUnitFlow = getCurrentPressureUnitFlow(onlineStatus, thingID)
        val pressureFlowNullable = getCurrentPressure(onlineStatus, thingID) ?: flowOf(null)
        val pressureMFlowNullable = getCurrentPressureM(onlineStatus, thingID) ?: flowOf(null)
        val comfortStatusFlowNullable = getComfortStatusFlow(PRESSURE_COMFORT_STAUS, onlineStatus, thingID) ?: flowOf(null)

        return combine(
            currentPressureUnitFlow,
            pressureFlowNullable,
            pressureMFlowNullable,
            comfortStatusFlowNullable
        ) { unit, pressure, pressureM, comfortStatus ->

            Log.d(TAG, "当前气压数据：pressure=$pressure | pressureComfortStatus=$comfortStatus")

            // MmHg reads the pressureM field; hPa and any other unit read the pressure field, both
            // divided by 100.
            val adjusted = when (unit) {
                PressureUnit.MmHg -> adjustedValue(pressureM, "%.1f", currentPressureThreshold)
                else -> adjustedValue(pressure, "%.1f", currentPressureThreshold)
            }

            val statusKey = when (comfortStatus) {
                ComfortStatus.COMFORT -> "pressure"
                ComfortStatus.LOW -> "pressure_low"
                ComfortStatus.HIGH -> "pressure_height"
                else -> "unknown"
            }

            // The unit goes out as its value, not as the enum itself.
            Triple(adjusted, unit.value, statusKey)
        }
    }

    // 获取图表源数据的方法
    override suspend fun getChartSourceData(
        context: Context,
        dataType: InfoShowCardFunction.ChartDataType,
        deviceId: String
    ): Map<String, Any>? {
        // Whatever dataType is passed, the request always asks for the HOURLY date type.
        try {
            // 构建请求对象
            val requestBean = GetDeviceUsageDataRequest(
                context = context,
                deviceId = deviceId,
                dateType = InfoShowCardFunction.ChartDataType.HOURLY.value
            )

// 执行请求（挂起函数）
            val result = HttpClient.getInstance().execute(requestBean)
            // These hour labels are paired with all three series in the ChartSourceParsedData.
            val hours = DateTimeUtil.getPrevious24Hours()
            val historyDataList = arrayListOf<HistoryParsedData>()
// 处理返回结果
            if (result.isSuccess) {
                val response = result.getOrNull()
                // A null response or missing history gives an empty series, so the list always
                // holds three entries in the order temperature, humidity, pressure.
                val temperatureHistory = formatHourlyData(
                    hourly = response?.tempHistory?.hourly
                )
                historyDataList.add(
                    HistoryParsedData(
                        "temperature", temperatureHistory
                    )
                )
                val humHistory = formatHourlyData(
                    hourly = response?.humHistory?.hourly
                )
                historyDataList.add(
                    HistoryParsedData(
                        "humidity", humHistory
                    )
                )
                val pressureHistory = formatHourlyData(
                    hourly = response?.pressureHistory?.hourly
                )
                historyDataList.add(
                    HistoryParsedData(
                        "pressure", pressureHistory
                    )
                )
                return mapOf("data" to ChartSourceParsedData(hours, historyDataList))
            } else {
                // 处理错误
                val error = result.exceptionOrNull()
                // A failed result becomes an exception, so the single catch below handles it like
                // any other error.
                throw IllegalStateException(error?.message ?: "unknown error")
            }
        } catch (e: Exception) {
            Log.e(TAG, "获取历史数据失败 catch error:", e)
            // Any failure, network or parsing, ends with null and no partial data.
            return null
        }
    }

    override fun getCurrentPressureUnitFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<PressureUnit> {
        return getPropertyFlow(onlineStatus, thingID, PRESSURE_UNIT_KEY)?.map {
            if (it.toIntOrNull() == 1) PressureUnit.MmHg else PressureUnit.HPa
        }
            ?: flowOf(PressureUnit.HPa)
    }

    override fun getCurrentPressureUnit(
        thingID: String
    ): PressureUnit {
        val tempUnit = DeviceStatusManager.getStatusProperty(thingID, PRESSURE_UNIT_KEY).toIntOrNull()
        return if (tempUnit == 1) {
            PressureUnit.MmHg
        } else {
            PressureUnit.HPa
        }
    }

    /**
     * 是否需要取消延时
     */
    override fun shouldCancelDelay(
        triggerSource: TriggerSource,
        newDeviceStatus: Map<String, Any?>
    ): Boolean {
        // deviceParams is read as key/value entries; only the bound keys listed below count.
        val params = triggerSource.deviceParams

        if (params == null) {
            // With no parameters there is nothing to compare, so the delay is kept.
            return false
        }
        // Only these ten bound names are checked; any other parameter key is skipped.
        val offlineKeys = listOf("temperatureMin", "temperatureMax", "temperatureFMin", "temperatureFMax", "humidityMin", "humidityMax", "pressureMin", "pressureMax", "pressureMMin", "pressureMMax")

        val temperatureStr = newDeviceStatus[TEMPERATURE_KEY]?.toString()
        val temperatureF = newDeviceStatus[TEMPERATURE_F_KEY]?.toString()
        val humidityStr = newDeviceStatus[HUMIDITY_KEY]?.toString()
        val pressureStr = newDeviceStatus[PRESSURE_KEY]?.toString()
        val pressureMStr = newDeviceStatus[PRESSURE_M_KEY]?.toString()

        // The member toFloatOrNull accepts both strings and numbers; anything unparsable becomes
        // null, which below counts as a bound crossed.
        val temperature = temperatureStr?.toFloatOrNull()
        val temperatureFStr = temperatureF?.toFloatOrNull()
        val humidity = humidityStr?.toFloatOrNull()
        val pressure = pressureStr?.toFloatOrNull()
        val pressureM = pressureMStr?.toFloatOrNull()

        // 当前测量值缺失时也视为满足取消条件
        val meetOfflineDelayCondition = params.any { (key, rawValue) ->
            if(!offlineKeys.contains(key)){
                return@any false
            }
            // A bound whose value is not numeric never triggers cancellation.
            val compareValue = rawValue.toString().toFloatOrNull() ?: return@any false
            when (key) {
                "temperatureMax" -> temperature?.let { it > compareValue } ?: true
                "temperatureMin" -> temperature?.let { it < compareValue } ?: true
                "temperatureFMax" -> temperatureFStr?.let { it > compareValue } ?: true
                "temperatureFMin" -> temperatureFStr?.let { it < compareValue } ?: true
                "humidityMax" -> humidity?.let { it > compareValue } ?: true
                "humidityMin" -> humidity?.let { it < compareValue } ?: true
                "pressureMax" -> pressure?.let { it > compareValue } ?: true
                "pressureMin" -> pressure?.let { it < compareValue } ?: true
                "pressureMMax" -> pressureM?.let { it > compareValue } ?: true
                "pressureMMin" -> pressureM?.let { it < compareValue } ?: true
                else -> false
            }
        }
        Log.d(TAG,"是否取消场景触发定时器：${meetOfflineDelayCondition}")
        return meetOfflineDelayCondition
    }

    /**
     * This member extension takes precedence over the standard one inside this class: a String is
     * parsed and gives null on failure, a Number is converted, and any other type gives null.
     */
    fun Any?.toFloatOrNull(): Float? {
        return when (this) {
            is String -> runCatching { this.toFloat() }.getOrNull()
            is Number -> this.toFloat()
            else -> null
        }
    }

    /**
     * A Number is truncated, e.g. 1.9 gives 1; a String must be a plain integer, so "1.0" gives
     * null.
     */
    fun Any?.toIntOrNull(): Int? {
        return when (this) {
            is String -> runCatching { this.toInt() }.getOrNull()
            is Number -> this.toInt()
            else -> null
        }
    }

    /**
     * Converts each Double and reverses the order, so [1.0, 2.0, 3.0] becomes [3.0, 2.0, 1.0].
     * asReversed gives a reversed view of the mapped list, not a separate copy.
     */
    fun formatHourlyData(hourly: List<Double>?): List<Float?> {
        val formattedData =
            hourly?.map { it.toFloatOrNull() }?.asReversed() ?: emptyList<Float?>()
        // A series whose entries are all null is returned as an empty list, the same as a missing
        // one.
        if (formattedData.any { it != null }) {
            return formattedData
        }
        return emptyList()
    }
}
