/*
 * Pairs a layout item's type string with an optional payload.
 */
package com.galrenex.common.model

data class LayoutItem(
    val type: String,
    val payload: Payload? = null
)
