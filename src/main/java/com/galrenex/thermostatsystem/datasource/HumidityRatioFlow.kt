/*
 * Flow wrapper that pipes an untyped humidity source through HumidityRatioCollector, turning each
 * raw value into a threshold-scaled Float or null, and completes when upstream does.
 */
package com.galrenex.thermostatsystem.datasource

import com.galrenex.common.protocol.functions.SensorHumidityFunction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class HumidityRatioFlow(
    private val upstream: Flow<Any?>,
    private val protocol: SensorHumidityFunction
) : Flow<Float?> {

    override suspend fun collect(collector: FlowCollector<Float?>) =
        upstream.collect(
            HumidityRatioCollector(
                collector,
                protocol
            )
        )

}
