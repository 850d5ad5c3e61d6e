/*
 * Holds a series of values for one data type; entries may be null.
 */
package com.galrenex.common.model

data class HistoryParsedData(
    val dataType: String,
    val data: List<Float?>
)
