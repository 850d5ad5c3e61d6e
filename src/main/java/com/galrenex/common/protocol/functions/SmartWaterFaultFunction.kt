/*
 * Models smart-water fault data and builds it from loosely typed key-value maps. The toErrorDetail
 * extension reads each key with a safe cast and falls back to false, 0 or null, so missing or
 * wrongly typed entries never throw. It nests optional FailsafeInfo and WeatherDelay inside
 * ErrorDetail. FaultState is a closed set of fault cases, and toMessage passes the case to the
 * common UI delegate to get its display text.
 */
package com.galrenex.common.protocol.functions

import com.galrenex.common.ui_delegate.CommonUIDelegateManager

interface SmartWaterFaultFunction : FaultFunction {
    /**
     * Every flag defaults to false and every nested part to null, so an empty map gives a detail
     * with no fault set.
     */
    data class ErrorDetail(
        val waterShortage: Boolean = false,
        val waterLeakage: Boolean = false,
        val frostProtection: Boolean = false,
        val failsafe: Boolean = false,
        val failsafeInfo: FailsafeInfo? = null,
        val manualRainDelayTime: Long? = null,
        val weatherDelay: WeatherDelay? = null,
        val waterShortage_1: Boolean = false,
        val failsafe_1: Boolean = false
    )

    /**
     * volume and volumeGal must always be supplied; volumeImGal falls back to 0f.
     */
    data class FailsafeInfo(
        val volume: Float,
        val volumeGal: Float,
        val volumeImGal: Float = 0f
    )

    data class WeatherDelay(
        val rainProbability: Boolean = false,
        val humidity: Boolean = false,
        val temperature: Boolean = false,
        val endTime: Long = 0L
    )

    /**
     * Only WaterShortageWithChannel and Failsafe take channel as an argument; the other cases
     * either pin it to null or inherit the null default.
     */
    sealed class FaultState {
        data object WaterShortage : FaultState()
        data class WaterShortageWithChannel(override val channel: Int? = null) : FaultState()
        data class BatteryLow(val level: Int) : FaultState() {
            override val channel: Int? = null
        }
        data class BatteryCritical(val level: Int) : FaultState() {
            override val channel: Int? = null
        }
        data object FrostProtection : FaultState() {
            override val channel: Int? = null
        }
        data object WaterLeakage : FaultState() {
            override val channel: Int? = null
        }
        /**
         * The volumes are display strings, and "--" stands in when none are given.
         */
        data class Failsafe(
            val actualVolume: String = "--",
            val targetVolume: String = "--",
            override val channel: Int? = null
        ) : FaultState()
        data class AutoRainDelay(val endTime: Long) : FaultState() {
            override val channel: Int? = null
        }
        data class AutoHumidityDelay(val endTime: Long) : FaultState() {
            override val channel: Int? = null
        }
        data class AutoTemperatureDelay(val endTime: Long) : FaultState() {
            override val channel: Int? = null
        }
        /**
         * Unlike the auto delays, which carry an end time, this case holds the remaining duration
         * in milliseconds.
         */
        data class ManualRainDelay(val remainingMS: Long) : FaultState() {
            override val channel: Int? = null
        }

        open val channel: Int? = null

        /**
         * Returns an empty string when no delegate is registered or the delegate returns null.
         */
        fun toMessage(): String =
            CommonUIDelegateManager.getDelegate()?.getSmartWaterFaultMessage(this) ?: ""
    }

    /**
     * Numeric fields accept any Number, so an Int 5 becomes 5f or 5L. A flag stored as the string
     * "true" is not a Boolean and reads as false. waterShortage_1 and failsafe_1 are never read
     * from the map and stay false.
     */
    fun Map<*, *>.toErrorDetail(): ErrorDetail {
        return ErrorDetail(
            waterShortage = this["waterShortage"] as? Boolean ?: false,
            waterLeakage = this["waterLeakage"] as? Boolean ?: false,
            frostProtection = this["frostProtection"] as? Boolean ?: false,
            failsafe = this["failsafe"] as? Boolean ?: false,
            failsafeInfo = (this["failsafeInfo"] as? Map<*, *>)?.let { m ->
                FailsafeInfo(
                    volume = (m["volume"] as? Number)?.toFloat() ?: 0f,
                    volumeGal = (m["volumeGal"] as? Number)?.toFloat() ?: 0f,
                    volumeImGal = (m["volumeImGal"] as? Number)?.toFloat() ?: 0f
                )
            },
            manualRainDelayTime = (this["manualRainDelayTime"] as? Number)?.toLong(),
            weatherDelay = (this["weatherDelay"] as? Map<*, *>)?.let { m ->
                WeatherDelay(
                    rainProbability = m["rainProbability"] as? Boolean ?: false,
                    humidity = m["humidity"] as? Boolean ?: false,
                    temperature = m["temperature"] as? Boolean ?: false,
                    endTime = (m["endTime"] as? Number)?.toLong() ?: 0L
                )
            }
        )
    }
}
