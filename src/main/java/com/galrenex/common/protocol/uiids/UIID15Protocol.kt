/*
 * Adapts a temperature-and-humidity sensor device to the app's protocol functions by turning its
 * live status properties into display strings, card data, humiture values and auto-control state.
 * Property values come from DeviceStatusManager through getDevicePropertyFlow, which picks a
 * stream by the device's connection status and yields null otherwise, so each caller falls back to
 * "--", false or an empty string. Raw temperature and humidity strings are divided by the
 * inherited thresholds and formatted to one decimal by the two parse helpers at the end. The
 * temperature unit is read separately from the device's tags in DeviceRepository, and switch
 * handling is forwarded to a SwitchDelegate and re-keyed.
 */
package com.galrenex.common.protocol.uiids

import android.content.Context
import android.util.Log

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.Humiture
import com.galrenex.common.protocol.delegate.SwitchDelegate
import com.galrenex.common.protocol.functions.AutoControlFunction
import com.galrenex.common.protocol.functions.HomeHumitureFunction
import com.galrenex.common.protocol.functions.SINGLE_HUMIDITY_SENSOR
import com.galrenex.common.protocol.functions.SINGLE_TEMP_SENSOR
import com.galrenex.common.protocol.functions.SensorHumidityFunction
import com.galrenex.common.protocol.functions.SensorTemperatureFunction
import com.galrenex.common.protocol.functions.StatusSwitchFunction
import com.galrenex.common.protocol.functions.TemperatureUnitText
import com.galrenex.common.protocol.functions.UnitFunction
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.utils.WeatherUtil

import java.util.Locale

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest

/**
 * UIID15: 温湿度传感器协议
 */
class UIID15Protocol: BaseProtocol(), SensorHumidityFunction, SensorTemperatureFunction, StatusSwitchFunction, AutoControlFunction, HomeHumitureFunction, UnitFunction {

    /**
     * One delegate per protocol instance; the switch flow, the toggle parameters and the turn
     * on/off parameters all go through it.
     */
    private val switchDelegate = SwitchDelegate()

    companion object {
        // Log tag used by every log call in this class.
        const val TAG = "UIID15Protocol"
        // UIID15 特有的状态 key
        const val TEMPERATURE_KEY = "currentTemperature"
        // Status property names read through getDevicePropertyFlow; the sensor type decides which
        // readings getHumitureFlow shows.
        const val HUMIDITY_KEY = "currentHumidity"
        const val SENSOR_TYPE_KEY = "sensorType"
    }

    // SensorTemperatureFunction
    override val temperatureKey: String
        get() = TEMPERATURE_KEY

    /**
     * A tag of "centigrade" gives Celsius and "degreesFahrenheit" gives Fahrenheit; a null device,
     * a missing tag or any other value also gives Celsius. distinctUntilChanged keeps updates to
     * unrelated device fields from re-emitting the same unit.
     */
    override fun getUnitFromTagsFlow(context: Context, thingID: String): Flow<String> {
        return DeviceRepository.getInstance(context)
            .getDeviceFlowById(thingID)
            .map { device ->
                Log.d(TAG, "getUnitFromTags: ${device?.tags}")
                val tempUnit = device?.tags?.get("temperatureUnit")
                when {
                    tempUnit == "centigrade" -> TemperatureUnitText.Celsius.value
                    tempUnit == "degreesFahrenheit" -> TemperatureUnitText.Fahrenheit.value
                    else -> TemperatureUnitText.Celsius.value
                }
            }.distinctUntilChanged()
    }

    // StatusSwitchFunction
    override fun getSwitchFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<String>? {
        // Returns the delegate's flow unchanged, including a null.
        return switchDelegate.getSwitchFlow(onlineStatus, thingID)
    }

    override fun getToggleParams(thingID: String): Map<String, Any?> {
        // 获取主面板开关当前状态
        val toggleParams = switchDelegate.getToggleParams(thingID)
        // With no "switch" entry, or a null one, the result is an empty map rather than a partial
        // one. The delegate's map is added last, so on a shared key its values replace
        // "mainSwitch" and "deviceType".
        val mainSwitchStr = toggleParams["switch"] ?: return emptyMap()
        return mapOf(
            "mainSwitch" to mainSwitchStr,
            "deviceType" to "normal"
        ) + toggleParams
    }

    override fun getTurnOnOffParams(thingID: String, turnOn: Boolean): Map<String, Any?> {
        // 复用 SwitchDelegate 的实现
        val turnOnOffParams = switchDelegate.getTurnOnOffParams(thingID, turnOn)
        // Same re-keying as getToggleParams: an empty map when the delegate gives no switch value.
        val mainSwitchStr = turnOnOffParams["switch"] ?: return emptyMap()
        return mapOf(
            "mainSwitch" to mainSwitchStr,
            "deviceType" to "normal"
        ) + turnOnOffParams
    }

