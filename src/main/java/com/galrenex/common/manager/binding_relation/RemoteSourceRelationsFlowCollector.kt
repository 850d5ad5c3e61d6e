/*
 * Filters each incoming relation list by use value and passes the result downstream.
 */
package com.galrenex.common.manager.binding_relation

import kotlinx.coroutines.flow.FlowCollector

internal class RemoteSourceRelationsFlowCollector(
    private val collector: FlowCollector<List<BindingRelation>>,
    private val use: BindingRelationUse
) : FlowCollector<List<BindingRelation>> {

    override suspend fun emit(value: List<BindingRelation>) {
        // 只保留 use 与指定用途一致的绑定关系
        val matchingRelations: List<BindingRelation> = value.filter { relation ->
            relation.use == use.value
        }

        // Emits even when nothing matches, so downstream receives an empty list rather than no
        // item.
        collector.emit(matchingRelations)
    }
}
