/*
 * Wraps a pair flow so that each collection subscribes to the source and yields AutoDelay values
 * through AutoDelayMappingCollector.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class AutoDelayMappingFlow(
    private val source: Flow<Pair<*, *>>
) : Flow<UIID7047Protocol.AutoDelay> {
    override suspend fun collect(
        collector: FlowCollector<UIID7047Protocol.AutoDelay>
    ) {
        source.collect(AutoDelayMappingCollector(collector))
    }
}
