package com.galrenex.common.protocol.functions

/**
 * One key press, identified by outlet number, key value and press time.
 */
data class LocalKeyPass (
    val outlet: Int, // 第几路
    val key: Int, // 对应key值
    val trigTime: Long, // 按下时间
)
