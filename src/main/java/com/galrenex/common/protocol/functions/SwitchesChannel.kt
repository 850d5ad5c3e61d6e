/*
 * Pairs a switch value string with an integer outlet index.
 */
package com.galrenex.common.protocol.functions

data class SwitchesChannel(
    val switch: String,
    val outlet: Int
)
