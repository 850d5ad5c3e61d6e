/*
 * Same conversion as RgbFlowMap, but collection goes through RgbFlowMapAltCollector; both apply
 * the protocol's safeToInt to each value.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class RgbFlowMapAlt(private val flow: Flow<Any?>, private val protocol: UIID7009Protocol) :
    Flow<Int?> {
    override suspend fun collect(collector: FlowCollector<Int?>) {
        flow.collect(RgbFlowMapAltCollector(collector, protocol))
    }
}
