/*
 * Wraps a flow of fabric lists so that each emitted list leaves out fabrics the binder reports as
 * hidden. The filter runs again on every upstream emission, so hidden status is checked when each
 * list arrives.
 */
package com.galrenex.common.manager.fabric

import com.galrenex.common.db.entity.FabricEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class ShowableFabricsFlow(
    private val upstream: Flow<List<FabricEntity>>,
    private val binder: FabricManagerServiceBinder
) : Flow<List<FabricEntity>> {
    override suspend fun collect(collector: FlowCollector<List<FabricEntity>>) {
        upstream.collect { fabrics ->
            val filtered = fabrics.filter { !binder.isHiddenFabric(it) }
            collector.emit(filtered)
        }
    }
}
