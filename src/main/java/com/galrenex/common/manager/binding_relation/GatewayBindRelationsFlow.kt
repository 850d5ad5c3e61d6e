/*
 * Turns a flow of stored JSON strings into a flow of parsed binding relation lists.
 */
package com.galrenex.common.manager.binding_relation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 绑定关系 Flow（JSON → 解析出的绑定关系列表）
 */
internal class GatewayBindRelationsFlow(
    private val source: Flow<String>
) : Flow<List<BindingRelation>> {

    /**
     * Each collection subscribes to source afresh and wraps the downstream collector in a parser.
     */
    override suspend fun collect(collector: FlowCollector<List<BindingRelation>>) {
        val gatewayBindRelationsCollector = GatewayBindRelationsFlowCollector(collector)
        source.collect(gatewayBindRelationsCollector)
    }
}
