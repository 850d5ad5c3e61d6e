/*
 * Chart type keys that ChartFragment compares to choose its view.
 */
package com.galrenex.nspanelpro.ui.details.common

object ChartConstants {
    @JvmStatic
    val TYPE_COLUMN: String = "column"
    @JvmStatic
    val TYPE_LINE: String = "line"
    @JvmStatic
    val TYPE_EMPTY: String = "empty_data"
}
