/*
 * Records whether BTHome data and a name were found, and holds the name; the defaults mean nothing
 * was found.
 */
package com.galrenex.bthome.model

data class AdvParseResult(
    val hasBTHome: Boolean = false,
    val hasName: Boolean = false,
    val name: String? = null
)
