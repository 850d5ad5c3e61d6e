/*
 * Exposes a temperature and humidity sensor's readings as display-ready flows. Each reading comes
 * from the inherited getPropertyFlow, looked up by its property key, and is mapped to a
 * one-decimal string, or "--" when the value cannot be read as a number. getCardShowInfo combines
 * the two formatted flows into one map for an info card. It returns null if either reading flow is
 * unavailable.
 */
package com.galrenex.common.protocol.uiids

import android.util.Log

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.InfoShowCardFunction
import com.galrenex.common.protocol.functions.SensorHumidityFunction
import com.galrenex.common.protocol.functions.SensorTemperatureFunction

import java.util.Locale

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map

/**
 * 温湿度传感器协议实现
 */
class UIID133Protocol(size: Int = 2) : UIID4Protocol(size),
    SensorTemperatureFunction, SensorHumidityFunction, InfoShowCardFunction {

    /**
     * TEMPERATURE_KEY is also exposed through temperatureKey, so scene code and the property
     * lookup use the same name.
     */
    companion object {
        const val TAG = "UIID133Protocol"
        const val TEMPERATURE_KEY = "temperature"
        const val HUMIDITY_KEY = "humidity"
    }

    override fun getCurrentHumidity(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any>? {
        // A null property flow makes this method return null, which in turn makes getCardShowInfo
        // return null.
        val property = getPropertyFlow(onlineStatus, thingID, HUMIDITY_KEY)
        if (property != null) {
            return property.map { value ->
                Log.d(TAG, "getCurrentHumidity: $value ")
                when (value) {
                    is String -> {
                        try {
                            // Locale.US fixes the decimal point to "." whatever the device locale
                            // is, so "23.46" becomes "23.5". A non-numeric string such as "abc"
                            // throws in toFloat and is shown as "--".
                            String.format(Locale.US, "%.1f", value.toFloat())
                        } catch (_: Exception) {
                            "--"
                        }
                    }
                    is Number -> {
                        // Any Number type goes through Float, so an Int 55 becomes "55.0".
                        String.format(Locale.US, "%.1f", value.toFloat())
                    }
                    else -> {
                        "--"
                    }
                }
            }
        }
        return null
    }

    override fun getCurrentTemperature(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any>? {
        val property = getPropertyFlow(onlineStatus, thingID, TEMPERATURE_KEY)
        if (property != null) {
            return property.map { value ->
                Log.d(TAG, "getCurrentTemperature $value")
                when (value) {
                    is String -> {
                        try {
                            String.format(Locale.US, "%.1f", value.toFloat())
                        } catch (_: Exception) {
                            "--"
                        }
                    }
                    is Number -> {
                        String.format(Locale.US, "%.1f", value.toFloat())
                    }
                    else -> {
                        "--"
                    }
                }
            }
        }
        return null
    }

    override val temperatureKey: String get() = TEMPERATURE_KEY

    /**
     * Scene values are always returned as Float, so 25 becomes 25.0f, with no unit conversion.
     */
    override fun getServerSceneTemperature(value: Number): Number {
        return value.toFloat()
    }

    override fun getCardShowInfo(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Map<*, *>>? {
        // Both readings are required, and the card flow is null if either one is missing.
        val flowTemperature = getCurrentTemperature(onlineStatus, thingID) ?: return null
        val flowHumidity = getCurrentHumidity(onlineStatus, thingID) ?: return null
        // combine emits only after each source has emitted once. After that, every new value from
        // either flow is paired with the latest value of the other.
        return flowTemperature.combine(flowHumidity) { temperature, humidity ->
            Log.d(TAG, "getCardShowInfo: $temperature $humidity ${temperature is String}")
            val cardInfo = mapOf(
                "temperature" to temperature,
                "humidity" to humidity,
                "temperatureUnit" to "\u2103",
                "humidityUnit" to "%RH",
                "type" to "TemperatureHumidity"
            )
            cardInfo
        }
    }
}
