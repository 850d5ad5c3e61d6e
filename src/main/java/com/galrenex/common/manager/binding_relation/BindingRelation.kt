/*
 * Describes one binding between devices: a required target, an optional single source or source
 * list, and a direction.
 */
package com.galrenex.common.manager.binding_relation

data class BindingRelation(
    val type: String,
    val use: Int,
    // 绑定关系的源设备
    val source: String? = null,
    // 绑定关系的目标设备
    val target: String,
    // 绑定关系的源设备列表
    val sourceList: List<String>? = null,
    // 数据流的方向
    val direction: String? = null
)
