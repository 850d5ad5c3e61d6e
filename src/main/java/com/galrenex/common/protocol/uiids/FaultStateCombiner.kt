/*
 * Works out the active fault states from one array of eight values, read by fixed position: error
 * flags, battery level, manual delay, auto delay, current record, last record, weather settings
 * and volume unit. Error faults come first, then battery, manual delay and auto delay, and the
 * list is emitted once, or null if it is empty. Whatever fills the array must keep this index
 * order, or the casts silently yield null and faults are dropped.
 */
package com.galrenex.common.protocol.uiids

import android.util.Log

import com.galrenex.common.protocol.functions.CurrentRecord
import com.galrenex.common.protocol.functions.LastRecord
import com.galrenex.common.protocol.functions.SmartWaterFaultFunction

import kotlinx.coroutines.flow.FlowCollector

internal class FaultStateCombiner(private val protocol: UIID7047Protocol) {
    suspend operator fun invoke(
        collector: FlowCollector<List<SmartWaterFaultFunction.FaultState>?>,
        values: Array<Any?>
    ) {
        val errorDetail = values[0]
        val batteryLevel = values[1]
        val manualRainDelay = values[2] as? UIID7047Protocol.ManualRainDelay
        val autoDelay = values[3] as? UIID7047Protocol.AutoDelay
        val currentRecord = values[4] as? CurrentRecord
        val lastRecord = values[5] as? LastRecord
        val weatherAdjust = values[6] as? UIID7047Protocol.WeatherAdjust
        val volumeUnit = values[7] as? Int
        val faults = mutableListOf<SmartWaterFaultFunction.FaultState>()

        Log.d("UIID7047Protocol", "getFaultStateFlow: $values ")

        @Suppress("UNCHECKED_CAST")
        val errorDetailMap = errorDetail as? Map<String, Boolean>
        // The level is parsed from its string form, so a null or non-numeric value yields null and
        // the battery check is skipped.
        val batteryLevelInt = batteryLevel.toString().toIntOrNull()
        // Error faults are added only when the map is present and converts; otherwise this whole
        // block is skipped.
        errorDetailMap?.let { with(protocol) { it.toErrorDetail() } }?.also { error ->
            val volumeUnitStr = when (volumeUnit) {
                0 -> "L"
                1 -> "Gal"
                else -> "ImGal"
            }
            val lastVolume = when (volumeUnit) {
                0 -> lastRecord?.volume
                1 -> lastRecord?.volumeGal
                else -> lastRecord?.volumeImGal
            } ?: 0
            // Example: a remaining volume of 30 and a last volume of 20 with unit 0 give "20 L"
            // and "50 L"; missing values count as 0.
            val remainVolume = (when (volumeUnit) {
                0 -> currentRecord?.remainVolume
                1 -> currentRecord?.remainVolumeGal
                else -> currentRecord?.remainVolumeImGal
            } ?: 0) + lastVolume

            listOf(
                if (error.waterShortage) SmartWaterFaultFunction.FaultState.WaterShortage else null,
                if (error.waterLeakage) SmartWaterFaultFunction.FaultState.WaterLeakage else null,
                if (error.frostProtection) SmartWaterFaultFunction.FaultState.FrostProtection else null,
                if (error.failsafe) SmartWaterFaultFunction.FaultState.Failsafe(
                    "${lastVolume} ${volumeUnitStr}",
                    "${remainVolume} ${volumeUnitStr}"
                ) else null,
            ).filterNotNull().forEach { faults.add(it) }
        }

        if (batteryLevelInt != null) {
            // Example: 5 or below is critical, 6 to 20 is low, and above 20 adds nothing.
            if (batteryLevelInt <= 5) {
                faults.add(SmartWaterFaultFunction.FaultState.BatteryCritical(batteryLevelInt))
            } else if (batteryLevelInt <= 20) {
                faults.add(SmartWaterFaultFunction.FaultState.BatteryLow(batteryLevelInt))
            }
        }

        manualRainDelay?.let {
            val manualRainDelayTime = it.manualRainDelayTime
            // Only a delay ending after the current System.currentTimeMillis() value is reported.
            if (manualRainDelayTime > System.currentTimeMillis()) {
                SmartWaterFaultFunction.FaultState.ManualRainDelay(manualRainDelayTime).let { fault -> faults.add(fault) }
            }
        }

        autoDelay?.let {
            val autoDelayEndtime = it.delayEndtime
            val autoDelayReason = it.delayReason
            if (autoDelayEndtime > System.currentTimeMillis()) {
                // An auto delay counts only when its reason matches an enabled weather setting; an
                // unknown reason or null settings add nothing.
                when {
                    autoDelayReason == "rain" && weatherAdjust?.rainEnable == true -> SmartWaterFaultFunction.FaultState.AutoRainDelay(
                        autoDelayEndtime
                    )

                    autoDelayReason == "humidity" && weatherAdjust?.humidityEnable == true -> SmartWaterFaultFunction.FaultState.AutoHumidityDelay(
                        autoDelayEndtime
                    )

                    autoDelayReason == "temp" && weatherAdjust?.tempEnable == true ->
                        SmartWaterFaultFunction.FaultState.AutoTemperatureDelay(autoDelayEndtime)

                    else -> null
                }
            } else {
                null
            }?.let { faults.add(it) }
        }

        collector.emit(faults.ifEmpty { null })
    }
}
