/*
 * Adapts one air-quality sensor device type to the app's sensor, humiture, info-card and
 * comfort-colour interfaces by turning device properties into flows. Most readers call
 * getPropertyFlow from BaseProtocol with a property key from the companion. They then map the raw
 * value to text or an Int, and a null flow is replaced by flowOf(null) so that combine still runs.
 * The card path joins temperature, humidity, PM2.5, PM10 and CO2 item flows, each paired with a
 * threshold flow decoded into Threshold, into one map. Its comfort keys match those in
 * getComfortLevelColor. The cached product model decides which gas fields are flagged as
 * supported, and chart data comes from a one-off websocket history request decoded from hex.
 */
package com.galrenex.common.protocol.uiids

import android.content.Context
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.manager.device.DeviceStatusManager.OnlineStatus
import com.galrenex.common.model.ChartSourceData
import com.galrenex.common.model.ChartSourceParsedData
import com.galrenex.common.model.HistoryParsedData
import com.galrenex.common.model.Humiture
import com.galrenex.common.protocol.functions.ComfortColorFunction
import com.galrenex.common.protocol.functions.HomeHumitureFunction
import com.galrenex.common.protocol.functions.InfoShowCardFunction
import com.galrenex.common.protocol.functions.SensorGasFunction
import com.galrenex.common.protocol.functions.SensorHumidityFunction
import com.galrenex.common.protocol.functions.SensorPollutantFunction
import com.galrenex.common.protocol.functions.SensorTemperatureFunction
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.service_manager.ServiceManager
import com.google.gson.Gson
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/**
 * Each method builds new flows on every call and nothing in this class caches them, so callers
 * must collect what they get back.
 */
