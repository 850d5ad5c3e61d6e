/*
 * Builds the info card for a light-sensor device. The card shows the measured light value and
 * trigger time, read once from cached device status or continuously from property flows. It also
 * fetches chart data through a usage-data HTTP request for the requested chart type. Both card
 * paths return the two values plus a fixed type and a bottom description from getBottomDesc, or
 * null when either value is missing or has the wrong type.
 */
package com.galrenex.common.protocol.uiids

import android.content.Context
import android.util.Log

import com.galrenex.common.http.HttpClient
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.api.GetDeviceUsageDataRequest
import com.galrenex.common.protocol.functions.InfoShowCardFunction
import com.galrenex.common.protocol.functions.LocalFunction

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.math.pow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map


class UIID30010Protocol: BaseProtocol(), InfoShowCardFunction, LocalFunction {

    companion object {
        const val TAG = "UIID30010Protocol"

        const val TRIG_TYPE = "lightType"
        const val TRIG_TIME = "trigTime"
        const val LIGHT_SENSOR = "lightSensorMeasuredValue"
    }

    override fun getNotifyPushParams(): List<Map<String, Any>> {
        val sensitivityRange = mapOf(
            "${LIGHT_SENSOR}Min" to 0,
        )
        // The push parameters are a single-entry list holding only the sensor's lower bound of 0.
        return listOf(sensitivityRange)
    }

    override suspend fun getChartSourceData(context: Context, dataType: InfoShowCardFunction.ChartDataType, deviceId: String): Map<String, Any?>? {
        // Any exception is logged and turned into null.
        return try {
            // The chart type's value is passed through as the request's data-type argument.
            val request = GetDeviceUsageDataRequest(context, deviceId, dataType.value)
            val result = HttpClient.getInstance().execute(request)

            if (result.isSuccess) {
                val response = result.getOrNull()!!
                Log.d(TAG, "成功获取光感数据: ${response.illuminationInfo}")
                // Only the illumination info is kept from the response, tagged with the light
                // trigger type.
                mapOf(
                    "type" to TRIG_TYPE,
                    "illuminationInfo" to response.illuminationInfo
                )
            } else {
                Log.e(TAG, "获取光感数据失败: ${result.exceptionOrNull()!!.message}")
                null
            }
        } catch (e: Exception) {
            Log.e(TAG, "获取光感数据 catch error:", e)
            null
        }
    }

    override fun getTrigTime(thingID: String): String? {
        val deviceStatus = getDeviceStatus(thingID)
        return deviceStatus?.get(TRIG_TIME) as? String
    }

    override fun getCardInitShowInfo(thingID: String): Map<*, *>? {
        val deviceStatus = getDeviceStatus(thingID)
        if (deviceStatus != null) {
            val light = deviceStatus[LIGHT_SENSOR] as? Number
            val trigTime = deviceStatus[TRIG_TIME] as? String
            // The card needs both values, and trigTime must parse as a Long; otherwise toLong
            // throws NumberFormatException, which is not caught here.
            if (trigTime != null && light != null) {
                return mapOf(
                    LIGHT_SENSOR to light,
                    TRIG_TIME to trigTime,
                    "type" to TRIG_TYPE,
                    "bottomDesc" to getBottomDesc(trigTime.toLong(), light)
                )
            }
        }
        return null
    }

    override fun getCardShowInfo(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Map<*, *>?> {
        return combineFlows(
            getPropertyFlow(onlineStatus, thingID, LIGHT_SENSOR),
            getPropertyFlow(onlineStatus, thingID, TRIG_TIME)
        ).map { (light, trigTime) ->
            Log.i(TAG, "combineFlows(): light: $light, trigTime: $trigTime")
            // The map emits null until both properties have arrived with the expected types.
            if (light is Number && trigTime is String) {
                mapOf(
                    LIGHT_SENSOR to light,
                    TRIG_TIME to trigTime,
                    "type" to TRIG_TYPE,
                    "bottomDesc" to getBottomDesc(trigTime.toLong(), light)
                )
            } else {
                null
            }
        }
    }

    fun getBottomDesc(timeStamp: Long, light: Number): String {
        // The timestamp is read as epoch milliseconds and shown in the device's default time zone.
        val date = Date(timeStamp)
        val dateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
        // A raw value r becomes 10^((r-1)/10000) truncated to an Int, so r=40001 gives 10000 and
        // r=1 gives 1. Values whose integer part is 0 give 0.
        val lightValue = light.toDouble().let { if (it.toInt() != 0) 10.0.pow((it-1)/10000).toInt() else 0 }
        return "${dateFormat.format(date)} ${lightValue}Lux"
    }
}
