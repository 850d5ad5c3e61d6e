package com.galrenex.common.protocol.uiids

/**
 * Equality and hashing cover both id and label, being a data class.
 */
data class CurrencyUnit(val id: String, val label: String)
