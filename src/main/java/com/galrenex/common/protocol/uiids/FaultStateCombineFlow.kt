/*
 * Turns several device property flows into one list of active fault states, or null when none
 * apply. FaultStateCombineFlow hands its flows to combineInternal, an internal kotlinx function
 * that the suppression at the top makes callable, and leaves the work to FaultStateCombiner.
 * UIID7048FaultStateCombineFlow does the work itself inside combine. It reads each source by its
 * fixed position and emits a fresh list each time any source emits, once all of them have emitted
 * at least once.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.galrenex.common.protocol.uiids

import com.galrenex.common.protocol.functions.SmartWaterFaultFunction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.combineInternal
import android.util.Log
import com.galrenex.common.protocol.functions.CurrentRecord
import com.galrenex.common.protocol.functions.LastRecord
import com.galrenex.common.protocol.functions.SmartWaterFaultFunction.FaultState
import kotlinx.coroutines.flow.combine

class FaultStateCombineFlow(
    private val flows: Array<Flow<*>>,
    private val protocol: UIID7047Protocol
) : Flow<List<SmartWaterFaultFunction.FaultState>?> {
    override suspend fun collect(collector: FlowCollector<List<SmartWaterFaultFunction.FaultState>?>) {
        // combineInternal waits until every source flow has emitted once, then calls
        // FaultStateCombiner with the latest value of each, in the order of flows.
        collector.combineInternal(flows, { arrayOfNulls<Any?>(flows.size) }, { values -> FaultStateCombiner(protocol)(this, values) })
    }
}

/**
 * Expects at least ten flows in a fixed order: error map, battery, manual rain delay, auto delay,
 * channel 0 current and last records, weather adjust, unit code, then channel 1 current and last
 * records. Fewer flows make the index reads throw.
 */
