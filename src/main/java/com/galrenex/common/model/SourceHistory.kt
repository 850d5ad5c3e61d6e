/*
 * Groups history records under a type string and a list of integer tags.
 */
package com.galrenex.common.model

data class SourceHistory(
    val type: String,
    val tag: List<Int>,
    val datas: List<HistoryData>
) {
}
