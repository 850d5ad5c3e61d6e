/*
 * Adapts one thermostat device's reported properties to the app's current temperature, target
 * temperature, work mode, info card and scene interfaces. Snapshot reads go through
 * getDeviceStatusProperty and streams through getPropertyFlow, using the keys in the companion
 * object. toSafeFloat and toSafeInt coerce loose values, so a value of the wrong type becomes null
 * rather than throwing. Current temperature is divided by currentTemperatureThreshold for display,
 * and target temperature by targetTemperatureThreshold; the parameter builders and
 * getServerSceneTemperature multiply back into device units. getCardShowInfo joins three property
 * streams into one formatted map, and the scene range checks are handed to one
 * SceneRangeValueDelegate.
 */
package com.galrenex.common.protocol.uiids

import android.util.Log
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.TRVWorkState
import com.galrenex.common.protocol.delegate.SceneRangeValueDelegate
import com.galrenex.common.protocol.functions.InfoShowCardFunction
import com.galrenex.common.protocol.functions.SceneRangeValueFunction
import com.galrenex.common.protocol.functions.SensorTemperatureFunction
import com.galrenex.common.protocol.functions.TargetTemperatureFunction
import com.galrenex.common.protocol.functions.WorkModeFunction
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

class UIID7043Protocol : BaseProtocol(),
    SensorTemperatureFunction,
    WorkModeFunction,
    TargetTemperatureFunction,
    InfoShowCardFunction, SceneRangeValueFunction {
    companion object {
        private const val TEMPERATURE_KEY = "temperature"
        private const val WORK_MODE_KEY = "workMode"
        private const val WORK_STATE_KEY = "workState"
        private const val TARGET_TEMP_KEY = "targetTemp"

        private const val TARGET_TEMP_CONFIG_KEY = "targetTempConfig"
        private const val SUPPORT_MODE_LIST_KEY = "supportModeList"
    }

    /**
     * Every scene range method below forwards to this single instance, so
     * recordLastConditionStatus and the isInRange checks all reach the same object.
     */
    val sceneDelegate = SceneRangeValueDelegate()

    // Accepts numbers and numeric strings, anything else yields null
    fun Any?.toSafeFloat(): Float? = when (this) {
        is Number -> toFloat()
        is String -> toFloatOrNull()
        else -> null
    }

    /**
     * Numbers are truncated, so 3.7 becomes 3, but a string must hold a whole number: "3.7" gives
     * null.
     */
    fun Any?.toSafeInt(): Int? = when (this) {
        is Number -> toInt()
        is String -> toIntOrNull()
        else -> null
    }

    /**
     * A null receiver stays null instead of throwing, so a missing property passes through the
     * chains below as null.
     */
    fun Float?.dividedBy(value: Float): Float? = this?.let { it / value }

    // region current temperature
    override val currentTemperatureThreshold: Float
        get() = 10f

    /**
     * The raw value is passed on unscaled, and callers divide it themselves; getCardShowInfo turns
     * a reported 215 into 21.5.
     */
    override fun getCurrentTemperature(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Number?>? {
        // filterIsInstance drops emissions that are not numbers, such as strings, rather than
        // mapping them to null.
        return getPropertyFlow(onlineStatus, thingID, TEMPERATURE_KEY)?.filterIsInstance<Number?>()
    }
    // endregion

    // region target temperature
    override fun targetTemperatureStep(thingID: String?): Float {
        // thingID must be non-null, because the !! throws on null. The configured step is in
        // device units, so it is divided by targetTemperatureThreshold. When the config map or a
        // numeric "step" is missing, the step is 0.5.
        return (getDeviceStatusProperty(
            DeviceStatusManager.getOnlineStatusByDeviceId(thingID!!),
            thingID,
            TARGET_TEMP_CONFIG_KEY
        ) as? Map<*, *>)?.get("step").toSafeFloat()?.let { it / targetTemperatureThreshold } ?: 0.5f
    }

    override fun targetTemperatureMinValue(thingID: String?): Float {
        // When the config map or a numeric "min" is missing, this falls back to 4 times
        // targetTemperatureThreshold.
        return (getDeviceStatusProperty(
            DeviceStatusManager.getOnlineStatusByDeviceId(thingID!!),
            thingID,
            TARGET_TEMP_CONFIG_KEY
        ) as? Map<*, *>)?.get("min").toSafeFloat() ?: (4 * targetTemperatureThreshold)
    }

    override fun targetTemperatureMaxValue(thingID: String?): Float {
        // When the config map or a numeric "max" is missing, this falls back to 35 times
        // targetTemperatureThreshold.
        return (getDeviceStatusProperty(
            DeviceStatusManager.getOnlineStatusByDeviceId(thingID!!),
            thingID,
            TARGET_TEMP_CONFIG_KEY
        ) as? Map<*, *>)?.get("max").toSafeFloat() ?: (35 * targetTemperatureThreshold)
    }
    // endregion

    // region work mode

    override fun getSupportModeList(thingID: String): List<Any>? {
        return getDeviceStatusProperty(
            DeviceStatusManager.getOnlineStatusByDeviceId(thingID),
            thingID,
            SUPPORT_MODE_LIST_KEY
        ) as List<Any>?
    }

    /**
     * The mode may arrive as a number or as a numeric string, and toSafeInt accepts both.
     */
    override fun getWorkMode(thingID: String): Int? {
        return getDeviceStatusProperty(
            DeviceStatusManager.getOnlineStatusByDeviceId(thingID),
            thingID,
            WORK_MODE_KEY
        )?.toSafeInt()
    }

    override fun getWorkModeFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Int?>? {
        return getPropertyFlow(onlineStatus, thingID, WORK_MODE_KEY)?.map { it.toSafeInt() }
    }

    override fun getWorkStateFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any?>? {
        return getPropertyFlow(onlineStatus, thingID, WORK_STATE_KEY)
    }

    /**
     * The mode is sent as a string, so 2 becomes "2".
     */
    override fun getChangeWorkModeParams(value: Int): Map<String, Any> {
        return mapOf(WORK_MODE_KEY to value.toString())
    }
    // endregion

    // region target temperature
    override fun getTargetTemperature(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Float? {
        // The device value is divided by targetTemperatureThreshold; if that threshold were 10, a
        // stored 225 would read as 22.5.
        return getDeviceStatusProperty(onlineStatus, thingID, TARGET_TEMP_KEY)?.toSafeFloat()?.dividedBy(
            targetTemperatureThreshold
        )
    }

    override fun getTargetTemperatureFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Float?>? {
        return getPropertyFlow(onlineStatus, thingID, TARGET_TEMP_KEY)?.map {
            it.toSafeFloat()?.dividedBy(targetTemperatureThreshold)
        }
    }

    /**
     * This is the inverse of the read path: the display value is multiplied back into device units
     * before it is sent.
     */
    override fun getChangeTargetTemperatureParams(value: Float): Map<String, Any> {
        return mapOf(TARGET_TEMP_KEY to (value * targetTemperatureThreshold))
    }
    // endregion

    override fun getCardShowInfo(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Map<*, *>> {
        // A missing flow is replaced by one null emission, because combine emits nothing until
        // every source has emitted at least once.
        val currentTemperatureFlow = getCurrentTemperature(onlineStatus, thingID) ?: flowOf(null)
        val targetTemperatureFlow = getTargetTemperatureFlow(onlineStatus, thingID) ?: flowOf(null)
        val workStateFlow = getWorkStateFlow(onlineStatus, thingID) as? Flow<String?> ?: flowOf(null)

        // The map is rebuilt whenever any source changes, and distinctUntilChanged drops results
        // equal to the previous map.
        return combine(
            currentTemperatureFlow,
            targetTemperatureFlow,
            workStateFlow
        ) { temperature, targetTemperature, workState ->
            Log.d("UIID1770Protocol", "getCardShowInfo: $temperature, targetTemperature: $targetTemperature")
            // Dividing by currentTemperatureThreshold and formatting with Locale.US always gives a
            // dot separator, so 215 becomes "21.5"; a null gives "--".
            val temperatureStr = temperature?.let {
                String.format(Locale.US, "%.1f", it.toFloat() / currentTemperatureThreshold)
            } ?: "--"
            // getTargetTemperatureFlow has already scaled this value, so it is only formatted
            // here.
            val targetTemperatureStr = targetTemperature?.let {
                String.format(Locale.US, "%.1f", it)
            } ?: "--"

            return@combine mapOf(
                TEMPERATURE_KEY to temperatureStr,
                "targetTemperature" to targetTemperatureStr,
                WORK_STATE_KEY to TRVWorkState.fromValue(workState),
                "temperatureUnit" to "℃",
                "type" to "Thermostat"
            )
        }.distinctUntilChanged()
    }

    override fun isInRange(
        key: String,
        value: Any,
        oldDeviceStatus: Map<String, Any?>?,
        newDeviceStatus: Map<String, Any?>
    ): Boolean = sceneDelegate.isInRange(key, value, oldDeviceStatus, newDeviceStatus)


    override fun isInRangeAndCrossValues(relatedId: String, inRange: Boolean): Boolean {
        return sceneDelegate.isInRangeAndCrossValues(relatedId, inRange)
    }

    override fun paramsKeyTransform(key: String): String = sceneDelegate.paramsKeyTransform(key)

    override fun recordLastConditionStatus(key: String, status: Boolean) {
        sceneDelegate.recordLastConditionStatus(key, status)
    }

    /**
     * This reverses the display scaling, so a scene value of 21.5 becomes 215, the same units as
     * the raw temperature property.
     */
    override fun getServerSceneTemperature(value: Number): Number {
        return value.toFloat() * currentTemperatureThreshold
    }

    override val temperatureKey: String
        get() = TEMPERATURE_KEY
}
