/*
 * Bundles a view, its view holders and a serialized payload with grid placement, and prints that
 * placement as a JSON-style object.
 */
package com.galrenex.nspanelpro.ui.viewholder

import android.view.View
import com.galrenex.nspanelpro.ui.viewholder.main.BaseGridViewHolder

internal data class Cache(
    val type: String,
    var view: View,
    var viewHolderInstanceList: List<BaseGridViewHolder>,
    var serializedPayload: String,

    var available: Boolean,
    var layout: Int,
    var row: Int,
    var column: Int,
    var rowSpan: Int,
    var columnSpan: Int
) {
    /**
     * Only type, availability and the four placement numbers are written, so view, holders,
     * payload and layout stay out; type alone is quoted, e.g. {"type": "x", "available": true,
     * "row": 0, ...}.
     */
    override fun toString(): String = "" +
            "{" +
            "\"type\": \"$type\", " +
            "\"available\": $available, " +
            "\"row\": $row, " +
            "\"column\": $column, " +
            "\"rowSpan\": $rowSpan, " +
            "\"columnSpan\": $columnSpan" +
            "}"
}
