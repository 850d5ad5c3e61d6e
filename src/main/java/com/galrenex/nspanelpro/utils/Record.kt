/*
 * Holds a time string and an optional parameter map that is null by default.
 */
package com.galrenex.nspanelpro.utils

data class Record(
    val time: String,
    val params: Map<String, Any>? = null
)
