/*
 * Serves a temperature/humidity sensor whose raw values are in hundredths: it reads the
 * "temperature" and "humidity" properties from DeviceStatusManager, divides them by 100, and
 * formats them for cards and humiture displays. It also loads temperature/humidity history over
 * HttpClient. Scene range checks are forwarded to one SceneRangeValueDelegate per instance.
 * isSceneFirstTrigger is also per instance, so its first-trigger rule holds once per protocol
 * object, not once per scene.
 */
package com.galrenex.common.protocol.uiids

import android.content.Context
import android.util.Log
import com.galrenex.common.http.HttpClient
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.Humiture
import com.galrenex.common.model.SourceHumitureData
import com.galrenex.common.protocol.delegate.SceneRangeValueDelegate
import com.galrenex.common.protocol.functions.ChartHistoryFunction
import com.galrenex.common.protocol.functions.HomeHumitureFunction
import com.galrenex.common.protocol.functions.IHistoryResponse
import com.galrenex.common.protocol.functions.InfoShowCardFunction
import com.galrenex.common.protocol.functions.LocalSceneFunction
import com.galrenex.common.protocol.functions.SceneRangeValueFunction
import com.galrenex.common.protocol.functions.SensorHumidityFunction
import com.galrenex.common.protocol.functions.SensorTemperatureFunction
import com.galrenex.common.protocol.functions.ThermostatRemoteSourceFunction
import com.galrenex.common.repository.city_info.TempHumHistoryRequest
import com.galrenex.common.utils.WeatherUtil
import java.time.Instant
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf

