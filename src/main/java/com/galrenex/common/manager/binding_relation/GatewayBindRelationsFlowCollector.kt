/*
 * Parses each incoming JSON string into a relation list and forwards it downstream; malformed JSON
 * or a null result emits an empty list instead of failing the flow.
 */
package com.galrenex.common.manager.binding_relation

import com.galrenex.common.log.Logger
import kotlinx.coroutines.flow.FlowCollector

internal class GatewayBindRelationsFlowCollector(
    private val collector: FlowCollector<List<BindingRelation>>
) : FlowCollector<String> {

    override suspend fun emit(value: String) {
        // 将 JSON 字符串解析成绑定关系列表，解析失败时使用空列表
        val bindRelations: List<BindingRelation> = try {
            // A null parse result is raised as an error so it is logged and replaced just like
            // malformed JSON.
            BindingRelationManager.gson.fromJson(
                value,
                GatewayBindRelationsFlowTypeToken().type
            ) ?: error("解析出 gatewayBindRelations 为 null")
        } catch (e: Exception) {
            Logger.e("BindingRelationManager", "获取绑定关系表失败：${e.message}")
            listOf()
        }

        // 将解析出的绑定关系列表发送给下游 collector
        collector.emit(bindRelations)
    }
}
