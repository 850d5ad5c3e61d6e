package com.galrenex.nspanelpro.ui.details.sensor

/**
 * One history row before formatting: when it happened and its description text.
 */
data class ResultItem(
    val utc: Long,
    val leftText: String?,
    val rightText: String
)
