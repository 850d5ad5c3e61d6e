/*
 * Maps an untyped flow to integer codes by routing each collection through VolumeUnitMapCollector.
 */
package com.galrenex.common.protocol.uiids

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class VolumeUnitFlow(
    private val flow: Flow<Any?>
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        flow.collect(VolumeUnitMapCollector(collector))
    }
}
