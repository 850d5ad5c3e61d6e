/*
 * Adapts a temperature and humidity sensor to the app's shared function interfaces. Live readings
 * (Celsius, Fahrenheit, humidity, unit and two comfort codes) come from the base class's property
 * flows. They are merged into home-card maps and Humiture strings, and hourly history is fetched
 * over HTTP. For local scenes, range checks and last-condition bookkeeping go through the shared
 * sceneDelegate, while delay cancellation and change detection are decided here.
 * isSceneFirstTrigger is mutable state shared by every call on one instance, and remote-source
 * values are scaled by the 100f thresholds in both directions.
 */
package com.galrenex.common.protocol.uiids

import android.content.Context
import android.util.Log

import com.galrenex.common.db.entity.TriggerSource
import com.galrenex.common.http.HttpClient
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.Humiture
import com.galrenex.common.model.SourceHumitureData
import com.galrenex.common.protocol.api.GetDeviceUsageDataRequest
import com.galrenex.common.protocol.delegate.SceneRangeValueDelegate
import com.galrenex.common.protocol.functions.ChartHistoryFunction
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

import java.math.BigDecimal
import java.math.RoundingMode

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest

open class UIID7052Protocol :
    BaseProtocol(),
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
    ThermostatRemoteSourceFunction {

    // 场景温湿度范围条件的处理委托
    val sceneDelegate = SceneRangeValueDelegate()

    /**
     * Forwards to the delegate so the last-condition record lives in the same object that
     * isInRange and isInRangeAndCrossValues read.
     */
    override fun recordLastConditionStatus(key: String, status: Boolean) {
        sceneDelegate.recordLastConditionStatus(key, status)
    }

    /**
     * Read and cleared only by isTriggerParamsStatusChanged, so the first call on this instance
     * reports a change whatever maps it gets, and later calls never see it set again.
     */
    var isSceneFirstTrigger = true
    /**
     * Goes through Float.toString so the decimal the user sees is rounded, not the binary
     * expansion: 2.675f becomes "2.675" and HALF_UP at two places gives "2.68", and toPlainString
     * keeps exponent notation out. NaN or infinity text makes the BigDecimal constructor throw
     * NumberFormatException.
     */
    override fun toFixed(value: Float, fixedNum: Int): String {
        val bd = BigDecimal(value.toString())
        val scaled = bd.setScale(fixedNum, RoundingMode.HALF_UP)
        return scaled.toPlainString()
    }

    /**
     * Key names used to read the device status map and to build the scene range keys (for example
     * "temperature" plus "Min").
     */
    companion object {
        private const val HUMI_COMFORT = "humiComfortStatus"
        private const val HUMIDITY_KEY = "humidity"
        private const val TAG = "UIID7052Protocol"
        private const val TEMPERATURE_KEY = "temperature"
        private const val UNIT_KEY = "tempUnit"
        private const val TRIG_TIME_KEY = "trigTime"
        private const val TEMPERATURE_F_KEY = "temperatureF"
        private const val TEMP_COMFORT = "tempComfortStatus"
    }

    /**
     * Requests hourly chart data. On success, an hourly series that is null, empty or all nulls is
     * replaced by an empty list, so callers see one form of "no data". A failed result or any
     * thrown exception is logged and yields null.
     */
    override suspend fun getHistoryData(
        context: Context,
        deviceId: String,
    ): IHistoryResponse? {
        return try {
            val request = GetDeviceUsageDataRequest(
                context,
                deviceId,
                InfoShowCardFunction.ChartDataType.HOURLY.value
            )
            val client = HttpClient.getInstance()
            val result = client.execute(request)
            val response = if (result.isSuccess) {
                val successResult = result.getOrNull()
                // 小时数据全部为空时，置为空列表
                if (successResult?.tempHistory?.hourly.allNullOrEmpty() && successResult != null) {
                    successResult.tempHistory?.hourly = emptyList()
                }
                if (successResult?.humHistory?.hourly.allNullOrEmpty() && successResult != null) {
                    successResult.humHistory?.hourly = emptyList()
                }
                successResult
            } else {
                // Should this ever be null, the NullPointerException is caught below and the
                // method still returns null.
                val error = result.exceptionOrNull()!!
                Log.e(TAG, "获取温湿度数据失败: ${error.message}")
                null
            }
            response
        } catch (e: Exception) {
            Log.e(TAG, "获取温湿度数据失败 catch error:", e)
            null
        }
    }

    /**
     * An unknown device is false. A sub-device whose parentid equals
     * StaticDataManager.getDeviceID() is asked about through the zigbee service, and a missing
     * service counts as false. Any other device supports humidity only if its status map holds a
     * non-null humidity value.
     */
    private suspend fun isSupportHumidity(context: Context, deviceID: String): Boolean {
        val dbDeviceInfo = DeviceRepository.getInstance(context).getDeviceById(deviceID)
        val isSupportHumidity = when {
            dbDeviceInfo == null -> false
            dbDeviceInfo.parentid == StaticDataManager.getDeviceID() -> {
                ServiceManager.zigbeeService?.subDeviceSupportsCapability(
                    deviceID,
                    HUMIDITY_KEY
                ) == true
            }

            else -> getDeviceStatus(deviceID)?.get(HUMIDITY_KEY) != null
        }
        return dbDeviceInfo != null && isSupportHumidity
    }

    /**
     * 获取支持的历史数据类型
     */
    override suspend fun getSupportedHistoryTypes(context: Context, deviceId: String): List<HistoryType> {
        // Temperature history is always offered; humidity is added only when the device supports
        // it.
        val isSupportHumi = isSupportHumidity(context, deviceId)
        return if (isSupportHumi) {
            listOf(HistoryType.TEMP, HistoryType.HUMI)
        } else {
            listOf(HistoryType.TEMP)
        }
    }

    /**
     * Strings go through BigDecimal and are truncated, so "1.0" and "1.9" both give 1 and
     * non-numeric text gives null. Numbers are truncated the same way, and every other type gives
     * null.
     */
    fun Any?.toIntOrNull(): Int? {
        return when (this) {
            is String -> runCatching { toBigDecimalOrNull()?.toInt() }.getOrNull()
            is Number -> toInt()
            else -> null
        }
    }

    override fun getCurrentHumidity(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String,
    ): Flow<String>? {
        // Null when the base class has no flow for the key; each emitted value is turned into its
        // text form.
        return getPropertyFlow(
            onlineStatus,
            thingID,
            HUMIDITY_KEY
        )?.map { it.toString() }
    }

    override fun getCurrentTemperature(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String,
    ): Flow<String>? {
        return getPropertyFlow(
            onlineStatus,
            thingID,
            TEMPERATURE_KEY
        )?.map { it.toString() }
    }

    /**
     * The fallback is a one-value snapshot of the current status, so it will not follow later unit
     * changes.
     */
    override fun getUnitFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String,
    ): Flow<Any?>? {
        // 没有属性流时，取当前设备状态中的单位
        return getPropertyFlow(onlineStatus, thingID, UNIT_KEY)
            ?: flowOf(getDeviceStatus(thingID)?.get(UNIT_KEY))
    }

    /**
     * Only a unit that parses to 1 gives ℉; a missing, unparseable or any other unit gives ℃.
     */
    override fun getUnit(thingID: String): String {
        val unit = getDeviceStatus(thingID)?.get(UNIT_KEY)?.toString()?.toIntOrNull()
        return if (unit == 1) {
            "℉"
        } else {
            "℃"
        }
    }

    private fun getCurrentTemperatureF(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String,
    ): Flow<String>? {
        return getPropertyFlow(onlineStatus, thingID, TEMPERATURE_F_KEY)?.map {
            it.toString()
        }
    }

    /**
     * Scales a scene temperature by currentTemperatureThreshold, so 25.5 becomes 2550.0.
     */
    override fun getServerSceneTemperature(value: Number): Number {
        return value.toFloat() * currentTemperatureThreshold
    }

    override val temperatureKey: String get() {
        return TEMPERATURE_KEY
    }

    /**
     * Needs all six flows and returns null if any is missing, including the humidity flow even
     * when humidity is unsupported. Support is checked once here and frozen into the returned
     * flow.
     */
    override suspend fun getCardShowInfo(
        context: Context,
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String,
    ): Flow<Map<String, Any?>>? {
        val isSupportHumidity = isSupportHumidity(context, thingID)
        if (!isSupportHumidity) {
            Log.d(TAG, "Device does not support humidity measurement")
        }
        val temperatureFlow = getCurrentTemperature(onlineStatus, thingID) ?: return null
        val humidityFlow = getCurrentHumidity(onlineStatus, thingID) ?: return null
        val unitFlow = getUnitFlow(onlineStatus, thingID) ?: return null
        val temperatureFFlow = getCurrentTemperatureF(onlineStatus, thingID) ?: return null
        // filterIsInstance with a nullable Number type keeps nulls and drops non-numeric values
        // such as strings.
        val tempComfortFlow =
            getPropertyFlow(onlineStatus, thingID, TEMP_COMFORT)?.filterIsInstance<Number?>()
                ?: return null
        val humiComfortFlow =
            getPropertyFlow(onlineStatus, thingID, HUMI_COMFORT)?.filterIsInstance<Number?>()
                ?: return null

        // Groups are combined first into TempInfo and ComfortInfo so the outer combine stays at
        // three inputs. Nothing is emitted until each source flow has produced at least one value.
        return combine(
            combine(temperatureFlow, temperatureFFlow, unitFlow) { temp, tempF, unit ->
                TempInfo(temp, tempF, unit)
            },
            humidityFlow,
            combine(tempComfortFlow, humiComfortFlow) { tempComfort, humiComfort ->
                ComfortInfo(tempComfort, humiComfort)
            },
        ) { tempInfo, humidity, comfortInfo ->
            buildCardInfo(
                tempInfo.tempC,
                tempInfo.tempF,
                humidity,
                tempInfo.unit,
                isSupportHumidity,
                comfortInfo.tempComfort,
                comfortInfo.humiComfort,
            )
        }
    }

    /**
     * Shows the Fahrenheit string when the unit parses to 1 and the Celsius string otherwise;
     * humidity, its unit and the humidity comfort code are added only for humidity-capable
     * devices.
     */
    private fun buildCardInfo(
        temperature: Any?,
        temperatureF: Any?,
        humidity: Any?,
        unit: Any?,
        isSupportHumidity: Boolean,
        tempComfort: Number?,
        humiComfort: Number?,
    ): Map<String, Any?> {
        val temp = formatTemperature(temperature)
        val tempF = formatTemperature(temperatureF)
        val hum = formatHumidity(humidity)
        val temperatureUnit =
            if (unit?.toString()?.toIntOrNull() == 1) "℉" else "℃"

        return mutableMapOf<String, Any?>().apply {
            if (isSupportHumidity) {
                putAll(
                    mapOf(
                        "temperature" to if (temperatureUnit == "℉") tempF else temp,
                        "humidity" to hum,
                        "temperatureUnit" to temperatureUnit,
                        "humidityUnit" to "%RH",
                        "type" to "TemperatureHumidity",
                        "tempComfort" to getTempComfort(tempComfort),
                        "humiComfort" to getHumiComfort(humiComfort),
                    ),
                )
            } else {
                putAll(
                    mapOf(
                        "temperature" to if (temperatureUnit == "℉") tempF else temp,
                        "temperatureUnit" to temperatureUnit,
                        "type" to "Temperature",
                        "tempComfort" to getTempComfort(tempComfort),
                    ),
                )
            }
        }
    }

    /**
     * The code is truncated to Int first, so 1.7 maps to "tem_low"; null and any value other than
     * 1 or 2 give the plain "tem".
     */
    private fun getTempComfort(tempComfort: Number?): String {
        return when (tempComfort?.toInt()) {
            1 -> "tem_low"
            2 -> "tem_height"
            else -> "tem"
        }
    }

    /**
     * Same mapping as getTempComfort, applied to the humidity comfort code.
     */
    private fun getHumiComfort(humiComfort: Number?): String {
        return when (humiComfort?.toInt()) {
            1 -> "hum_low"
            2 -> "hum_height"
            else -> "hum"
        }
    }

    /**
     * transformLatest cancels the previous inner combine whenever the online status changes and
     * starts a new one for the new status.
     */
    override fun getHumitureFlow(thingID: String): Flow<Humiture> {
        val h = this
        return DeviceStatusManager
            .observeAllOnlineStatus(thingID)
            .transformLatest { value ->
                val flow = combine(
                    h.getCurrentTemperature(value, thingID) ?: flowOf(null),
                    h.getCurrentTemperatureF(value, thingID) ?: flowOf(null),
                    h.getCurrentHumidity(value, thingID) ?: flowOf(null),
                ) { temp, tempF, hum ->
                    Log.d(TAG, "温湿度 $temp $tempF $hum")
                    val temp1 = formatTemperature(temp)
                    val tempf = formatTemperature(tempF)
                    val hum1 = formatHumidity(hum)
                    Humiture(
                        "\u200e${temp1}℃",
                        "\u200e${tempf}℉",
                        "\u200e$hum1%RH",
                    )
                }
                emitAll(flow)
            }
    }

    /**
     * True for a null list, an empty list, or a list whose entries are all null.
     */
    private fun List<Double?>?.allNullOrEmpty() =
        isNullOrEmpty() || all { it == null }

    override fun isInRange(
        key: String,
        value: Any,
        oldDeviceStatus: Map<String, Any?>?,
        newDeviceStatus: Map<String, Any?>,
    ): Boolean {
        return sceneDelegate.isInRange(key, value, oldDeviceStatus, newDeviceStatus)
    }

    override fun paramsKeyTransform(key: String): String {
        return sceneDelegate.paramsKeyTransform(key)
    }

    override fun isInRangeAndCrossValues(relatedId: String, inRange: Boolean): Boolean {
        return sceneDelegate.isInRangeAndCrossValues(relatedId, inRange)
    }

    /**
     * No device params means nothing to cancel. Otherwise it returns true at the first numeric Min
     * or Max condition that the current reading breaks, or whose reading is missing or
     * unparseable. For example, temperatureMin 2000 with a temperature of "1950" cancels.
     * Non-numeric condition values and keys outside the six range keys are skipped.
     */
    override fun shouldCancelDelay(
        triggerSource: TriggerSource,
        newDeviceStatus: Map<String, Any?>,
    ): Boolean {
        val triggerParams = triggerSource.deviceParams ?: return false

        // 获取温湿度相关的键名
        val tempKeys = listOf(
            "${TEMPERATURE_KEY}Min",
            "${TEMPERATURE_KEY}Max",
            "${TEMPERATURE_F_KEY}Min",
            "${TEMPERATURE_F_KEY}Max",
            "${HUMIDITY_KEY}Min",
            "${HUMIDITY_KEY}Max",
        )

        // 获取当前设备状态中的温湿度值
        val currentTemp = newDeviceStatus[TEMPERATURE_KEY]?.toString()
        val currentTempF = newDeviceStatus[TEMPERATURE_F_KEY]?.toString()
        val currentHumidity = newDeviceStatus[HUMIDITY_KEY]?.toString()

        // 将当前温湿度值转换为数值进行比较
        val currentTempNum = currentTemp?.toFloatOrNull()
        val currentTempFNum = currentTempF?.toFloatOrNull()
        val currentHumNum = currentHumidity?.toFloatOrNull()

        // 检查每个温湿度条件键
        for ((key, condition) in triggerParams) {
            // Only the six range keys matter; any other trigger parameter is ignored here.
            if (!tempKeys.contains(key)) continue

            // 获取条件值
            val conditionValue = condition.toString().toFloatOrNull() ?: continue

            // 根据键名确定比较方式和对应的当前值
            val shouldCancel = when (key) {
                "${TEMPERATURE_KEY}Max" ->
                    currentTempNum == null || currentTempNum > conditionValue

                "${TEMPERATURE_KEY}Min" ->
                    currentTempNum == null || currentTempNum < conditionValue

                "${TEMPERATURE_F_KEY}Max" ->
                    currentTempFNum == null || currentTempFNum > conditionValue

                "${TEMPERATURE_F_KEY}Min" ->
                    currentTempFNum == null || currentTempFNum < conditionValue

                "${HUMIDITY_KEY}Max" ->
                    currentHumNum == null || currentHumNum > conditionValue

                "${HUMIDITY_KEY}Min" ->
                    currentHumNum == null || currentHumNum < conditionValue

                else -> false
            }

            if (shouldCancel) {
                return true
            }
        }
        return false
    }

    /**
     * Unlike the main path, the no-old-status branch compares raw key names, so a status key
     * "temperature" does not match a trigger key "temperatureMin".
     */
    override fun isTriggerParamsStatusChanged(
        triggerParams: Map<String, Any?>,
        oldStatus: Map<String, Any?>?,
        newStatus: Map<String, Any?>,
    ): Boolean {
        // 首次触发时总是视为有变化
        if (isSceneFirstTrigger) {
            isSceneFirstTrigger = false
            return true
        }

        if (oldStatus == null) {
            // 没有旧状态时，检查上报状态中是否有 triggerParams 的键
            return newStatus.keys.any { triggerParams.containsKey(it) }
        }

        // 找出有变化的状态键
        val changedKeys = buildSet {
            // 比较新旧状态，找出有变化的键
            addAll(
                newStatus
                    .filterNot { (key, value) -> oldStatus[key] == value }
                    .keys,
            )

            // 添加新增的键
            addAll(newStatus.keys - oldStatus.keys)

            // 添加删除的键
            addAll(oldStatus.keys - newStatus.keys)
        }.flatMap { key ->
            when (key) {
                // Trigger params name ranges, so a change to temperature from 2500 to 2600 becomes
                // temperatureMin and temperatureMax, and it matches if either is a trigger key.
                HUMIDITY_KEY, TEMPERATURE_F_KEY, TEMPERATURE_KEY -> {
                    // 如果是温湿度相关的键，添加范围的键
                    listOf("${key}Min", "${key}Max")
                }
                // 其他键保持不变
                else -> listOf(key)
            }
        }.toSet()
        Log.d(TAG, "LocalSceneExecutor isTriggerParamsStatusChanged changedKeys: $changedKeys")
        return changedKeys.any { triggerParams.containsKey(it) }
    }

    /**
     * Scale factor between the stored humidity and the remote-source humidity: it multiplies in
     * getSourceHumitureUpdatedParams and divides in getSourceHumitureData.
     */
    override val currentHumidityThreshold: Float get() {
        return 100f
    }

    /**
     * The same factor for temperature, also used by getServerSceneTemperature.
     */
    override val currentTemperatureThreshold: Float get() {
        return 100f
    }

    /**
     * A missing trigTime is logged and returns null, while a missing temperature or humidity only
     * leaves out its keys. For example, temperature 25.5 and humidity 0.5 give remoteTemperature
     * 2550.0 and remoteHumidity 50.0 alongside trigTime and ASYNC.
     */
    override fun getSourceHumitureUpdatedParams(sourceHumitureData: SourceHumitureData): Map<String, Any>? {
        val temp = sourceHumitureData.temperature
        val humi = sourceHumitureData.humidity
        val trigTime = sourceHumitureData.trigTime ?: run {
            Logger.e(TAG, "远程温度源更新 trigTime 为 null")
            return null
        }
        val remoteTemp = temp?.let { it * this.currentTemperatureThreshold }
        val remoteTempF = temp?.let { (it * this.currentTemperatureThreshold) * 1.8 + 32 }
        val remoteHumidity = humi?.let { it * this.currentHumidityThreshold }
        val params = mutableMapOf<String, Any>("trigTime" to trigTime, "ASYNC" to 2)
        remoteTemp?.let { params["remoteTemperature"] = it }
        remoteTempF?.let { params["remoteTemperatureF"] = it }
        remoteHumidity?.let { params["remoteHumidity"] = it }
        return params
    }

    /**
     * Strings that fail to parse give null because runCatching absorbs the NumberFormatException;
     * types that are neither String nor Number also give null.
     */
    fun Any?.toFloatOrNull(): Float? {
        return when (this) {
            is String -> runCatching { toFloat() }.getOrNull()
            is Number -> toFloat()
            else -> null
        }
    }

    /**
     * Divides the stored readings by the thresholds, so a stored temperature of 2550 or "2550"
     * becomes 25.5. trigTime is kept only when it is stored as a String, and a null trigTime later
     * makes getSourceHumitureUpdatedParams return null.
     */
    override fun getSourceHumitureData(thingID: String): SourceHumitureData {
        val temp = DeviceStatusManager.getStatusProperty(thingID, TEMPERATURE_KEY)
            .toFloatOrNull()
            ?.div(this.currentTemperatureThreshold)
        val humge = DeviceStatusManager.getStatusProperty(thingID, HUMIDITY_KEY)
            .toFloatOrNull()
            ?.div(this.currentHumidityThreshold)
        val trigTime = DeviceStatusManager.getStatusProperty(thingID, TRIG_TIME_KEY) as? String
        return SourceHumitureData(
            temperature = temp,
            humidity = humge,
            trigTime = trigTime,
        )
    }

    /**
     * Reports a change for every key, without looking at either status map.
     */
    override fun hasStatusChanged(
        key: String,
        oldStatus: Map<String, Any?>?,
        newStatus: Map<String, Any?>,
    ): Boolean {
        return true
    }

    /**
     * Carries the three grouped temperature values out of the inner combine into the outer one.
     */
    private data class TempInfo(val tempC: String?, val tempF: String?, val unit: Any?)
    /**
     * Carries the two comfort codes out of their inner combine into the outer one.
     */
    private data class ComfortInfo(val tempComfort: Number?, val humiComfort: Number?)
}
