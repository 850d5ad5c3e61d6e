/*
 * Turns one device type's reported status into switch, info-card, chart and humiture data.
 * Temperature and humidity arrive as integers scaled by 100; they are divided back and formatted
 * with one decimal before any view gets them. Snapshot methods read the current status map once,
 * while the stream methods build one flow per property through getPropertyFlow and merge
 * temperature with humidity. The toggle command inverts the stored switch value, chart data comes
 * from a network history request, and the capability checks scan the endpoint entries for a given
 * deviceType value.
 */
package com.galrenex.common.protocol.uiids

import android.content.Context
import android.util.Log

import com.galrenex.common.log.Logger
import com.galrenex.common.http.HttpClient
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.manager.device.DeviceStatusManager.OnlineStatus
import com.galrenex.common.model.Humiture
import com.galrenex.common.protocol.functions.HomeHumitureFunction
import com.galrenex.common.protocol.functions.InfoShowCardFunction
import com.galrenex.common.protocol.functions.InfoShowCardFunction.ChartDataType
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.repository.city_info.TempHumHistoryRequest
import com.galrenex.common.utils.WeatherUtil

import java.time.Instant
import java.util.Locale

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest

/**
 * UIID30005 设备协议
 */
class UIID30005Protocol : BaseProtocol(), SwitchFunction, InfoShowCardFunction, HomeHumitureFunction {

    companion object {
        const val TAG = "UIID30005Protocol"

        /**
         * Status key whose value is expected to be a list of endpoint maps, each possibly holding
         * a deviceType list.
         */
        const val ENDPOINT_LIST_KEY = "endpointList"
        const val TEM_VALUE = "tempMeasuredValue"
        const val HUM_VALUE = "humMeasuredValue"
        const val KEY = "switch"

        // 温湿度上报值为实际值的100倍
        const val THRESHOLD = 100f

        /**
         * Written into the "type" entry of every card and chart map this class returns.
         */
        const val TRIG_TYPE = "TemperatureHumidity"
    }

    // ==================== 控制业务相关 ====================


    override fun getSwitchFlow(
        onlineStatus: OnlineStatus, thingID: String
    ): Flow<Any?>? {
        return getPropertyFlow(onlineStatus, thingID, KEY)
    }

    override fun getToggleParams(thingID: String): Map<String, String> {
        // With no status at all, no toggle parameters are produced.
        val status = getDeviceStatus(thingID) ?: return emptyMap()
        val value = getSwitchValueFromCardStatus(status)
        // Inverts the current state: a stored "on" sends "off", and anything else, including a
        // missing or "off" value, sends "on".
        return mapOf(KEY to if (value) "off" else "on")
    }


    /**
     * Both a failed result and any thrown exception end in null, so callers see one failure case.
     */
    override suspend fun getChartSourceData(
        context: Context, dataType: ChartDataType, deviceId: String
    ): Map<String, Any?>? {
        return try {
            val request = TempHumHistoryRequest(context)
            // "last" carries the current time as ISO-8601 text from Instant.toString.
            request.setParams(mapOf(
                "deviceid" to deviceId, "last" to Instant.now().toString()
            ))
            // 执行请求获取响应
            val result = HttpClient.getInstance().execute(request)

            // 处理结果
            if (result.isSuccess) {
                val response = result.getOrNull()!!
                val tempData = response.tempHistory?.hourly
                val humData = response.humHistory?.hourly
                Log.d(TAG, "成功获取温度数据: $tempData, 湿度数据: $humData")

                // The whole history objects are passed on; the hourly lists are only read for the
                // log line.
                return mapOf(
                    "type" to TRIG_TYPE,
                    "tempHistory" to response.tempHistory,
                    "humHistory" to response.humHistory
                )
            } else {
                val error = result.exceptionOrNull()!!
                Log.e(TAG, "获取温湿度历史数据失败: ${error.message}")
                return null
            }
        } catch (e: Exception) {
            Log.e(TAG, "获取温湿度历史数据 catch error:", e)
            return null
        }
    }

    // 卡片初始化显示数据
    override fun getCardInitShowInfo(thingID: String): Map<*, *>? {
        val status = getDeviceStatus(thingID) ?: return null
        // A missing or non-numeric reading shows as "--" while the other reading is still shown.
        val temperatureInt = (status[TEM_VALUE] as? Number)
        val temperature = temperatureInt?.getTemOrHumShowValue()  ?: "--"
        val humidityInt = (status[HUM_VALUE] as? Number)
        val humidity = humidityInt?.getTemOrHumShowValue() ?: "--"
        return mapOf(
            "temperature" to temperature,
            "humidity" to humidity,
            "temperatureUnit" to "℃",
            "humidityUnit" to "%RH",
            "type" to TRIG_TYPE
        )
    }


    // 将温湿度原始值格式化为保留一位小数的显示值
    private fun Number.getTemOrHumShowValue(): String {
        // Example: 2356 becomes 23.56 and formats as "23.6"; Locale.US keeps the decimal point a
        // dot whatever the device locale.
        return String.format(Locale.US, "%.1f", toFloat() / THRESHOLD)
    }

    /**
     * 判断设备是否有温度传感器
     */
    fun hasTemperature(thingID: String): Boolean {
        // True if any endpoint's deviceType list contains the given value; an empty or missing
        // endpoint list gives false.
        return getTempHumSensorEndpointList(thingID).any {
            isSupportMatterCluster(it as Map<*, *>, "770")
        }
    }

