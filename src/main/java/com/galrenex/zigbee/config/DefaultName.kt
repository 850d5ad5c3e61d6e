/*
 * Pairs a Chinese name with an English name as immutable text.
 */
package com.galrenex.zigbee.config

data class DefaultName(val zh: String, val en: String)
