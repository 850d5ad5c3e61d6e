/*
 * Forwards the target-temperature flow that matches the work-mode integer it receives, and
 * re-emits every value from that flow into the collector.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.model.WorkMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.emptyFlow

/**
 * 将各个模式下的目标温度合并为一个
 */
internal class UIID7017ProtocolTargetTemperatureFlowFlatMapLatest(
    private val manTargetTempFlow:Flow<Float?>?,
    private val autoTargetTempFlow:Flow<Float?>?,
    private val ecoTargetTempFlow:Flow<Float?>?,
    private val timerTargetTempFlow:Flow<Float?>?,
    private val curTargetTempFlow:Flow<Float?>?
) : suspend (FlowCollector<Float?>, Any?) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Float?>, value: Any?) {
        // The value must be an Int or null. Boost, null and unknown modes all use
        // curTargetTempFlow. If the chosen flow is null, an empty flow is emitted instead, so
        // nothing is forwarded for that mode.
        when(value as Int?){
            WorkMode.Manual.value -> {manTargetTempFlow}
            WorkMode.Auto.value -> {autoTargetTempFlow}
            WorkMode.Eco.value -> {ecoTargetTempFlow}
            WorkMode.Timer.value -> {timerTargetTempFlow}
            WorkMode.Boost.value -> {curTargetTempFlow}
            else -> {curTargetTempFlow}
        }?.let { collector.emitAll(it)}?: collector.emitAll(emptyFlow<Float?>())
    }
}
