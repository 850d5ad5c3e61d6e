/*
 * Builds a temperature and humidity card for one device by combining five property flows into a
 * single map. Temperature, humidity and the unit come from inherited or interface helpers. The
 * comfort levels are read as device properties and filtered to numbers. Unit code 1 selects
 * Fahrenheit and any other value selects Celsius, and the displayed temperature is converted only
 * in the Fahrenheit case. Status changes count for every key except the two comfort keys, which
 * count only when their value differs.
 */
package com.galrenex.common.protocol.uiids

import android.content.Context
import android.util.Log

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.UnitFunction
import com.galrenex.common.utils.WeatherUtil

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flowOf

class UIID7014Protocol : UIID1770Protocol(), UnitFunction {
    companion object {
        const val TAG = "UIID7014Protocol"
        const val TEMP_COMFORT = "tempComfortStatus"
        const val HUMI_COMFORT = "humiComfortStatus"
        const val UNIT_KEY = "tempUnit"
    }

    override fun getUnitFromTagsFlow(context: Context, thingID: String): Flow<Any?>? {
        return super<UnitFunction>.getUnitFromTagsFlow(context, thingID)
    }

    override fun getUnitFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Any?>? {
        val deviceFlow = getPropertyFlow(onlineStatus, thingID, UNIT_KEY)
        // When no live property flow exists, falls back to a one-shot flow of the cached status
        // value.
        return deviceFlow ?: flowOf(getDeviceStatus(thingID)?.get(UNIT_KEY))
    }

    override fun getUnit(thingID: String): String {
        val unitValue = getDeviceStatus(thingID)?.get(UNIT_KEY)
        // A value that is not an integer, such as "F" or null, falls through to Celsius; only 1 or
        // "1" gives Fahrenheit.
        return when (unitValue?.toString()?.toIntOrNull()) {
            1 -> "℉"
            else -> "℃"
        }
    }

    override suspend fun getCardShowInfo(context: Context, onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Map<String, Any>?>? {
        // If any source flow is missing, the whole card is null rather than partial.
        val temperatureFlow = getCurrentTemperature(onlineStatus, thingID) ?: return null
        val humidityFlow = getCurrentHumidity(onlineStatus, thingID) ?: return null
        val unitFlow = getUnitFlow(onlineStatus, thingID) ?: return null
        val tempComfortFlow = getPropertyFlow(onlineStatus, thingID, TEMP_COMFORT)
            ?.filterIsInstance<Number?>() ?: return null
        val humiComfortFlow = getPropertyFlow(onlineStatus, thingID, HUMI_COMFORT)
            ?.filterIsInstance<Number?>() ?: return null
        return combine(
            temperatureFlow,
            humidityFlow,
            unitFlow,
            tempComfortFlow,
            humiComfortFlow
        ) { temperature, humidity, unit, tempComfort, humiComfort ->
            buildCardInfo(temperature, humidity, unit, tempComfort, humiComfort)
        }
    }

    private fun buildCardInfo(
        temperature: Any?,
        humidity: Any?,
        unit: Any?,
        tempComfort: Number?,
        humiComfort: Number?
    ): Map<String, Any> {
        var temp = formatTemperature(temperature)
        val hum = formatHumidity(humidity)
        val tempunit = when (unit?.toString()?.toIntOrNull()) {
            1 -> "℉"
            else -> "℃"
        }
        Log.d(TAG, "buildCardInfo: $temperature $humidity $temp $hum $tempunit")
        // Only real readings are converted to Fahrenheit; the "--" placeholder is passed through
        // unchanged.
        if (temp != "--") {
            if (tempunit == "℉") {
                temp = toFixed(WeatherUtil.celsiusToFahrenheit(temp).toFloat())
            }
        }
        return buildMap {
            putAll(
                mapOf(
                    "temperature" to temp,
                    "humidity" to hum,
                    "temperatureUnit" to tempunit,
                    "humidityUnit" to "%RH",
                    "type" to "TemperatureHumidity",
                    "tempComfort" to getTempComfort(tempComfort),
                    "humiComfort" to getHumiComfort(humiComfort)
                )
            )
        }
    }

    private fun getTempComfort(tempComfort: Number?): String {
        // Codes outside 0–2 and null give an empty string; toInt truncates, so 1.9 reads as 1.
        return when (tempComfort?.toInt()) {
            0 -> "tem"
            1 -> "tem_low"
            2 -> "tem_height"
            else -> ""
        }
    }

    private fun getHumiComfort(humiComfort: Number?): String {
        return when (humiComfort?.toInt()) {
            0 -> "hum"
            1 -> "hum_low"
            2 -> "hum_height"
            else -> ""
        }
    }

    override fun hasStatusChanged(key: String, oldStatus: Map<String, Any?>?, newStatus: Map<String, Any?>): Boolean {
        // Keys other than the two comfort keys always count as changed, so only comfort updates
        // are deduplicated.
        if (key != TEMP_COMFORT && key != HUMI_COMFORT) {
            return true
        }
        Log.d(TAG, "hasStatusChanged: $key -- ${oldStatus?.get(key)} -- ${newStatus[key]}")
        // A key absent from both maps compares null to null and is not reported as a change.
        return oldStatus?.get(key) != newStatus[key]
    }
}
