/*
 * Immutable value type holding one string field named deleted, compared by value.
 */
package com.galrenex.zigbee

data class DeviceLeftMsg(val deleted: String)
