/*
 * Holds a title, a unit and a value string as immutable data.
 */
package com.galrenex.nspanelpro.ui.details.electricity

data class ValueData(val title: String, val unit: String, val value: String)
