/*
 * Generic capability record whose settings, component and code map default to null.
 */
package com.galrenex.matterbridge.model

data class Capability<TSettings, TComponent, TCodeMap>(
    val name: String,
    val settings: TSettings? = null,
    val component: TComponent? = null,
    val codeMap: TCodeMap? = null
)