    override fun getCurrentHumidity(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<String> {
        // Numbers become their toString form and strings pass through, while null or other types
        // become "--". A status that is neither LanOnline nor Online gives a single "--".
        return getDevicePropertyFlow(onlineStatus, thingID, HUMIDITY_KEY)?.map { value ->
            when (value) {
                is Number -> value.toString()
                is String -> value
                else -> "--"
            }
        } ?: flowOf("--")
    }

    override fun getCurrentTemperature(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<String> {
        // Same conversion as getCurrentHumidity. No scaling happens here; the parse helpers apply
        // it later.
        return getDevicePropertyFlow(onlineStatus, thingID, TEMPERATURE_KEY)?.map { value ->
            Log.d(TAG, "getCurrentTemperature: $value")
            when (value) {
                is Number -> value.toString()
                is String -> value
                else -> "--"
            }
        } ?: flowOf("--")
    }

    /**
     * Only converts the value to Float, with no threshold scaling.
     */
    override fun getServerSceneTemperature(value: Number): Number {
        return value.toFloat()
    }

    override suspend fun getCardShowInfo(context: Context, onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Any?> {
        val temperatureFlow = getCurrentTemperature(onlineStatus, thingID)
        val humidityFlow = getCurrentHumidity(onlineStatus, thingID)
        val tempUnitFlow = getUnitFromTagsFlow(context, thingID)

        // combine emits only after all three flows have emitted once, then again whenever any of
        // them changes. Both the Celsius and the Fahrenheit strings are computed, and the unit
        // picks one. For example, raw "256" with a threshold of 10 gives "25.6".
        return combine(
            temperatureFlow,
            humidityFlow,
            tempUnitFlow
        ) { temperature, humidity, tempUnit ->
            Log.d(TAG, "getCardShowInfo: temperature=$temperature, humidity=$humidity tempUnit$tempUnit");
            val temp = parseTemperatureValue(temperature, currentTemperatureThreshold, false)
            val tempF = parseTemperatureValue(temperature, currentTemperatureThreshold, true)
            val hum = parseHumidityValue(humidity, currentHumidityThreshold)
            mapOf(
                "temperature" to if (tempUnit == TemperatureUnitText.Fahrenheit.value) tempF else temp,
                "humidity" to hum,
                "temperatureUnit" to tempUnit,
                "humidityUnit" to "%RH",
                "type" to "TemperatureHumidity"
            )
        }
    }

    /**
     * 获取设备属性流
     * 根据在线状态返回对应的属性流，不在线则返回 null
     */
    private fun getDevicePropertyFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String,
        propertyKey: String
    ): Flow<Any?>? {
        // LanOnline reads the LAN status store and Online reads the regular one. Any other status
        // gives null, which callers replace with their own defaults.
        return when (onlineStatus) {
            DeviceStatusManager.OnlineStatus.LanOnline -> {
                DeviceStatusManager.observeLanStatusProperty(thingID, propertyKey)
            }
            DeviceStatusManager.OnlineStatus.Online -> {
                DeviceStatusManager.observeStatusProperty(thingID, propertyKey)
            }
            else -> null
        }
    }

    override fun getAutoControlEnabledParams(thingID: String): Map<String, Any> {
        return emptyMap()
    }

    internal fun getCurrentSensorType(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<String> {
        // When the device is offline, this yields a flow of an empty string.
        return getDevicePropertyFlow(onlineStatus, thingID, SENSOR_TYPE_KEY) as Flow<String>? ?: flowOf("")
    }

    override fun getAutoControlEnabledFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any?> {
        // If either property flow is unavailable, the early return makes the whole result a single
        // false. The result is true only when deviceType is "temperature" or "humidity"; "normal"
        // with any mainSwitch value, or anything else, maps to "power" and so to false.
        return combine(
            getDevicePropertyFlow(onlineStatus, thingID, "deviceType") ?: return flowOf(false),
            getDevicePropertyFlow(onlineStatus, thingID, "mainSwitch") ?: return flowOf(false)
        ) { deviceType, mainSwitch ->
            Log.d(TAG, "getAutoControlEnabledFlow: deviceType=$deviceType, mainSwitch=$mainSwitch")
            val autoControlType = when {
                deviceType == "temperature" -> "temperature"
                deviceType == "humidity" -> "humidity"
                deviceType == "normal" && mainSwitch == "on" -> "power"
                else -> "power"
            }
            autoControlType != "power"
        }
    }

    override suspend fun getAutoControlFlow(context: Context, onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Any?> {
        // When the device is offline, this returns false instead of a map, so consumers may
        // receive either type. targets is passed through unchanged as ctrlParams.
        return combine(
            getDevicePropertyFlow(onlineStatus, thingID, "deviceType") ?: return flowOf(false),
            getDevicePropertyFlow(onlineStatus, thingID, "mainSwitch") ?: return flowOf(false),
            getDevicePropertyFlow(onlineStatus, thingID, "targets") ?: return flowOf(false),
            getUnitFromTagsFlow(context, thingID)
        ) { deviceType, mainSwitch, targets, tempUnit ->
            Log.d(TAG, "getAutoControlFlow: deviceType=$deviceType, mainSwitch=$mainSwitch, targets=$targets tempUnit=$tempUnit")
            val authControlType = when {
                deviceType == "temperature" -> "temperature"
                deviceType == "humidity" -> "humidity"
                deviceType == "normal" && mainSwitch == "on" -> "power"
                else -> "power"
            }
            mapOf(
                "autoControlType" to authControlType,
                "ctrlParams" to targets,
                "tempUnit" to tempUnit
            )
        }
    }

    override fun getHumitureFlow(thingID: String): Flow<Humiture> {
        // transformLatest cancels the combination built for the previous online status and
        // rebuilds it when a new status arrives, so readings always come from the current source.
        // While offline, both readings are "--", so the Celsius field becomes the mark, "--" and
        // the degree sign.
        return DeviceStatusManager.observeAllOnlineStatus(thingID).transformLatest { onlineStatus ->
            emitAll(
                combine(
                    getCurrentTemperature(onlineStatus,thingID),
                    getCurrentHumidity(onlineStatus,thingID),
                    getCurrentSensorType(onlineStatus,thingID)
                ) { temperature, humidity, sensorType ->
                    Log.d(TAG, "设备15温湿度 $temperature $humidity sensorType=$sensorType");
                    val temp = parseTemperatureValue(temperature, currentTemperatureThreshold, false)
                    val tempF = parseTemperatureValue(temperature, currentTemperatureThreshold, true)
                    val hum = parseHumidityValue(humidity, currentHumidityThreshold)

                    // Temperature is checked first, so a sensor type found in both lists shows
                    // temperature only. The humidity-only result has no leading U+200E mark,
                    // unlike the other cases.
                    val isSingleTemp = sensorType in SINGLE_TEMP_SENSOR
                    val isSingleHumidity = sensorType in SINGLE_HUMIDITY_SENSOR

                    when {
                        isSingleTemp -> Humiture("\u200E$temp\u2103", "\u200E$tempF\u2109", null)
                        isSingleHumidity -> Humiture(null, null, "$hum%RH")
                        else -> Humiture(
                            "\u200E$temp\u2103",
                            "\u200E$tempF\u2109",
                            "\u200E$hum%RH"
                        )
                    }
                }
            )
        }
    }

    private fun parseTemperatureValue(rawValue: String, temperatureRange: Float, returnFahrenheit: Boolean): String {
        return try {
            // Both "--" and an empty string return at once, and non-numeric text also ends as
            // "--". The number is divided by temperatureRange and formatted with Locale.US so the
            // decimal separator is always a dot. With a range of 10, "256" becomes 25.6 and then
            // "25.6".
            if (rawValue == "--" || rawValue.isEmpty()) return "--"
            rawValue.toDoubleOrNull()?.let { value ->
                val divided = value / temperatureRange
                if (returnFahrenheit) {
                    // Fahrenheit is converted from the already-scaled Celsius value. WeatherUtil
                    // returns a string, which is parsed back to a number before formatting.
                    val temperatureFValue = WeatherUtil.celsiusToFahrenheit(divided).toDoubleOrNull()
                    String.format(Locale.US, "%.1f", temperatureFValue)
                } else {
                    String.format(Locale.US, "%.1f", divided)
                }
            } ?: "--"
        } catch (e: Exception) {
            // Any exception is logged at debug level and becomes "--", so callers never see it
            // thrown.
            Log.d(TAG, "parseTemperatureValue error: $rawValue", e)
            "--"
        }
    }

    private fun parseHumidityValue(rawValue: String, humidityRange: Float): String {
        return try {
            // Takes the same steps as the temperature parser, without unit conversion. With a
            // range of 10, "453" becomes "45.3".
            if (rawValue == "--" || rawValue.isEmpty()) return "--"
            rawValue.toDoubleOrNull()?.let { value ->
                val divided = value / humidityRange
                String.format(Locale.US, "%.1f", divided)
            } ?: "--"
        } catch (e: Exception) {
            Log.d(TAG, "parseHumidityValue error: $rawValue", e)
            "--"
        }
    }
}
