/*
 * Exposes a sensor device's temperature, humidity, VOC and PM2 readings as flows and builds card
 * and humiture views from them. Each reading comes from getPropertyFlow under one of the key
 * constants, narrowed to the expected value type. getCardShowInfo merges the four reading flows
 * into one map per update. getHumitureFlow switches to fresh reading flows whenever the device's
 * online status changes. Temperatures here are treated as raw values scaled by
 * currentTemperatureThreshold, and history is fetched per call over HTTP with failures mapped to
 * null.
 */
package com.galrenex.common.protocol.uiids

import android.content.Context
import android.util.Log
import com.galrenex.common.http.HttpClient
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.Humiture
import com.galrenex.common.protocol.api.GetAirQualityHistoryRequest
import com.galrenex.common.protocol.api.GetAirQualityHistoryResponse
import com.galrenex.common.protocol.functions.AirQualityChartHistoryFunction
import com.galrenex.common.protocol.functions.AirQualityFunction
import com.galrenex.common.protocol.functions.AirQualityHistoryType
import com.galrenex.common.protocol.functions.HomeHumitureFunction
import com.galrenex.common.protocol.functions.InfoShowCardFunction
import com.galrenex.common.protocol.functions.SensorHumidityFunction
import com.galrenex.common.protocol.functions.SensorTemperatureFunction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf

