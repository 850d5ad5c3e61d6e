/*
 * Exposes an untyped source flow as nullable strings by collecting it through a new
 * CurrentHumidityCollector on each collect call.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** 当前湿度流 */
class CurrentHumidityFlow(
    private val sourceFlow: Flow<Any?>
) : Flow<String?> {
   override suspend fun collect(collector: FlowCollector<String?>) {
       sourceFlow.collect(CurrentHumidityCollector(collector))
   }
}
