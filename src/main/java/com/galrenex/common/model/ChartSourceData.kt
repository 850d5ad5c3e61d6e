/*
 * Wraps one SourceHistory value under the property name history.
 */
package com.galrenex.common.model

data class ChartSourceData(
    val history: SourceHistory
)