class UIID7048FaultStateCombineFlow(
    private val flowArray: Array<Flow<Any?>>,
    private val protocol: UIID7048Protocol,
) : Flow<List<FaultState>?> {
    override suspend fun collect(collector: FlowCollector<List<FaultState>?>) {
        combine(*flowArray) {
            val manualRainDelay = it[2] as? UIID7048Protocol.ManualRainDelay
            val autoDelay = it[3] as? UIID7048Protocol.AutoDelay
            val weatherAdjust = it[6] as? UIID7048Protocol.WeatherAdjust
            val temperatureUnit = it[7] as? Int
            val currentRecordByte = it[4] as? CurrentRecord
            val lastRecordByte = it[5] as? LastRecord
            val currentRecordShort = it[8] as? CurrentRecord
            val lastRecordShort = it[9] as? LastRecord
            val result = mutableListOf<FaultState>()
            Log.d("UIID7048Protocol", "getFaultStateFlow: $lastRecordByte $currentRecordByte ${it[0]}")
            // Any value at index 0 that is not a map leaves errorDetail null. That drops every
            // flag-based fault below, while the battery and delay checks still run.
            val errorDetail =
                (it[0] as? Map<*, *>)?.let { raw -> with(protocol) { raw.toErrorDetail() } }
            // toString then toIntOrNull turns a null or non-integer value such as 12.5 into null,
            // which skips the battery check.
            val battery = it[1].toString().toIntOrNull()
            // 0 = litres, 1 = US gallons, anything else = imperial gallons
            val unitLabel = when (temperatureUnit) {
                0 -> "L"
                1 -> "Gal"
                else -> "ImGal"
            }
            // A missing failsafe volume for the chosen unit leaves the limit null, so the failsafe
            // entries fall back to used plus remaining.
            val failsafeLimit = when (temperatureUnit) {
                0 -> errorDetail?.failsafeInfo?.volume?.toInt()
                1 -> errorDetail?.failsafeInfo?.volumeGal?.toInt()
                else -> errorDetail?.failsafeInfo?.volumeImGal?.toInt()
            }
            // Entries are built in a fixed order: channel 0 shortage, leakage, frost, channel 0
            // failsafe, then channel 1 shortage and failsafe. Flags that are not set become null
            // and are filtered out.
            errorDetail?.let { errorDetail ->
                result +=
                    listOf(
                        if (errorDetail.waterShortage) {
                            FaultState.WaterShortageWithChannel(0)
                        } else {
                            null
                        },
                        if (errorDetail.waterLeakage) {
                            FaultState.WaterLeakage
                        } else {
                            null
                        },
                        if (errorDetail.frostProtection) {
                            FaultState.FrostProtection
                        } else {
                            null
                        },
                        if (errorDetail.failsafe) {
                            // Used volume comes from the last record and remaining volume from the
                            // current record, each in the unit picked by the same code, and a
                            // missing record counts as 0. Example: unit 0, used 30, remaining 70
                            // and no limit give "30 L" and "100 L".
                            val usedVolume = when (temperatureUnit) {
                                0 -> lastRecordByte?.volume
                                1 -> lastRecordByte?.volumeGal
                                else -> lastRecordByte?.volumeImGal
                            } ?: 0
                            val remainingVolume = when (temperatureUnit) {
                                0 -> currentRecordByte?.remainVolume
                                1 -> currentRecordByte?.remainVolumeGal
                                else -> currentRecordByte?.remainVolumeImGal
                            } ?: 0
                            FaultState.Failsafe(
                                "$usedVolume $unitLabel",
                                "${failsafeLimit ?: (usedVolume + remainingVolume)} $unitLabel",
                                0,
                            )
                        } else {
                            null
                        },
                        if (errorDetail.waterShortage_1) {
                            FaultState.WaterShortageWithChannel(1)
                        } else {
                            null
                        },
                        if (errorDetail.failsafe_1) {
                            // Works the same as channel 0 but reads the records at indexes 8 and
                            // 9.
                            val usedVolume = when (temperatureUnit) {
                                0 -> lastRecordShort?.volume
                                1 -> lastRecordShort?.volumeGal
                                else -> lastRecordShort?.volumeImGal
                            } ?: 0
                            val remainingVolume = when (temperatureUnit) {
                                0 -> currentRecordShort?.remainVolume
                                1 -> currentRecordShort?.remainVolumeGal
                                else -> currentRecordShort?.remainVolumeImGal
                            } ?: 0
                            FaultState.Failsafe(
                                "$usedVolume $unitLabel",
                                "${failsafeLimit ?: (usedVolume + remainingVolume)} $unitLabel",
                                1,
                            )
                        } else {
                            null
                        },
                    )
                        .filterNotNull()
            }
            // Branches are tested top down and only the first match adds entries. So 3 gives
            // BatteryLow(5) and BatteryCritical(5), 12 gives only BatteryLow(15), and 20 or more
            // adds nothing.
            battery?.let {
                when {
                    it < 5 -> {
                        result +=
                            listOf(
                                FaultState.BatteryLow(5),
                                FaultState.BatteryCritical(5),
                            )
                    }

                    it < 10 -> result += FaultState.BatteryLow(10)
                    it < 15 -> result += FaultState.BatteryLow(15)
                    it < 20 -> result += FaultState.BatteryLow(20)
                }
            }
            manualRainDelay?.let {
                // A delay counts only while its end time is after the current clock. This runs
                // only when a source emits, so an expired delay stays in the last emitted list
                // until the next emission.
                if (it.manualRainDelayTime > System.currentTimeMillis()) {
                    result += FaultState.ManualRainDelay(it.manualRainDelayTime)
                }
            }
            autoDelay?.let {
                if (it.delayEndtime > System.currentTimeMillis()) {
                    // An auto delay is shown only when its reason matches an enabled weather
                    // adjust option. A missing weatherAdjust or any other reason adds nothing.
                    when {
                        it.delayReason == "rain" && weatherAdjust?.rainEnable == true -> {
                            result += FaultState.AutoRainDelay(it.delayEndtime)
                        }

                        it.delayReason == "humidity" && weatherAdjust?.humidityEnable == true -> {
                            result += FaultState.AutoHumidityDelay(it.delayEndtime)
                        }

                        it.delayReason == "temp" && weatherAdjust?.tempEnable == true -> {
                            result += FaultState.AutoTemperatureDelay(it.delayEndtime)
                        }
                    }
                }
            }
            // An empty list becomes null, so collectors see null when no fault applies.
            if (result.isNotEmpty()) {
                result
            } else {
                null
            }
        }.collect(collector)
    }
}
