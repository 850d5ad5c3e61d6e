package com.galrenex.common.utils

/**
 * UI适配的map
 */
data class UIAdapterMap(
    val inch4: Map<String, Any?>,
    val landscape: Map<String, Any?>,
    val portrait: Map<String, Any?>
)
