/*
 * Pairs a capability name with optional, generically typed settings, component and code map, and
 * each of these defaults to null.
 */
package com.galrenex.zigbee.config

data class Capability<TSettings, TComponent, TCodeMap>(
    val name:String,
    val settings: TSettings? = null,
    val component: TComponent? = null,
    val codeMap: TCodeMap? = null
)
