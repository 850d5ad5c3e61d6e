/*
 * Pairs a list of integer tags with a list of HistoryParsedData entries.
 */
package com.galrenex.common.model

data class ChartSourceParsedData(
    val tag: List<Int>,
    val parsedDataList: List<HistoryParsedData>
)
