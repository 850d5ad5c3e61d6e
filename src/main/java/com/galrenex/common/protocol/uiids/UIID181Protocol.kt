/*
 * Turns the live status properties of a temperature and humidity device into display strings, card
 * maps and a Humiture value, and forwards switch and auto-control requests to two delegates. Each
 * reading goes through getDevicePropertyFlow, which picks the LAN or regular status stream by
 * online state and returns null for any other state. Callers then replace that null with a fixed
 * placeholder flow. Temperature is carried as Celsius text and converted to Fahrenheit only when
 * the card builders or getHumitureFlow need it. Chart history is fetched separately through a
 * suspending HTTP request.
 */
package com.galrenex.common.protocol.uiids

import android.content.Context
import android.util.Log
import com.galrenex.common.http.HttpClient
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.Humiture
import com.galrenex.common.protocol.api.TempHumHistoryResponse
import com.galrenex.common.protocol.delegate.AutoControlDelegate
import com.galrenex.common.protocol.delegate.SwitchDelegate
import com.galrenex.common.protocol.functions.AutoControlFunction
import com.galrenex.common.protocol.functions.HomeHumitureFunction
import com.galrenex.common.protocol.functions.SINGLE_HUMIDITY_SENSOR
import com.galrenex.common.protocol.functions.SINGLE_TEMP_SENSOR
import com.galrenex.common.protocol.functions.SensorHumidityFunction
import com.galrenex.common.protocol.functions.SensorTemperatureFunction
import com.galrenex.common.protocol.functions.StatusSwitchFunction
import com.galrenex.common.repository.city_info.TempHumHistoryRequest
import com.galrenex.common.utils.WeatherUtil
import java.time.Instant
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/**
 * 温湿度设备
 */