class UIID1775Protocol
    : BaseProtocol(), SensorHumidityFunction, SensorTemperatureFunction,
        InfoShowCardFunction, AirQualityChartHistoryFunction, AirQualityFunction,
        HomeHumitureFunction {

    companion object {
        const val TAG = "UIID1775Protocol"

        const val TEMPERATURE_KEY = "temperature"
        const val HUMIDITY_KEY = "humidity"
        const val VOC_KEY = "voc"
        const val PM2_KEY = "pm2"
    }

    override fun getCurrentHumidity(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<String?>? {
        // filterIsInstance keeps only String or null emissions, so a value of any other type is
        // dropped instead of reaching collectors.
        return getPropertyFlow(onlineStatus, thingID, HUMIDITY_KEY)?.filterIsInstance<String?>()
    }

    override fun getCurrentTemperature(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<String?>? {
        return getPropertyFlow(onlineStatus, thingID, TEMPERATURE_KEY)?.filterIsInstance<String?>()
    }

    override val humScale: Int get() {
        return 0
    }

    override fun getVocFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Number?>? {
        // Only Number or null emissions pass; a string-typed VOC value would be filtered out.
        return getPropertyFlow(onlineStatus, thingID, VOC_KEY)?.filterIsInstance<Number?>()
    }

    override fun getPm2Flow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Number?>? {
        return getPropertyFlow(onlineStatus, thingID, PM2_KEY)?.filterIsInstance<Number?>()
    }

    override val temperatureKey: String get() {
        return TEMPERATURE_KEY
    }

    // Scales a scene value into the raw form, e.g. 25 becomes 25 × 100 = 2500.0.
    override fun getServerSceneTemperature(value: Number): Number? {
        return value.toFloat() * currentTemperatureThreshold
    }

    // The list is the same for every deviceId.
    override fun getSupportedHistoryTypes(deviceId: String): List<AirQualityHistoryType> {
        return listOf(
            AirQualityHistoryType.TEMP,
            AirQualityHistoryType.HUMI,
            AirQualityHistoryType.PM25,
            AirQualityHistoryType.TVOC
        )
    }

    override suspend fun getHistoryData(
        context: Context,
        deviceId: String
    ): GetAirQualityHistoryResponse? {
        // A thrown exception and an unsuccessful result both end in null, so callers only need a
        // null check.
        try {
            val result = HttpClient.getInstance().execute(
                GetAirQualityHistoryRequest(
                    context, deviceId, InfoShowCardFunction.ChartDataType.HOURLY.value
                )
            )
            Log.d(TAG, "获取温湿度空气质量数据 11: $result")
            return if (result.isSuccess) {
                val response = result.getOrNull()
                Log.d(TAG, "temperature hourly = ${response?.temperature?.hourly}")
                Log.d(TAG, "humidity hourly = ${response?.humidity?.hourly}")
                Log.d(TAG, "voc hourly = ${response?.voc?.hourly}")
                Log.d(TAG, "pm2 hourly = ${response?.pm2?.hourly}")
                response
            } else {
                Log.e(TAG, "获取温湿度数据失败: ${result.exceptionOrNull()!!.message}")
                null
            }
        } catch (e: Exception) {
            Log.e(TAG, "获取温湿度数据失败 catch error:", e)
            return null
        }
    }

    // Also serves as the scale factor in getServerSceneTemperature and in the Fahrenheit offset in
    // getHumitureFlow.
    override val currentTemperatureThreshold: Float get() {
        return 100f
    }

    override val currentHumidityThreshold: Float get() {
        return 100f
    }

    override suspend fun getCardShowInfo(
        context: Context,
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Map<String, Any>?>? {
        // If any one reading flow is unavailable, no card flow is produced at all.
        val currentTemperature = getCurrentTemperature(onlineStatus, thingID) ?: return null
        val currentHumidity = getCurrentHumidity(onlineStatus, thingID) ?: return null
        val vocFlow = getVocFlow(onlineStatus, thingID) ?: return null
        val pm2Flow = getPm2Flow(onlineStatus, thingID) ?: return null

        // combine emits nothing until each of the four flows has emitted once, then re-emits on
        // any later change.
        return kotlinx.coroutines.flow.combine(
            currentTemperature, currentHumidity, vocFlow, pm2Flow
        ) { temp, humidity, voc, pm2 ->
            buildCardInfo(temp, humidity, voc, pm2)
        }
    }

    private fun buildCardInfo(
        temperature: String?,
        humidity: String?,
        voc: Number?,
        pm2: Number?
    ): Map<String, Any> {
        // Parsing is integer-only, so null or a non-integer string such as "25.5" ends up as "0".
        val temp = temperature?.toIntOrNull()?.let {
            formatTemperature(it)
        } ?: "0"
        val humidityValue = humidity?.toIntOrNull()?.let {
            formatHumidity(it)
        } ?: "0"

        // temperature and humidity are always present in the map, with "0" as the fallback.
        val map = mutableMapOf<String, Any>(
            "temperature" to temp,
            "temperatureUnit" to "℃",
            "humidity" to humidityValue,
            "type" to "AirQuality"
        )
        // voc and pm2 are added only when a value arrived, so consumers must handle their absence.
        voc?.let { map["voc"] = it }
        pm2?.let { map["pm2"] = it }
        return map
    }

    override fun getHumitureFlow(thingID: String): Flow<Humiture?> {
        // flatMapLatest cancels the previous combined flow each time a new online status is
        // emitted.
        return DeviceStatusManager.observeAllOnlineStatus(thingID)
            .flatMapLatest { onlineStatus ->
                val temperatureFlow =
                    getCurrentTemperature(onlineStatus, thingID) ?: flowOf(null)
                val humidityFlow =
                    getCurrentHumidity(onlineStatus, thingID) ?: flowOf(null)

                temperatureFlow.combine(humidityFlow) { temp, hum ->
                    Log.d(TAG, "温湿度 $temp $hum")
                    // 摄氏度转华氏度 F = C × 1.8 + 32，原始值按阈值放大
                    val fahrenheit =
                        temp?.toFloatOrNull()?.let {
                            // The offset is scaled like the reading, e.g. raw 2500 (25 ℃) gives
                            // 2500 × 1.8 + 3200 = 7700 (77 ℉).
                            it * 1.8f + currentTemperatureThreshold * 32.0f
                        }

                    val celsius = formatTemperature(temp)
                    val fahrenheitStr = formatTemperature(fahrenheit)
                    val humString = formatHumidity(hum)

                    Humiture(
                        "\u200E" + celsius + "℃",
                        "\u200E" + fahrenheitStr + "℉",
                        "\u200E" + humString + "%RH"
                    )
                }
            }
    }
}
