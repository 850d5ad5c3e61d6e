/*
 * Holds one call-history line's finished text and resolved colour integer.
 */
package com.galrenex.nspanelpro.ui.details.camera

data class RecordItem(
    val text: String,
    val color: Int
)