class UIID266Protocol : BaseProtocol(), SensorHumidityFunction, SensorTemperatureFunction,
    SensorPollutantFunction, SensorGasFunction, HomeHumitureFunction, InfoShowCardFunction,
    ComfortColorFunction {

    companion object {
        private const val TAG = "UIID266Protocol"
        private const val HUMIDITY_KEY = "humidity"
        private const val TEMPERATURE_KEY = "temperature"
        private const val TEMPERATURE_F_KEY = "temperatureF"
        private const val PM2_5_KEY = "pm2_5"
        private const val PM10_KEY = "pm10"
        private const val CO2_KEY = "co2"

        /**
         * Property keys whose values are objects that getThresholdFlow decodes into Threshold; a
         * missing property leaves the defaults in the card code in force.
         */
        private const val HUMIDITY_THRESHOLD_KEY = "humiThreshold"
        private const val TEMPERATURE_THRESHOLD_KEY = "tempThreshold"
        private const val PM2_5_THRESHOLD_KEY = "pm2Threshold"
        private const val PM10_THRESHOLD_KEY = "pm10Threshold"
        private const val CO2_THRESHOLD_KEY = "co2Threshold"
        /**
         * Property key for a Boolean flag; any other value, or its absence, counts as false in
         * isSupportPm10ThresholdFlow.
         */
        private const val IS_SUPPORT_PM10_THRESHOLD = "isSupportPm10Threshold"
    }

    /**
     * Maps the device's productModel string to one of two variants. PM turns on the PM2.5 and PM10
     * card flags, CO2 turns on the CO2 flag, and temperature and humidity are flagged for both.
     */
    enum class UIID266ProductModel(val model: String) {
        PM("SAWF-07P"),

        CO2(model = "SAWF-08P");

        companion object {
            /**
             * Exact, case-sensitive match; a null or unlisted model yields null, which the card
             * code treats as supporting neither gas group.
             */
            fun fromModel(model: String?): UIID266ProductModel? {
                return UIID266ProductModel.entries.find { it.model == model }
            }
        }
    }

    /**
     * Returns the value as Int if it is a number, otherwise null.
     */
    fun Any?.safeToInt(): Int? {
        // Number.toInt truncates toward zero, so 23.7 becomes 23 and -1.9 becomes -1; a numeric
        // string such as "23" is not a Number and gives null.
        return when (val value = this) {
            is Number -> value.toInt()
            else -> null
        }
    }

    override fun getCurrentHumidity(
        onlineStatus: OnlineStatus,
        thingID: String
    ): Flow<String?>? {
        // Any property value is turned into text with toString, so an Int 45 and a Double 45.0
        // reach callers as different strings; null stays null.
        return this.getPropertyFlow(onlineStatus, thingID, HUMIDITY_KEY)?.map { it?.toString() }
    }

    /**
     * This getter and the four after it return a constant 1f; the comfort bounds used on the card
     * come from the threshold property flows instead.
     */
    override val currentCO2Threshold: Float get() {
        return 1f
    }

    override val currentHumidityThreshold: Float get() {
        return 1f
    }

    override val currentPM10Threshold: Float get() {
        return 1f
    }

    override val currentPM25Threshold: Float get() {
        return 1f
    }

    override val currentTemperatureThreshold: Float get() {
        return 1f
    }

    override fun getCurrentTemperature(
        onlineStatus: OnlineStatus,
        thingID: String
    ): Flow<String?>? {
        // The Celsius reading; the Fahrenheit reader below reads a separate device property rather
        // than converting this one.
        return this.getPropertyFlow(onlineStatus, thingID, TEMPERATURE_KEY)?.map { it?.toString() }
    }

    fun getCurrentTemperatureF(
        onlineStatus: OnlineStatus,
        thingID: String
    ): Flow<String?>? {
        return this.getPropertyFlow(onlineStatus, thingID, TEMPERATURE_F_KEY)
            ?.map { it?.toString() }
    }

    /**
     * Only widens to Float, e.g. 25 becomes 25.0f; no unit conversion happens here.
     */
    override fun getServerSceneTemperature(value: Number): Number {
        return value.toFloat()
    }

    override val temperatureKey: String get() {
        return TEMPERATURE_KEY
    }

    /**
     * The PM2.5, PM10 and CO2 readers all truncate through safeToInt, so PM10 and CO2 still emit
     * only Int or null despite their Flow<Any?> type.
     */
    override fun getCurrentPM25(
        onlineStatus: OnlineStatus,
        thingID: String
    ): Flow<Int?>? {
        return this.getPropertyFlow(onlineStatus, thingID, PM2_5_KEY)
            ?.map { it.safeToInt() }
    }

    override fun getCurrentPM10(
        onlineStatus: OnlineStatus,
        thingID: String
    ): Flow<Any?>? {
        return this.getPropertyFlow(onlineStatus, thingID, PM10_KEY)
            ?.map { it.safeToInt() }
    }

    override fun getCurrentCO2(
        onlineStatus: OnlineStatus,
        thingID: String
    ): Flow<Any?>? {
        return this.getPropertyFlow(onlineStatus, thingID, CO2_KEY)
            ?.map { it.safeToInt() }
    }

    /**
     * Looks the device up in the local cache only. A missing entry throws inside the try, is
     * logged, and becomes null, just like an unknown model string.
     */
    private fun getProductModel(context: Context, thingID: String): UIID266ProductModel? {
        return try {
            val deviceEntity = DeviceRepository.getInstance(context).getDeviceCacheById(thingID)
                ?: error("找不到设备 $thingID")
            return UIID266ProductModel.fromModel(deviceEntity.productModel)
        } catch (e: Exception) {
            Logger.e(TAG, "getProductModel Fail: $e")
            null
        }
    }

    /**
     * Placeholder card: every reading is "--", every comfort key is "unknown" and temperature is
     * fixed to ℃ whatever unit the device uses. Its keys mirror the map built in getCardShowInfo,
     * so both have the same shape.
     */
    override fun getCardInitShowInfo(
        context: Context,
        thingID: String
    ): Any? {
        val productModelEnum = getProductModel(context, thingID)

        val isSupportCO2 = productModelEnum == UIID266ProductModel.CO2

        val isSupportPM25OrPM10 = productModelEnum == UIID266ProductModel.PM

        return mapOf(
            "isSupportCO2" to isSupportCO2,
            "isSupportPM25" to isSupportPM25OrPM10,
            "isSupportPM10" to isSupportPM25OrPM10,
            "isSupportTemperature" to true,
            "isSupportHumidity" to true,
            "pm2_5" to "--",
            "pm10" to "--",
            "co2" to "--",
            "temperature" to "--",
            "humidity" to "--",
            "temperatureUnit" to "℃",
            "humidityUnit" to "%RH",
            "pmUnit" to "µg/m³",
            "co2Unit" to "ppm",
            "humiComfort" to "unknown",
            "tempComfort" to "unknown",
            "pm25Comfort" to "unknown",
            "pm10Comfort" to "unknown",
            "co2Comfort" to "unknown",
            "type" to "EnvironmentalHumiture"
        )
    }

    /**
     * Emits (formatted temperature, unit, comfort level) using the Celsius or
     * Fahrenheit value and thresholds depending on the current unit.
     */
    private fun getTemperatureCardInfo(onlineStatus: OnlineStatus, thingID: String): Flow<Triple<String?, String, String>> {
        val currentTemperatureUnitFlow = getCurrentTempUnitFlow(onlineStatus, thingID)
        val currentTemperatureFlow = this.getCurrentTemperature(onlineStatus, thingID) ?: flowOf(null)
        val currentTemperatureFFlow = this.getCurrentTemperatureF(onlineStatus, thingID) ?: flowOf(null)
        val thresholdFlow = this.getThresholdFlow(onlineStatus, thingID, TEMPERATURE_THRESHOLD_KEY)
        // combine waits until all four sources have emitted once, then re-emits on any change. A
        // unit switch therefore re-evaluates against the matching Fahrenheit or Celsius threshold
        // fields.
        return combine(
            currentTemperatureUnitFlow,
            currentTemperatureFlow,
            currentTemperatureFFlow,
            thresholdFlow
        ) { currentTemperatureUnit, currentTemperature, currentTemperatureF, threshold ->
            val temperatureV = if (currentTemperatureUnit == "℉") {
                val currentTemperatureValue = currentTemperatureF?.toFloatOrNull()
                // The default bounds 80.6 and 66.2 are 27 and 19 °C converted (27 × 1.8 + 32 =
                // 80.6), so both branches agree when no threshold is set. Bounds count as out of
                // range: 80.6 gives tem_height.
                val maxT = threshold?.maxF ?: 80.6f
                val minT = threshold?.minF ?: 66.2f
                val levelKey = when {
                    currentTemperatureValue == null -> "unknown"
                    currentTemperatureValue >= maxT -> "tem_height"
                    currentTemperatureValue <= minT -> "tem_low"
                    else -> "tem"
                }
                // adjustedValue rounds the raw string to one decimal, e.g. "21.36" shows as "21.4"
                // and "21" as "21.0".
                Triple(adjustedValue(currentTemperatureF), currentTemperatureUnit, levelKey)
            } else {
                val currentTemperatureValue = currentTemperature?.toFloatOrNull()
                val maxT = threshold?.max ?: 27.0f
                val minT = threshold?.min ?: 19.0f
                val levelKey = when {
                    currentTemperatureValue == null -> "unknown"
                    currentTemperatureValue >= maxT -> "tem_height"
                    currentTemperatureValue <= minT -> "tem_low"
                    else -> "tem"
                }
                Triple(adjustedValue(currentTemperature), currentTemperatureUnit, levelKey)
            }
            temperatureV
        }
    }

    /**
     * Emits (display value, comfort state) for a single sensor property,
     * comparing its value against the device threshold or the given defaults.
     */
    private inline fun <reified T> getItemCardInfo(
        onlineStatus: OnlineStatus,
        thingID: String,
        key: String,
        thresholdKey: String,
        defaultMax: Float, // 最大阈值, 空值时兜底数值
        defaultMin: Float, // 最小阈值, 空值时兜底数值
        highComfortState: String,
        lowComfortState: String,
        normalComfortState: String,
        crossinline converter: (T) -> String,
        reverse: Boolean = false
    ): Flow<Pair<String, String>> {
        // as? T works only because T is reified. A value of another type, such as a string,
        // becomes null and ends up as "--" with comfort "unknown".
        val valueFlow = this.getPropertyFlow(onlineStatus, thingID, key)?.map { it as? T } ?: flowOf(null)
        val thresholdFlow = this.getThresholdFlow(onlineStatus, thingID, thresholdKey)
        return combine(
            valueFlow,
            thresholdFlow
        ) { value, threshold ->
            val max = threshold?.max ?: defaultMax
            val min = threshold?.min ?: defaultMin
            val number = (value as? Number)?.toFloat()
            val comfortState = when {
                number == null -> "unknown"
                // reverse switches to strict comparisons, so a value equal to a bound counts as
                // normal. With the PM2.5 defaults of max 53 and min 35: 53 gives pm2_5, 54 gives
                // pm2_5_height and 35 gives pm2_5. Humidity has no reverse, so 60 gives hum_height
                // and 40 gives hum_low.
                if (reverse) number > max else number >= max -> highComfortState
                if (reverse) number < min else number <= min -> lowComfortState
                else -> normalComfortState
            }
            // converter runs only on non-null values, so it never has to handle a missing reading.
            val displayValue = if (value == null) "--" else converter(value)
            displayValue to comfortState
        }
    }

    override suspend fun getCardShowInfo(
        context: Context,
        onlineStatus: OnlineStatus,
        thingID: String
    ): Flow<Any?>? {
        return try {
            // Resolved once before the flows are built; the isSupport flags in every emitted map
            // use this snapshot, not a live lookup.
            val productModelEnum = getProductModel(context, thingID)

            val temperatureFlow = this.getTemperatureCardInfo(onlineStatus, thingID)

            // Humidity goes through toString before rounding, so 55 prints as "55.0" and 55.46 as
            // "55.5".
            val humidityFlow = this.getItemCardInfo<Number>(
                onlineStatus = onlineStatus,
                thingID = thingID,
                key = HUMIDITY_KEY,
                thresholdKey = HUMIDITY_THRESHOLD_KEY,
                defaultMax = 60.0f,
                defaultMin = 40.0f,
                highComfortState = "hum_height",
                lowComfortState = "hum_low",
                normalComfortState = "hum",
                converter = { adjustedValue(it.toString()) }
            )

            // PM2.5 is shown as a truncated integer (12.8 shows "12"), while comfort compares the
            // unrounded value.
            val pm25Flow = this.getItemCardInfo<Number>(
                onlineStatus = onlineStatus,
                thingID = thingID,
                key = PM2_5_KEY,
                thresholdKey = PM2_5_THRESHOLD_KEY,
                defaultMax = 53.0f,
                defaultMin = 35.0f,
                highComfortState = "pm2_5_height",
                lowComfortState = "pm2_5_low",
                normalComfortState = "pm2_5",
                converter = { it.toInt().toString() },
                reverse = true
            )

            // flatMapLatest rebuilds the PM10 branch whenever the support flag changes, cancelling
            // the previous inner flow, so the card switches between threshold-based and plain
            // display.
            val pm10Flow = this.isSupportPm10ThresholdFlow(onlineStatus, thingID).flatMapLatest { isSupportPm10Threshold ->
                if (isSupportPm10Threshold) {
                    this.getItemCardInfo<Number>(
                        onlineStatus = onlineStatus,
                        thingID = thingID,
                        key = PM10_KEY,
                        thresholdKey = PM10_THRESHOLD_KEY,
                        defaultMax = 69.0f,
                        defaultMin = 45.0f,
                        highComfortState = "pm10_height",
                        lowComfortState = "pm10_low",
                        normalComfortState = "pm10",
                        converter = { it.toInt().toString() },
                        reverse = true
                    )
                } else {
                    // Without threshold support PM10 is still shown as a truncated integer, but
                    // its comfort stays "unknown", which has no colour in getComfortLevelColor.
                    this.getPropertyFlow(onlineStatus, thingID, PM10_KEY)?.map { value ->
                        (value.safeToInt()?.toString() ?: "--") to "unknown"
                    } ?: flowOf("--" to "unknown")
                }
            }

            // CO2 also uses strict bounds: with the defaults, 1500 ppm is co2, 1501 is co2_height
            // and 999 is co2_low.
            val co2Flow = this.getItemCardInfo<Number>(
                onlineStatus = onlineStatus,
                thingID = thingID,
                key = CO2_KEY,
                thresholdKey = CO2_THRESHOLD_KEY,
                defaultMax = 1500.0f,
                defaultMin = 1000.0f,
                highComfortState = "co2_height",
                lowComfortState = "co2_low",
                normalComfortState = "co2",
                converter = { it.toInt().toString() },
                reverse = true
            )

            // The five-way combine emits only after every item flow has produced a value, so one
            // source that never emits keeps the whole card silent.
            combine(
                temperatureFlow,
                humidityFlow,
                pm25Flow,
                pm10Flow,
                co2Flow
            ) { temperature, humidity, pm25, pm10, co2 ->
                mapOf(
                    "isSupportCO2" to (productModelEnum == UIID266ProductModel.CO2),
                    "isSupportPM25" to (productModelEnum == UIID266ProductModel.PM),
                    "isSupportPM10" to (productModelEnum == UIID266ProductModel.PM),
                    "isSupportTemperature" to true,
                    "isSupportHumidity" to true,
                    "temperature" to temperature.first,
                    "temperatureUnit" to temperature.second,
                    "tempComfort" to temperature.third,
                    "humidity" to humidity.first,
                    "humiComfort" to humidity.second,
                    "pm2_5" to pm25.first,
                    "pm25Comfort" to pm25.second,
                    "pm10" to pm10.first,
                    "pm10Comfort" to pm10.second,
                    "co2" to co2.first,
                    "co2Comfort" to co2.second,
                    "humidityUnit" to "%RH",
                    "pmUnit" to "µg/m³",
                    "co2Unit" to "ppm",
                    "type" to "EnvironmentalHumiture"
                )
            }
        } catch (e: Exception) {
            Logger.e(TAG, "getCardShowInfo Fail: $e")
            null
        }
    }

    /**
     * A Gson round trip turns the property's map form into Threshold. Absent fields stay null, and
     * a null property gives null, so callers fall back to their defaults.
     */
    fun getThresholdFlow(onlineStatus: OnlineStatus, thingID: String, key: String): Flow<Threshold?> {
        return this.getPropertyFlow(onlineStatus, thingID, key)?.map { value ->
            value?.let { Gson().fromJson(Gson().toJson(it), Threshold::class.java) }
        } ?: flowOf(null)
    }

    /**
     * max and min hold Celsius or sensor bounds. maxF and minF are read only by the Fahrenheit
     * temperature branch, and every other sensor uses max and min.
     */
    data class Threshold(
        val max: Float? = null,
        val min: Float? = null,
        val maxF: Float? = null,
        val minF: Float? = null,
    )

    // Each 4 hex chars is one value; 0xFFFF marks a missing sample.
    private fun parseHexData(hexData: String): List<Float?> {
        /**
         * chunked(4) keeps a shorter final chunk and parses it as is; "00C8FFFF" gives [200.0,
         * null]. A non-hex chunk throws, and requestHourlyChartSourceData catches that.
         */
        return hexData.chunked(4).map {
            it.toInt(16).takeIf { value -> value != 0xFFFF }?.toFloat()
        }
    }

    private suspend fun requestHourlyChartSourceData(deviceId: String): ChartSourceParsedData? {
        return try {
            // Start and end are both today in the system default time zone, so the request covers
            // a single day of hourly samples.
            val today = LocalDate.now()
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
            // A missing websocket service throws here and ends in the catch below, giving null.
            val result = (ServiceManager.webSocketService ?: error("WebSocketService is null")).sendRelationalRequest(
                deviceId,
                mapOf(
                    "NO_SAVE_DB" to true,
                    "history" to mapOf(
                        "source" to "all",
                        "type" to "hours",
                        "range" to mapOf(
                            "start" to today,
                            "end" to today
                        )
                    )
                ),
            )
            Logger.i(TAG, "获取到的 result 为 $result")
            // A non-zero or missing error code fails this check. Like a missing config map on the
            // next line, that is logged and turned into a null result.
            check(result["error"] == 0) { "response error ${result["error"]}" }
            val config = result["config"] as Map<*, *>
            // The untyped config map is re-serialised to JSON so that Gson can read it as
            // ChartSourceData.
            val chartSourceData = Gson().fromJson(Gson().toJson(config), ChartSourceData::class.java)
            val chartSourceParsedData = ChartSourceParsedData(
                chartSourceData.history.tag,
                chartSourceData.history.datas.map {
                    HistoryParsedData(
                        it.dataType,
                        parseHexData(it.avg)
                    )
                }
            )
            chartSourceParsedData
        } catch (e: Exception) {
            Logger.e(TAG, "requestChartSourceData Fail: $e")
            null
        }
    }

    override suspend fun getChartSourceData(
        context: Context,
        dataType: InfoShowCardFunction.ChartDataType,
        deviceId: String
    ): Map<String, Any?>? {
        return try {
            // The helper returns null instead of throwing on failure, so this usually yields a map
            // whose data entry is null rather than a null map.
            val hourlyChartSourceData = requestHourlyChartSourceData(deviceId)
            Logger.i(TAG, "getChartSourceData: hourlyChartSourceData=$hourlyChartSourceData")
            mapOf(
                "data" to hourlyChartSourceData
            )
        } catch (e: Exception) {
            Logger.e(TAG, "getChartSourceData Fail: $e")
            null
        }
    }

    private fun getCurrentTempUnitFlow(onlineStatus: OnlineStatus, thingID: String): Flow<String> {
        // Non-string or absent unit values fall back to ℃.
        return this.getPropertyFlow(onlineStatus, thingID, "tempUnit")?.map { it as? String ?: "℃" }
            ?: flowOf("℃")
    }

    /**
     * value must parse as a number. Locale.US forces a dot decimal separator whatever the device
     * locale, e.g. "19.96" gives "20.0".
     */
    fun adjustedValue(value: String?): String {
        return when (value) {
            null -> "--"
            else -> String.format(Locale.US, "%.1f", value.toFloat())
        }
    }

    override fun getHumitureFlow(thingID: String): Flow<Humiture?> {
        // Every online-status change restarts the inner combine and cancels the previous one;
        // Humiture receives the raw toString values, not the rounded card text.
        return DeviceStatusManager.observeAllOnlineStatus(thingID)
            .flatMapLatest { onlineStatus ->
                combine(
                    this.getCurrentTemperature(onlineStatus, thingID) ?: flowOf(null),
                    this.getCurrentHumidity(onlineStatus, thingID) ?: flowOf(null)
                ) { temperature, humidity ->
                    Humiture(temperature, humidity)
                }
            }
    }

    /**
     * Keys match the comfort states produced above, and "unknown" has no entry. Normal temperature
     * and humidity share a colour with the low PM and CO2 states. Normal PM and CO2 share the
     * colour used for out-of-range temperature and humidity.
     */
    override fun getComfortLevelColor(): Map<String, String> {
        return mapOf(
            "hum" to "#61B334",
            "hum_low" to "#F9C626",
            "hum_height" to "#F9C626",
            "tem" to "#61B334",
            "tem_low" to "#F9C626",
            "tem_height" to "#F9C626",
            "pm2_5" to "#F9C626",
            "pm2_5_low" to "#61B334",
            "pm2_5_height" to "#F1524B",
            "pm10" to "#F9C626",
            "pm10_low" to "#61B334",
            "pm10_height" to "#F1524B",
            "co2" to "#F9C626",
            "co2_low" to "#61B334",
            "co2_height" to "#F1524B"
        )
    }

    override fun isSupportPm10ThresholdFlow(
        onlineStatus: OnlineStatus,
        thingID: String
    ): Flow<Boolean> {
        // Only a real Boolean true enables thresholds; a string such as "true" or a missing
        // property gives false.
        return getPropertyFlow(onlineStatus, thingID, IS_SUPPORT_PM10_THRESHOLD)?.map { it as? Boolean ?: false }
            ?: flowOf(false)
    }
}
