/*
 * Groups nullable current, voltage and power readings, each kept as a string.
 */
package com.galrenex.common.protocol.functions

data class PhaseData(val current: String?, val voltage: String?, val power: String?)
