/*
 * Turns a Boolean flow into a Unit flow, so collectors learn only that an upstream value arrived,
 * not what it was.
 */
package com.galrenex.thermostatsystem.service

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class BoostSupportUnitFlow(
    private val upstream: Flow<Boolean>,
) : Flow<Unit> {

    override suspend fun collect(collector: FlowCollector<Unit>) {
        upstream.collect(BoostSupportUnitCollector(collector))
    }
}
