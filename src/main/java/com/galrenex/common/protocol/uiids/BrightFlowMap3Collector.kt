/*
 * Forwards each value unchanged after storing its Int form on the shared UIID7009Protocol, in the
 * RGB or CCT field chosen by isColoredFlow, and always in latestNormalBrightness.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.FlowCollector

class BrightFlowMap3Collector<T>(private val downstream: FlowCollector<Any?>, private val protocol: UIID7009Protocol) :
    FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // When the value is null or safeToInt yields null, no field is written, but the value is
        // still emitted.
        val intValue = value?.let { with(protocol) { (it)?.safeToInt() } }
        // Remember the latest brightness for the current mode before passing the value on unchanged
        if (intValue != null) {
            // A null isColoredFlow value counts as not colored, so the CCT field is written.
            if (protocol.isColoredFlow.value == true) {
                protocol.latestRGBBrightness = intValue
            } else {
                protocol.latestCCTBrightness = intValue
            }
            protocol.latestNormalBrightness = intValue
        }
        downstream.emit(value)
    }
}
