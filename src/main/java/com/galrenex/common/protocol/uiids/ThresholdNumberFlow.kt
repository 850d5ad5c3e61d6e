/*
 * Collecting this flow collects the source through ThresholdNumberCollector, so each value arrives
 * as a Number or null.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ThresholdNumberFlow(
    private val source: Flow<Any?>
) : Flow<Number?> {
    override suspend fun collect(collector: FlowCollector<Number?>) {
        source.collect(ThresholdNumberCollector(collector))
    }
}
