/*
 * Forwards each emitted bridge map to the wrapped collector as only its bridgeId entry, which is
 * null when that key is absent.
 */
package com.galrenex.hue

import kotlinx.coroutines.flow.FlowCollector

class HueBridgeManagerBridgeInfoCollector(
    private val collector: FlowCollector<HueBridgeManager.BridgeInfo?>,
    private val bridgeId: String
) : FlowCollector<Map<String, HueBridgeManager.BridgeInfo?>> {
    override suspend fun emit(value: Map<String, HueBridgeManager.BridgeInfo?>) {
        collector.emit(value[bridgeId])
    }
}
