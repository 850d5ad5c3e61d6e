/*
 * Wraps the single realTimeMode string in a typed value that compares by content.
 */
package com.galrenex.zigbee.config

data class ModeComponent (
    val realTimeMode : String
)
