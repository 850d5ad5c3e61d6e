package com.galrenex.common.manager.binding_relation

/**
 * 遥控信源列表，未设置或为空则回退单个 source
 */
fun BindingRelation.sourceSlots(): List<String> {
    // An empty sourceList falls back too, and a null source gives an empty list.
    val list = sourceList
    return if (!list.isNullOrEmpty()) list else listOfNotNull(source)
}
