/*
 * Maps each value of an untyped source flow to a Boolean through BoostSupportFlowCollector, so
 * downstream receives true or false.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 加速功能是否支持
 */
class BoostSupportFlow(
    private val source: Flow<Any?>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(BoostSupportFlowCollector(collector))
    }
}