class UIID181Protocol : BaseProtocol(),
    SensorHumidityFunction,
    SensorTemperatureFunction,
    StatusSwitchFunction,
    AutoControlFunction,HomeHumitureFunction {

    companion object {

        const val TAG = "UIID181Protocol"

        /**
         * Property key read from device status both in snapshots (getCardInitShowInfo) and in live
         * flows; it is also exposed through temperatureKey.
         */
        const val TEMPERATURE_KEY = "currentTemperature"

        const val HUMIDITY_KEY = "currentHumidity"

        /**
         * getHumitureFlow checks this key's value against SINGLE_TEMP_SENSOR and
         * SINGLE_HUMIDITY_SENSOR to decide which readings to show.
         */
        const val SENSOR_TYPE_KEY = "sensorType"
    }


    /**
     * The switch flow and the switch parameter maps are passed through unchanged from this
     * delegate.
     */
    private val switchDelegate = SwitchDelegate()

    /**
     * Auto-control flows and parameters come from this delegate; this class only adds fallbacks
     * and the 1-to-true mapping.
     */
    private val antoControlDelegate = AutoControlDelegate()

    override fun getSwitchFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<String>? {
        return switchDelegate.getSwitchFlow(onlineStatus, thingID)
    }

    override fun getToggleParams(thingID: String): Map<String, Any?> {
        return switchDelegate.getToggleParams(thingID)
    }

    override fun getTurnOnOffParams(thingID: String, turnOn: Boolean): Map<String, Any?> {
        return switchDelegate.getTurnOnOffParams(thingID, turnOn)
    }

    override fun getCurrentHumidity(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<String> {
        // Non-String values and the literal "unavailable" both become "--". When the device is
        // neither LAN online nor online, a single "--" is emitted in place of a live flow.
        return getDevicePropertyFlow(onlineStatus, thingID, HUMIDITY_KEY)?.map { value ->
            if (value is String) {
                if (value == "unavailable") {
                    "--"
                } else {
                    value
                }
            } else {
                "--"
            }
        }?:flowOf("--")
    }

    override fun getCurrentTemperature(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<String> {
        // Same rules as humidity: a String such as "23.5" passes through unchanged and stays
        // Celsius, because conversion happens later in the card and humiture builders; anything
        // else becomes "--".
        return getDevicePropertyFlow(onlineStatus, thingID, TEMPERATURE_KEY)?.map { value ->
            Log.d(TAG, "获取当前温度 ${value}")
            if (value is String) {
                if (value == "unavailable") {
                    "--"
                } else {
                    value
                }
            } else {
                "--"
            }
        }?:flowOf("--")
    }

    override fun getServerSceneTemperature(value: Number): Number {
        // Scene values are normalized to Float, e.g. Int 25 becomes 25.0.
        return value.toFloat()
    }

    override val temperatureKey: String get() {
        return TEMPERATURE_KEY
    }

    internal fun getCurrentTempUnit(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<String> {
        // Any Number that is not zero after toInt means Fahrenheit. So 1 gives ℉, while 0, 0.4 or
        // the String "1" give ℃, and offline devices get ℃.
        return getDevicePropertyFlow(onlineStatus, thingID, "tempUnit")?.map { value ->
            if (value is Number && value.toInt() != 0){
                "℉"
            }else{
                "℃"
            }
        }?:flowOf("℃")
    }

    /**
     * Synchronous snapshot built from the last known status, for display before the live flow of
     * getCardShowInfo emits. Its keys and defaults match that flow's map.
     */
    override fun getCardInitShowInfo(thingID: String): Map<String, Any> {
        // 获取设备当前状态
        val deviceStatus = getDeviceStatus(thingID)

        if (deviceStatus != null) {
            var temperature = deviceStatus[TEMPERATURE_KEY] as? String ?: "--"
            // This branch converts under the same condition that makes the unit label below ℉.
            if(((deviceStatus["tempUnit"] as? Number)?.toInt() ?: 0) != 0 && temperature !=  "--"){
                temperature = WeatherUtil.celsiusToFahrenheit(temperature)
            }
            // Humidity is not type-checked here, so any stored value is shown through toString.
            // The flow path differs: it maps non-String values to "--".
            val humidity = deviceStatus[HUMIDITY_KEY] ?: "--"
            val unit = if (((deviceStatus["tempUnit"] as? Number)?.toInt() ?: 0) != 0){
                "℉"
            }else{
                "℃"
            }
            Log.d(TAG, "transformTemperature:${temperature}, humidity:${humidity}" )

            return mapOf(
                "temperature" to temperature,
                "humidity" to humidity.toString(),
                "temperatureUnit" to unit,
                "humidityUnit" to "%RH",
                "type" to "TemperatureHumidity",
            )
        }

        // When no status is known, the same placeholder layout is returned with ℃ as the unit.
        return mapOf(
            "temperature" to "--",
            "humidity" to "--",
            "temperatureUnit" to "℃",
            "humidityUnit" to "%RH",
            "type" to "TemperatureHumidity",
        )
    }

    override fun getCardShowInfo(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any> {
        // combine emits only after all three sources have produced a value. The offline fallbacks
        // emit once, so an offline device still yields one placeholder map.
        return combine(getCurrentTemperature(onlineStatus,thingID),getCurrentHumidity(onlineStatus,thingID),getCurrentTempUnit(onlineStatus,thingID)){temperature,humidity,tempUnit->
            Log.d(TAG, "getCardShowInfo: temperature=$temperature, humidity=$humidity, tempUnit=$tempUnit")
            return@combine mapOf(
                "temperature" to if (tempUnit ==  "℉" && temperature !=  "--"){
                    WeatherUtil.celsiusToFahrenheit(temperature)
                }else{
                    temperature
                },
                "humidity" to humidity,
                "temperatureUnit" to tempUnit,
                "humidityUnit" to "%RH",
                "type" to "TemperatureHumidity"
            )
        }
    }

    private fun getDevicePropertyFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String,
        propertyKey: String,
    ):Flow<Any?>?{
        // Returning null lets each caller pick its own fallback value.
        return when(onlineStatus){
            DeviceStatusManager.OnlineStatus.LanOnline -> DeviceStatusManager.observeLanStatusProperty(thingID,propertyKey)
            DeviceStatusManager.OnlineStatus.Online -> DeviceStatusManager.observeStatusProperty(thingID,propertyKey)
            else -> null
        }
    }

    override fun getAutoControlFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any?> {
        // When the delegate gives no flow, an empty list is emitted, so the combined card flow
        // below can still produce a value.
        return antoControlDelegate.getAutoControlFlow(onlineStatus, thingID) ?: flowOf(emptyList<Any>())
    }

    override fun getAutoControlEnabledFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any> {
        // Only a Number whose integer part is 1 counts as enabled. For example, 1 or 1.7 gives
        // true, while 2 or the String "1" gives false.
        return antoControlDelegate.getAutoControlEnabledFlow(onlineStatus, thingID)?.map { value->
            value is Number && value.toInt() ==  1
        }?: flowOf(false)
    }

    override fun getAutoControlEnabledParams(thingID: String): Map<String, Any> {
        return antoControlDelegate.getAutoControlEnabledParams(thingID)
    }

    /**
     * 自动控制卡片信息Flow
     * 合并自动控制数据和启用状态
     */
    fun getAutoControlCardInfoFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any> {
        val autoControlFlow = getAutoControlFlow(onlineStatus, thingID)
        val autoControlEnabledFlow = getAutoControlEnabledFlow(onlineStatus, thingID)

        // Both inputs have fallbacks that emit, so a map is produced for offline devices too.
        return combine(
            autoControlFlow,
            autoControlEnabledFlow
        ) { autoControl, autoControlEnabled ->
            mapOf(
                "autoControl" to autoControl,
                "autoControlEnabled" to autoControlEnabled
            )
        }
    }

    /**
     * 获取温湿度历史数据用于图表显示
     * @param context 上下文
     * @param deviceid 设备ID
     * @return 温湿度历史数据，失败时为空
     */
    suspend fun getChartSourceData(context: Context,deviceid:String): Result<TempHumHistoryResponse?> {
        // Failures never surface as Result.failure. A failed request and a thrown exception both
        // yield success(null), so callers must test the value for null.
        return try {
            val request = TempHumHistoryRequest(context)
            request.setParams(
                mapOf(
                    "deviceid" to deviceid,
                    "last" to Instant.now().toString(),
                )
            )

            val result = HttpClient.getInstance().execute(request)

            if (result.isSuccess) {
                val response = result.getOrNull()!!
                Log.d(TAG, "成功获取温湿度数据: ${response.tempHistory}")
                Result.success(response)
            } else {
                val error = result.exceptionOrNull()!!
                Log.e(TAG, "获取温湿度数据失败: ${error.message}")
                Result.success(null)
            }
        } catch (e: Exception) {
            Log.e(TAG, "获取温湿度数据", e)
            Result.success(null)
        }
    }


    @Suppress("UNCHECKED_CAST")
    internal fun getCurrentSensorType(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<String> {
        // In offline states a single empty sensor type is emitted, so the combine in
        // getHumitureFlow can still emit.
        return (getDevicePropertyFlow(onlineStatus, thingID, SENSOR_TYPE_KEY) as? Flow<String>) ?: flowOf("")
    }
    override fun getHumitureFlow(thingID: String): Flow<Humiture> {
        // flatMapLatest cancels the previous property subscriptions whenever the online status
        // changes, so values always come from the channel that matches the current status.
        return DeviceStatusManager.observeAllOnlineStatus(thingID).flatMapLatest { onlineStatus ->
            Log.d(TAG, "设备181在线状态 ${onlineStatus}")
            combine(
                getCurrentTemperature(onlineStatus, thingID),
                getCurrentHumidity(onlineStatus, thingID),
                getCurrentTempUnit(onlineStatus, thingID),
                getCurrentSensorType(onlineStatus, thingID),
            ) { temperature, humidity, tempUnit, sensorType ->
                Log.d(TAG, "设备181温湿度 $temperature $humidity sensorType=$sensorType")
                // A temperature that does not parse as a number, such as "--", becomes "--" for
                // Fahrenheit as well, while the Celsius field keeps the raw text.
                val transformedTemperature = temperature.toDoubleOrNull()?.let {
                    WeatherUtil.celsiusToFahrenheit(it) ?: "--"
                } ?: "--"
                val isSingleHumi = SINGLE_HUMIDITY_SENSOR.contains(sensorType)
                val isSingleTemp = SINGLE_TEMP_SENSOR.contains(sensorType)
                // The single-temperature check runs first, so a type that is in both sets is
                // treated as temperature-only.
                when{
                    isSingleTemp ->{
                        // Each string starts with the Unicode left-to-right mark, so the number
                        // and its unit keep their order in right-to-left layouts.
                        Humiture(temperatureC = "\u200E${temperature}℃", temperatureF = "\u200E${transformedTemperature}℉", humidity = null)
                    }
                    isSingleHumi ->{
                        Humiture(temperatureC = null, temperatureF = null, humidity = "\u200E${humidity}%RH")
                    }
                    else ->{
                        Humiture(temperatureC = "\u200E${temperature}℃", temperatureF = "\u200E${transformedTemperature}℉", humidity = "\u200E${humidity}%RH")
                     }
                }
            }
        }

    }
}
