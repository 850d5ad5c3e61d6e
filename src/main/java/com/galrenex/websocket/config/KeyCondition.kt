/*
 * Holds a request key and an optional value for special checks.
 */
package com.galrenex.websocket.config

data class KeyCondition(
    val key: String,
    val value: Any? = null // 可选值，用于特殊判断
)
