@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.galrenex.common.protocol.uiids

import com.galrenex.common.protocol.functions.SmartWaterFaultFunction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.combineInternal

class FaultStateCombineFlow(
    private val flows: Array<Flow<*>>,
    private val protocol: UIID7047Protocol
) : Flow<List<SmartWaterFaultFunction.FaultState>> {
    override suspend fun collect(collector: FlowCollector<List<SmartWaterFaultFunction.FaultState>>) {
        // combineInternal waits until every source flow has emitted once, then calls
        // FaultStateCombine3 with the latest value of each, in the order of flows.
        collector.combineInternal(flows, { arrayOfNulls<Any?>(flows.size) }, FaultStateCombine3(null, protocol))
    }
}
