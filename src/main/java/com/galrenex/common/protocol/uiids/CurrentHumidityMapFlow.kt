/*
 * Each collection of this flow collects the source once through CurrentHumidityMapCollector, so
 * only String values stay non-null.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CurrentHumidityMapFlow(
    private val source: Flow<Any?>
) : Flow<String?> {

    override suspend fun collect(collector: FlowCollector<String?>) {
        source.collect(CurrentHumidityMapCollector(collector))
    }
}
