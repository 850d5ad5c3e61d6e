package com.galrenex.zigbee.device

/**
 * 预定义顺序配置数据类
 * 用于存储按钮名称排序配置的映射关系
 */
data class PresetOrderConfig(
    /**
     * 按钮名称的排序键，由所有按钮英文名称排序后拼接而成
     */
    val nameKey: String,
    /**
     * 按钮名称映射配置
     */
    val mapping: Map<String, String>
)
