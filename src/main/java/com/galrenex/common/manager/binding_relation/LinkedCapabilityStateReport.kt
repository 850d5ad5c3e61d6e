package com.galrenex.common.manager.binding_relation

/**
 * 联动能力状态上报体
 */
data class LinkedCapabilityStateReport(
    val targetId: String?,
    val sourceId: String?,
    val capability: String,
    val name: String?,
    val state: Map<String, Any?>,
    val trigTime: String? = null
)
