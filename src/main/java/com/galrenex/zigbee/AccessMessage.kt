/*
 * Immutable value type holding one Boolean online flag, compared by value.
 */
package com.galrenex.zigbee

data class AccessMessage(val online: Boolean)
