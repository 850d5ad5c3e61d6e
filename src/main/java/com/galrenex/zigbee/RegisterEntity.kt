/*
 * Pairs an integer error value with a deviceid string, compared by value.
 */
package com.galrenex.zigbee

data class RegisterEntity(val error: Int, val deviceid: String)
