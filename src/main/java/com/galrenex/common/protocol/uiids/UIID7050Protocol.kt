/*
 * Adapts a thermostat device type to the shared thermostat protocol, building on UIID7017Protocol
 * and adding target-setpoint and remote-source functions. It holds no state of its own. Each
 * method reads device properties through DeviceStatusManager or the inherited
 * getDeviceStatusProperty and getPropertyFlow, then converts raw values: scaled temperatures,
 * local epoch seconds and fault maps. The active plan is resolved in two steps, first the key
 * stored under the active plan property and then the property named by that key.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.FaultState
import com.galrenex.common.model.SourceHumitureData
import com.galrenex.common.protocol.functions.ThermostatRemoteSourceFunction
import com.galrenex.common.protocol.functions.ThermostatTargetSetpointProviderFunction
import com.galrenex.common.utils.localEpochSecondsToStandardTimestamp
import com.galrenex.common.utils.toLocalEpochSeconds
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest

class UIID7050Protocol : UIID7017Protocol(),
    ThermostatTargetSetpointProviderFunction,
    ThermostatRemoteSourceFunction {

    companion object {
        private const val ACTIVE_PLAN_KEY = "activePlan"

        private const val WORK_MODE_END_TIME_KEY = "workModeTime"

        private const val TEMPERATURE_KEY = "temperature"

        private const val REMOTE_TEMPERATURE_KEY = "remoteTemperature"

        private const val FAULT_STATE_KEY = "error"
    }

    /**
     * Both limits scale with targetTemperatureThreshold, so a threshold of 10 gives a range of 50
     * to 300 in device units.
     */
    override fun targetTemperatureMinValue(thingID: String?): Float = 5 * targetTemperatureThreshold

    override fun targetTemperatureMaxValue(thingID: String?): Float = 30 * targetTemperatureThreshold

    override fun supportBoostMode(thingID: String): Boolean = true

    override fun supportTemporaryManualMode(thingID: String): Boolean = true

    override fun getBoostSupportFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Boolean> = flowOf(true)

    override fun getSourceHumitureUpdatedParams(sourceHumitureData: SourceHumitureData): Map<String, Any>? {
        val sourceTemp = sourceHumitureData.temperature ?: return null
        // The device expects the remote temperature scaled by 100
        val remoteTemperature = sourceTemp * 100
        return mapOf(
            REMOTE_TEMPERATURE_KEY to remoteTemperature
        )
    }

    override fun getActivePlanFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Pair<String, Any>?>? {
        // The active plan property holds the key of the property that stores the plan itself
        return getPropertyFlow(onlineStatus, thingID, ACTIVE_PLAN_KEY)?.map { it as? String }?.transformLatest { planKey ->
            val valueFlow = if (planKey.isNullOrEmpty()) {
                // A null or empty key emits a single null instead of a pair.
                flowOf(null)
            } else {
                // A null plan value maps to null, and a missing property flow falls back to a
                // single null.
                getPropertyFlow(onlineStatus, thingID, planKey)?.map { planValue ->
                    planValue?.let { planKey to it }
                } ?: flowOf(null)
            }
            emitAll(valueFlow)
        }
    }

    override fun getNextScheduleStartTime(thingID: String): String {
        val status = DeviceStatusManager.getOnlineStatusByDeviceId(thingID)
        // Returns an empty string when the key is missing, is not a String or is empty, or when
        // the plan value is not a Map.
        val activePlanKey = getDeviceStatusProperty(status, thingID, ACTIVE_PLAN_KEY) as? String ?: return ""
        if (activePlanKey.isNullOrEmpty()) return ""
        val activePlanValue = getDeviceStatusProperty(status, thingID, activePlanKey) as? Map<*, *> ?: return ""
        return WeeklyScheduleStartTimeResolver.resolve(activePlanValue)
    }

    override fun getBoostDurationParams(thingID: String): Map<String, Any> {
        val onlineStatus = DeviceStatusManager.getOnlineStatusByDeviceId(thingID)
        // Falls back to 300 seconds when the property is absent. The end time is now plus the
        // duration, so 300 gives now + 300000 ms, stored as local epoch seconds.
        val boostDuration = (getDeviceStatusProperty(onlineStatus, thingID, "boostDuration"))?.toSafeInt() ?: 300
        return mapOf(
            "boostDuration" to boostDuration,
            WORK_MODE_END_TIME_KEY to (System.currentTimeMillis() + boostDuration * 1000L).toLocalEpochSeconds()
        )
    }

    /**
     * Builds the same pair of values as getBoostDurationParams, but from the caller's duration and
     * without reading the device.
     */
    override fun setBoostDurationParams(thingID: String, boostDuration: Long): Map<String, Any> {
        return mapOf(
            "boostDuration" to boostDuration,
            WORK_MODE_END_TIME_KEY to (System.currentTimeMillis() + boostDuration * 1000L).toLocalEpochSeconds()
        )
    }

    override fun getWorkModeEndTime(thingID: String): Long? {
        val status = DeviceStatusManager.getOnlineStatusByDeviceId(thingID)
        // The stored end time is in local epoch seconds and is converted back to a standard
        // timestamp. An absent property gives null.
        return getDeviceStatusProperty(status, thingID, WORK_MODE_END_TIME_KEY)?.let { (it)?.toSafeLong() }?.localEpochSecondsToStandardTimestamp()
    }

    override fun getWorkModeEndTimeFlow(thingID: String): Flow<Long?>? {
        val status = DeviceStatusManager.getOnlineStatusByDeviceId(thingID)
        return getPropertyFlow(status, thingID, WORK_MODE_END_TIME_KEY)?.map {
            (it)?.toSafeLong()?.localEpochSecondsToStandardTimestamp()
        }
    }

    override fun getSourceHumitureData(thingID: String): SourceHumitureData {
        // The raw temperature is divided by currentTemperatureThreshold. Humidity is left null,
        // and the timestamp is the current time in milliseconds as a string.
        val temperature = (DeviceStatusManager.getStatusProperty(
            thingID,
            TEMPERATURE_KEY
        ))?.toSafeFloat()?.div(currentTemperatureThreshold)
        return SourceHumitureData(temperature, null, System.currentTimeMillis().toString())
    }

    override fun getBoostTargetTemperature(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Float = 30f

    override fun getCurrentTargetSetpointFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingId: String
    ): Flow<Float?> = getCurTargetTemperatureFlow(onlineStatus, thingId) ?: flowOf(null)

    override fun getFaultState(thingId: String): Any? {
        // Faults are read by the "error" prefix rather than by an exact key, and getFaultStateFlow
        // observes the same prefix.
        return DeviceStatusManager.getStatusPrefix(thingId, FAULT_STATE_KEY)
    }

    override fun getFaultStateFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingId: String
    ): Flow<Any?> {
        return DeviceStatusManager.observeStatusPrefix(thingId, FAULT_STATE_KEY)
    }

    override fun parseFaultState(rawValue: Any?): FaultState? {
        // Values that are not a Map go to the superclass parser. error1 is checked first, so when
        // both flags are true the result is HIGH_TEMP_PROTECTION. With neither flag true, the
        // result is null.
        val faultState = rawValue as? Map<*, *> ?: return super.parseFaultState(rawValue)
        return when {
            faultState["error1"] as? Boolean == true -> FaultState.HIGH_TEMP_PROTECTION
            faultState["error2"] as? Boolean == true -> FaultState.INTERNAL_SENSOR_ERROR
            else -> null
        }
    }
}
