/*
 * Holds the max, min and average values for one data type, as strings.
 */
package com.galrenex.common.model

data class HistoryData(
    val dataType: String,
    val max: String,
    val min: String,
    val avg: String
)