    /**
     * 判断设备是否有湿度传感器
     */
    fun hasHumidity(thingID: String): Boolean {
        return getTempHumSensorEndpointList(thingID).any {
            isSupportMatterCluster(it as Map<*, *>, "775")
        }
    }

    /**
     * 判断设备是否支持插座功能
     */
    fun hasPlugin(thingID: String): Boolean {
        return getTempHumSensorEndpointList(thingID).any {
            isSupportMatterCluster(it as Map<*, *>, "266")
        }
    }

    private fun isSupportMatterCluster(
        endpointInfo: Map<*, *>, clusterId: String
    ): Boolean {
        // An endpoint without a deviceType entry counts as not supporting the value.
        val deviceTypeList = endpointInfo["deviceType"] as List<*>?
            ?: return false
        return deviceTypeList.isNotEmpty() && deviceTypeList.contains(clusterId)
    }

    // 获取所有温湿度传感器，返回 endpointList
    private fun getTempHumSensorEndpointList(thingID: String): List<Any?> {
        // Reads DeviceStatusManager directly rather than through getDeviceStatus.
        val wsDeviceStatus = getWsDeviceStatus(thingID) ?: return emptyList()
        return wsDeviceStatus[ENDPOINT_LIST_KEY] as? List<Any?> ?: emptyList()
    }

    /**
     * 获取卡片温湿度显示数据流
     */
    override fun getCardShowInfo(
        onlineStatus: OnlineStatus, thingID: String
    ): Flow<Map<*, *>?> {

        val temperatureFlow = getPropertyFlow(onlineStatus, thingID, TEM_VALUE)
        val humidityFlow = getPropertyFlow(onlineStatus, thingID, HUM_VALUE)

        // Unlike getCardInitShowInfo, this emits null for the whole card whenever either reading
        // is not a Number, instead of showing "--".
        return combineFlows(temperatureFlow, humidityFlow).map { (temperatureInt, humidityInt) ->
            Log.i(TAG, "combineFlows(): temperature: $temperatureInt, humidity: $humidityInt")
            if (temperatureInt is Number && humidityInt is Number) {
                val temperature = temperatureInt.getTemOrHumShowValue()
                val humidity = humidityInt.getTemOrHumShowValue()
                mapOf(
                    "temperature" to temperature,
                    "humidity" to humidity,
                    "temperatureUnit" to "℃",
                    "humidityUnit" to "%RH",
                    "type" to TRIG_TYPE
                )
            } else {
                null
            }
        }
    }

    /**
     * 获取设备状态
     */
    private fun getWsDeviceStatus(thingID: String): Map<String, Any?>? {
        val wsDevice = DeviceStatusManager.getDeviceStatus(thingID) ?: return null
        return wsDevice.status
    }

    /**
     * 从卡片状态中获取开关值
     */
    private fun getSwitchValueFromCardStatus(status: Map<String, Any?>): Boolean {
        // Only the exact string "on" counts as switched on.
        return status[KEY] == "on"
    }

    /**
     * 获取温湿度状态流
     */
    override fun getHumitureFlow(thingID: String): Flow<Humiture?> {
        // transformLatest cancels the previous combined stream on each online-status change and
        // starts new property flows for the new status.
        return DeviceStatusManager.observeAllOnlineStatus(thingID).transformLatest { onlineStatus ->
            Log.d(TAG, "在线状态 $onlineStatus")
            // A null property flow is replaced by a single null, so combine can still emit and
            // that reading shows as "--".
            val temperatureFlow =
                getPropertyFlow(onlineStatus, thingID, TEM_VALUE) ?: flowOf(null)
            val humidityFlow =
                getPropertyFlow(onlineStatus, thingID, HUM_VALUE) ?: flowOf(null)
            // combine emits only once both flows have produced a value, and again on every later
            // change of either one.
            emitAll(combine(temperatureFlow, humidityFlow) { temperatureInt, humidityInt ->
                val temperatureStr = temperatureInt.toString()
                val humidityStr = humidityInt.toString()
                Logger.d(
                    TAG,
                    "receive temperature and humidity change temp=$temperatureInt hum=$humidityInt"
                )
                Logger.d(TAG, "温湿度 $temperatureStr $humidityStr")
                // Example: 2356 gives "23.6", shown as "23.6℃" after the mark added below.
                val celsius = if (temperatureInt != null) {
                    String.format(
                        Locale.US, "%.1f", (temperatureStr.toDouble() / THRESHOLD)
                    )
                } else {
                    "--"
                }
                // Uses the same scaled-down Celsius value; a missing reading gives "--℉".
                val fahrenheit = if (temperatureInt != null) {
                    WeatherUtil.celsiusToFahrenheit(temperatureStr.toDouble() / THRESHOLD)
                } else {
                    "--"
                }
                // A missing humidity becomes null rather than "--"; a present one gets the "%RH"
                // suffix, e.g. 4510 gives "45.1%RH".
                val humidity = if (humidityInt != null) {
                    "${
                        String.format(
                            Locale.US, "%.1f",
                            (humidityStr.toDouble() / THRESHOLD)
                        )
                    }%RH"
                } else {
                    null
                }
                Logger.d(
                    TAG,
                    "final data tempC=$celsius tempF=$fahrenheit hum=$humidity"
                )
                // 添加 \u200E 解决中英文混排排版中防止内容错乱问题
                Humiture(
                    temperatureC = "\u200E$celsius℃",
                    temperatureF = "\u200E$fahrenheit℉",
                    humidity = humidity
                )
            })
        }
    }
}
