/*
 * Turns one device's status into a weather-station card and into unit and pressure values, reading
 * either live property flows or the cached status map. The live path, getCardShowInfo, merges one
 * flow per reading with combine and maps each combined snapshot through buildCardInfo.
 * getCardInitShowInfo feeds the same builder from the cached map for a first render. buildCardInfo
 * scales and formats every reading, using "--" for anything it cannot read, and
 * getCurrentPressureM builds on the kPa flow of getCurrentPressure.
 */
package com.galrenex.common.protocol.uiids

import android.content.Context
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.HomeHumitureFunction
import com.galrenex.common.protocol.functions.InfoShowCardFunction
import com.galrenex.common.protocol.functions.LocalSceneFunction
import com.galrenex.common.protocol.functions.SensorPressureFunction
import com.galrenex.common.protocol.functions.UnitFunction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Adds weather readings and unit handling on top of UIID7052Protocol; getPropertyFlow and
 * getDeviceStatus, used throughout, come from its supertypes.
 */
class UIID1779Protocol : UIID7052Protocol(),
    InfoShowCardFunction,
    UnitFunction,
    LocalSceneFunction,
    SensorPressureFunction,
    HomeHumitureFunction {

    /**
     * Keys shared by the live property flows and the cached status map; a tempUnit code of 1
     * selects Fahrenheit everywhere, and any other value or none selects Celsius.
     */
    companion object {
        private const val TAG = "UIID1779Protocol"
        private const val UNIT_KEY = "tempUnit"
        private const val TEMPERATURE_KEY = "temperature"
        private const val TEMPERATURE_F_KEY = "temperatureF"
        private const val HUMIDITY_KEY = "humidity"
        private const val PRESSURE_KEY = "pressure"
        private const val ILLUMINATION_KEY = "illumination"
        private const val WIND_SPEED_KEY = "windSpeed"
        private const val WIND_DIR_KEY = "windDirection"
        private const val UV_KEY = "uv"
        /**
         * Divisor that formatScaled applies to temperature, humidity and pressure; illumination,
         * wind and UV are shown without it.
         */
        private const val SCALE = 100f
    }

    override fun getUnitFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any?>? {
        // With no live flow, this falls back to a one-shot flow of the cached unit, so callers
        // still get one emission, which may be null.
        return getPropertyFlow(onlineStatus, thingID, UNIT_KEY)
            ?: flowOf(getDeviceStatus(thingID)?.get(UNIT_KEY))
    }

    override fun getUnit(thingID: String): String {
        // A missing or non-numeric unit gives Celsius; only code 1 gives Fahrenheit.
        val unitCode = getDeviceStatus(thingID)?.get(UNIT_KEY)?.toString()?.toIntOrNull()
        return if (unitCode == 1) "℉" else "℃"
    }

    override suspend fun getCardShowInfo(
        context: Context,
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Map<String, *>>? {
        // Temperature and humidity are required, and without either live flow there is no card.
        // Optional readings use flowOf(null), which emits once, so combine is not held back
        // waiting for them.
        val tempCFlow = getPropertyFlow(onlineStatus, thingID, TEMPERATURE_KEY) ?: return null
        val tempFFlow = getPropertyFlow(onlineStatus, thingID, TEMPERATURE_F_KEY) ?: flowOf(null)
        val humidityFlow = getPropertyFlow(onlineStatus, thingID, HUMIDITY_KEY) ?: return null
        val pressureFlow = getPropertyFlow(onlineStatus, thingID, PRESSURE_KEY) ?: flowOf(null)
        val illuminationFlow = getPropertyFlow(onlineStatus, thingID, ILLUMINATION_KEY) ?: flowOf(null)
        val unitFlow = getUnitFlow(onlineStatus, thingID) ?: flowOf(null)
        val windDirFlow = getPropertyFlow(onlineStatus, thingID, WIND_DIR_KEY) ?: flowOf(null)
        val windSpeedFlow = getPropertyFlow(onlineStatus, thingID, WIND_SPEED_KEY) ?: flowOf(null)
        val uvFlow = getPropertyFlow(onlineStatus, thingID, UV_KEY) ?: flowOf(null)

        // Grouping the nine readings into triples and a pair keeps the outer combine within its
        // typed overloads, which take at most five flows. Each new value from any source rebuilds
        // the whole map.
        return combine(
            combine(tempCFlow, tempFFlow, unitFlow) { tempC, tempF, unit -> Triple(tempC, tempF, unit) },
            humidityFlow,
            combine(pressureFlow, illuminationFlow, uvFlow) { pressure, illum, uv -> Triple(pressure, illum, uv) },
            combine(windDirFlow, windSpeedFlow) { windDir, windSpeed -> Pair(windDir, windSpeed) }
        ) { tempGroup, humidity, restGroup, windGroup ->
            val (tempC, tempF, unit) = tempGroup
            val (pressure, illumination, uv) = restGroup
            val (windDirection, windSpeed) = windGroup
            buildCardInfo(
                tempC = tempC,
                tempF = tempF,
                humidity = humidity,
                unit = unit,
                pressure = pressure,
                illumination = illumination,
                windSpeed = windSpeed,
                windDir = windDirection,
                uv = uv
            )
        }
    }

    /**
     * Example: a raw reading of 101325 is emitted as 101.325.
     */
    override fun getCurrentPressure(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Float?>? {
        // The raw pressure is divided by 1000 here, giving the same kPa scale as the card text.
        return getPropertyFlow(onlineStatus, thingID, PRESSURE_KEY)?.map { raw ->
            raw.toFloatOrNull()?.div(1000)
        }
    }

    /**
     * Returns 100 on every read, and no device status is consulted.
     */
    override val currentPressureThreshold: Float get() {
        return 100f
    }

    /**
     * Multiplying the Float by 1000 and then dividing by a Double makes each emitted value a
     * Double; 101.325 gives 101325 / 133.322 ≈ 760.
     */
    override fun getCurrentPressureM(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Any?>? {
        // Converts the kPa pressure to pascals and divides by 133.322; a null reading stays null.
        return getCurrentPressure(onlineStatus, thingID)?.map { raw ->
            raw?.times(1000)?.div(133.322)
        }
    }

    /**
     * Builds the first card from cached status only and returns null when nothing is cached. The
     * selected temperature falls back to the other key: with Fahrenheit it reads temperatureF,
     * then temperature; otherwise it reads temperature, then temperatureF. A fallback value is
     * passed on without conversion.
     */
    override fun getCardInitShowInfo(context: Context, thingID: String): Any? {
        val deviceStatus = getDeviceStatus(thingID) ?: return null
        val unit = deviceStatus[UNIT_KEY]
        val useF = unit?.toString()?.toIntOrNull() == 1
        val tempC = deviceStatus[TEMPERATURE_KEY] ?: deviceStatus[TEMPERATURE_F_KEY]
        val tempF = if (useF) {
            deviceStatus[TEMPERATURE_F_KEY] ?: deviceStatus[TEMPERATURE_KEY]
        } else {
            deviceStatus[TEMPERATURE_F_KEY]
        }
        return buildCardInfo(
            tempC = if (useF) deviceStatus[TEMPERATURE_KEY] else tempC,
            tempF = if (useF) tempF else deviceStatus[TEMPERATURE_F_KEY],
            humidity = deviceStatus[HUMIDITY_KEY],
            unit = unit,
            pressure = deviceStatus[PRESSURE_KEY],
            illumination = deviceStatus[ILLUMINATION_KEY],
            windSpeed = deviceStatus[WIND_SPEED_KEY],
            windDir = deviceStatus[WIND_DIR_KEY],
            uv = deviceStatus[UV_KEY]
        )
    }

    private fun buildCardInfo(
        tempC: Any?,
        tempF: Any?,
        humidity: Any?,
        unit: Any?,
        pressure: Any?,
        illumination: Any?,
        windSpeed: Any?,
        windDir: Any?,
        uv: Any?
    ): Map<String, Any> {
        // useF picks which of the two temperatures is displayed, so only one of them ever reaches
        // the map.
        val useF = unit?.toString()?.toIntOrNull() == 1
        val unitStr = if (useF) "°F" else "°C"
        // Example: a raw temperature of 2345 becomes 23.45 and rounds half up to "23.5"; a raw
        // humidity of 4560 becomes "45.6".
        val displayTemp = if (useF) formatScaled(tempF) else formatScaled(tempC)
        val humidityStr = formatScaled(humidity)
        val pressureStr = formatScaled(pressure, scale = 2)
        val pressureKpa = pressureStr?.toDoubleOrNull()
        // pressureStr is the raw value divided by 100 and rounded to two places; dividing by 10
        // and printing one decimal gives, for raw 101325, 1013.25 → "101.3". Any non-numeric raw
        // value yields "--".
        val pressureDisplay = pressureKpa?.let { String.format("%.1f", it / 10f) } ?: "--"
        // These readings are truncated toward zero, so raw 123.9 shows as 123, while wind
        // direction keeps its float value; none of them is divided by SCALE.
        val illuminationDisplay = formatInteger(illumination)
        val windSpeedDisplay = formatInteger(windSpeed)
        val windDirDisplay = formatFloat(windDir)
        val uvDisplay = formatInteger(uv)

        // Iteration follows this insertion order, and every value is non-null, with "--" marking a
        // reading that could not be read.
        return linkedMapOf(
            "type" to "WeatherStation",
            "temperature" to (displayTemp ?: "--"),
            "temperatureUnit" to unitStr,
            "humidity" to (humidityStr ?: "--"),
            "humidityUnit" to "%Rh",
            "pressure" to pressureDisplay,
            "illumination" to (illuminationDisplay ?: "--"),
            "windSpeed" to (windSpeedDisplay ?: "--"),
            "windDirection" to (windDirDisplay ?: "--"),
            "uv" to (uvDisplay ?: "--")
        )
    }

    private fun formatScaled(raw: Any?, scale: Int = 1): String? {
        val value = raw.toFloatOrNull() ?: return null
        // Going through the float's string form lets BigDecimal round the digits as printed rather
        // than the float's exact binary value. Scale 1 is used for temperature and humidity, and 2
        // for pressure.
        val divided = value / SCALE
        return BigDecimal(divided.toString()).setScale(scale, RoundingMode.HALF_UP).toPlainString()
    }

    private fun formatInteger(raw: Any?): Int? {
        return raw.toFloatOrNull()?.toInt()
    }

    private fun formatFloat(raw: Any?): Float? {
        return raw.toFloatOrNull()
    }

}
