package com.galrenex.zigbee.config

/**
 * Multipress component
 * Multipress 组件配置数据类
 *
 * @property key1 Key 1 数据
 * @property key2 Key 2 数据
 * @property key3 Key 3 数据
 * @property key4 Key 4 数据
 * @property key5 Key 5 数据
 * @property key6 Key 6 数据
 */
data class MultipressComponent(
    val key1: String,
    val key2: String,
    val key3: String,
    val key4: String,
    val key5: String,
    val key6: String,
)