open class UIID1770Protocol : BaseProtocol(),
    SensorHumidityFunction, SensorTemperatureFunction,
    InfoShowCardFunction, HomeHumitureFunction, ChartHistoryFunction,
    SceneRangeValueFunction, LocalSceneFunction, ThermostatRemoteSourceFunction {
    /**
     * Divisor for raw property values in every read path here. For example, a raw humidity of 5500
     * becomes 55.0; the temperature divisor works the same way.
     */
    override val currentHumidityThreshold: Float = 100F
    override val currentTemperatureThreshold: Float = 100F

    override suspend fun getHistoryData(
        context: Context,
        deviceid: String
    ): IHistoryResponse? {
        return try {
            // 创建请求，直接获取业务数据类型
            val request = TempHumHistoryRequest(context).apply {
                // "last" is the current time as an ISO-8601 string from Instant.toString, so the
                // request asks for history up to now.
                setParams(mapOf("deviceid" to deviceid, "last" to Instant.now().toString()))
            }
            val result = HttpClient.getInstance().execute(request)

            // 处理结果
            when {
                // A successful result is returned as the IHistoryResponse itself; a failed result
                // is logged with its exception message and turned into null.
                result.isSuccess -> {
                    result.getOrNull()!!.also {
                        Log.d(TAG, "成功获取温湿度数据: $it")
                    }
                }
                else -> {
                    Log.e(TAG, "获取温湿度数据失败: ${result.exceptionOrNull()!!.message}")
                    null
                }
            }
        } catch (e: Exception) {
            // Any exception thrown while building or executing the request also ends in null, so
            // callers only need a null check.
            Log.e(TAG, "获取温湿度数据", e)
            null
        }
    }

    /**
     * 获取当前湿度
     * @return 湿度流
     */
    override fun getCurrentHumidity(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<String?>? {
        // filterIsInstance<String?> passes strings and nulls and silently drops emissions of any
        // other type, such as a numeric property value.
        return getPropertyFlow(onlineStatus,thingID, HUMIDITY_KEY)?.filterIsInstance<String?>()
    }

    /**
     * 获取当前温度
     * @return 温度流
     */
    override fun getCurrentTemperature(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<String?>? {
        return getPropertyFlow(onlineStatus,thingID, TEMPERATURE_KEY)?.filterIsInstance<String?>()
    }

    /**
     * Converts a raw property value to Float: strings are parsed, numbers are converted, and
     * anything else gives null. A string that fails to parse also gives null instead of throwing.
     */
    fun Any?.toFloatOrNull(): Float? {
        return when (this) {
            is String -> try {
                this.toFloat()
            } catch (e: Throwable) {
                null
            }
            is Number -> this.toFloat()
            else -> null
        }
    }

    override fun getSourceHumitureData(thingID: String): SourceHumitureData {
        val temperatureRawValue = DeviceStatusManager.getStatusProperty(
            thingID,
            TEMPERATURE_KEY
        )
        val temperatureFloat = (temperatureRawValue.toFloatOrNull())

        // Scales to real units, e.g. 2350 / 100 = 23.5; a missing or unparsable value stays null.
        val temperatureRaw = temperatureFloat?.let { it / currentTemperatureThreshold }
        val humidityRawValue = DeviceStatusManager.getStatusProperty(
            thingID,
            HUMIDITY_KEY
        )

        val humidityRaw = humidityRawValue.toFloatOrNull()?.let {
            it / currentHumidityThreshold
        }
        // The trigger time is kept only when it is stored as a String; any other type becomes
        // null.
        val trigTime = DeviceStatusManager.getStatusProperty(
            thingID,
            TRIG_TIME_KEY
        ) as? String
        return SourceHumitureData(temperatureRaw, humidityRaw, trigTime)
    }

    override fun getServerSceneTemperature(value: Number): Number {
        // Inverse of the read-side scaling, so scene values match the device's raw units; for
        // example, 23.5 becomes 2350.0.
        return (value.toFloat() * 100)
    }

    /**
     * 温度在设备属性中的 KEY
     */
    override val temperatureKey: String
        get() = TEMPERATURE_KEY

    /**
     * 获取卡片展示信息
     * @return 展示信息流
     */
    override fun getCardShowInfo(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Map<*, *>>? {
        // Unlike getHumitureFlow, a missing temperature or humidity flow here gives no card at all
        // rather than dashes.
        val temperatureFlow =  getCurrentTemperature(onlineStatus, thingID)?:return null
        val humidityFlow =  getCurrentHumidity(onlineStatus, thingID)?:return null
        return combine(temperatureFlow, humidityFlow) { temperature, humidity ->
            Log.d(TAG, "getCardShowInfo: $temperature $humidity ${temperature != null}")
            // If either value is not a number, toFloat throws and the catch below shows "--" for
            // both fields, even when the other value is valid. A null value alone shows "--" for
            // that field only.
            try {
                val temperature = temperature?.let {
                    String.format(
                        Locale.US,
                        "%.1f",
                        temperature.toFloat() / currentTemperatureThreshold
                    )
                } ?: "--"
                val humidity = humidity?.let {
                    String.format(
                        Locale.US,
                        "%.1f",
                        humidity.toFloat() / currentHumidityThreshold
                    )
                } ?: "--"
                mapOf(
                    "temperature" to temperature,
                    "humidity" to humidity,
                    "temperatureUnit" to "℃",
                    "humidityUnit" to "%RH",
                    "type" to  "TemperatureHumidity"
                )
            } catch (_: Exception) {
                Logger.d(TAG, "getCardShowInfo: 数据格式异常 $temperature $humidity")
                mapOf(
                    "temperature" to "--",
                    "humidity" to "--",
                    "temperatureUnit" to "℃",
                    "humidityUnit" to "%RH",
                    "type" to  "TemperatureHumidity"
                )
            }
        }
    }

    /**
     * 场景委托，用于在场景执行时判断是否满足场景触发条件
     * 不要对这个实例进行修改，否则会出现问题
     */
    val sceneDelegate = SceneRangeValueDelegate()

    /**
     * 查看条件status与上次条件status相对比，发生范围交叉则返回true
     * @param oldDeviceStatus 上次设备状态
     * @param newDeviceStatus 新设备状态
     * @return 是否有range变化并跨范围
     */
    override fun isInRange(
        key: String,
        value: Any,
        oldDeviceStatus: Map<String, Any?>?,
        newDeviceStatus: Map<String, Any?>
    ): Boolean {
        // All four scene methods forward to the same delegate, so any condition status recorded
        // through recordLastConditionStatus stays in this instance's delegate.
        return sceneDelegate.isInRange(key, value, oldDeviceStatus, newDeviceStatus)
    }

    override fun recordLastConditionStatus(key: String, status: Boolean) {
        sceneDelegate.recordLastConditionStatus(key, status)
    }


    override fun isInRangeAndCrossValues(relatedId: String, inRange: Boolean): Boolean {
        return sceneDelegate.isInRangeAndCrossValues(relatedId, inRange)
    }

    override fun paramsKeyTransform(key: String): String {
        return sceneDelegate.paramsKeyTransform(key)
    }

    override fun getHumitureFlow(thingID: String): Flow<Humiture> {
        // flatMapLatest cancels the previous temperature/humidity combination whenever the online
        // status emits, so values are always read for the latest status.
        return DeviceStatusManager.observeAllOnlineStatus(thingID)
            .flatMapLatest { onlineStatus ->
                Log.d(TAG, "设备1770在线状态 $onlineStatus")
                // A missing property flow is replaced by a single null, so combine can still emit
                // and that field is shown as "--".
                combine(
                    getCurrentTemperature(onlineStatus, thingID) ?: flowOf(null),
                    getCurrentHumidity(onlineStatus, thingID) ?: flowOf(null)
                ) { temperature, humidity ->
                    Log.d(TAG, "设备1770温湿度 $temperature $humidity")
                    val (temperatureDisplay,fTemperature) = temperature?.let {
                        val value: Double? = try {
                            // Commas are turned into dots so comma-decimal strings still parse.
                            // For example, "2350" or "23,50" both lead to 23.5, which is shown as
                            // "23.5" in Celsius and passed to WeatherUtil for Fahrenheit.
                            it.replace(",", ".").toDouble() / currentTemperatureThreshold
                        } catch (e: NumberFormatException) {
                            Logger.e(TAG, "Invalid temperature format: $it, $e")
                            null
                        }
                        value?.let { temp ->
                            String.format(Locale.US, "%.1f", temp) to WeatherUtil.celsiusToFahrenheit(temp)
                        } ?: ("--" to "--")
                    } ?: ("--" to "--")
                    val humidityDisplay = humidity?.let {
                        try {
                            val value = it.replace(",", ".").toDouble() / currentHumidityThreshold
                            String.format(Locale.US, "%.1f", value)
                        } catch (e: NumberFormatException) {
                            Logger.e(TAG, "Invalid humidity format: $it, $e")
                            "--"
                        }
                    } ?: "--"

                    // Each string starts with U+200E, the left-to-right mark, which keeps the
                    // number and unit in order in right-to-left layouts.
                    Humiture(
                        temperatureC = "\u200E${temperatureDisplay}℃",
                        temperatureF =  "\u200E${fTemperature}℉",
                        humidity = "\u200E${humidityDisplay}%RH"
                    )
                }
            }
    }

    companion object {
        const val TAG = "UIID1770Protocol"
        const val TEMPERATURE_KEY = "temperature"
        const val HUMIDITY_KEY = "humidity"
        const val TRIG_TIME_KEY = "trigTime"

    }

    /**
     * Set to false by the first call to isTriggerParamsStatusChanged, so only that first call
     * reports a change unconditionally.
     */
    var isSceneFirstTrigger = true
    override fun isTriggerParamsStatusChanged(
        triggerParams: Map<String, Any?>,
        oldStatus: Map<String, Any?>?,
        newStatus: Map<String, Any?>
    ): Boolean {
        // 如果是场景第一次触发都视为变化
        if (isSceneFirstTrigger) {
            isSceneFirstTrigger = false
            return true
        }
        // 没有旧状态时，只看新状态中的key
        if (oldStatus == null) {
            // With no previous status, raw keys are compared directly, without the Min/Max
            // expansion used below.
            return newStatus.keys.any { key -> triggerParams.containsKey(key) }
        }
        // 如果新状态和旧状态中都没有包含这个key，说明这个key的状态没有变化
        val changedKeys = (newStatus.filterKeys { key -> oldStatus[key] != newStatus[key] }.keys +
                newStatus.keys.subtract(oldStatus.keys) +
                oldStatus.keys.subtract(newStatus.keys)
                ).flatMap {
            // Changed keys are those with different values, those only in the new status, and
            // those only in the old status. Temperature and humidity are widened to their Min/Max
            // trigger names. For example, if temperature goes from 2300 to 2400, the set is
            // {temperatureMin, temperatureMax}, and the result is true when triggerParams has
            // either key.
            if (it == TEMPERATURE_KEY || it == HUMIDITY_KEY) {
                listOf("${it}Min", "${it}Max")
            } else {
                listOf(it)
            }
        }.toSet()
        Log.d(TAG, "LocalSceneExecutor isTriggerParamsStatusChanged changedKeys: $changedKeys")
        // 如果这个key没有变化，说明触发参数没有变化
        return changedKeys.any { key -> triggerParams.containsKey(key) }
    }

    override fun hasStatusChanged(
        key: String,
        oldStatus: Map<String, Any?>?,
        newStatus: Map<String, Any?>
    ): Boolean {
        // Every key is reported as changed, whatever the old and new statuses hold.
        return true
    }
}
