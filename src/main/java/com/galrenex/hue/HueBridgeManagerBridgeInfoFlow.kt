/*
 * Narrows a flow of bridge-info maps to the entry for one bridgeId by wrapping each downstream
 * collector in HueBridgeManagerBridgeInfoCollector on every collect call.
 */
package com.galrenex.hue

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HueBridgeManagerBridgeInfoFlow(
    private val flow: Flow<Map<String, HueBridgeManager.BridgeInfo?>>,
    private val bridgeId: String
) : Flow<HueBridgeManager.BridgeInfo?> {
    override suspend fun collect(collector: FlowCollector<HueBridgeManager.BridgeInfo?>) {
        flow.collect(HueBridgeManagerBridgeInfoCollector(collector, bridgeId))
    }
}
