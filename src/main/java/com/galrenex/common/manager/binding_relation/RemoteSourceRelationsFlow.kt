/*
 * Wraps a flow of relation lists so that collectors receive only the relations whose use equals
 * the given BindingRelationUse's value.
 */
package com.galrenex.common.manager.binding_relation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 按用途筛选的绑定关系 Flow
 */
internal class RemoteSourceRelationsFlow(
    private val source: Flow<List<BindingRelation>>,
    private val use: BindingRelationUse
) : Flow<List<BindingRelation>> {

    /**
     * Each collection subscribes to source with a filtering collector.
     */
    override suspend fun collect(collector: FlowCollector<List<BindingRelation>>) {
        val remoteSourceRelationsFlowCollector = RemoteSourceRelationsFlowCollector(
            collector = collector,
            use = use
        )
        source.collect(remoteSourceRelationsFlowCollector)
    }
}
