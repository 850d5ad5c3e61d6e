/*
 * Wraps a list of RegisterEntity values in a field named errors.
 */
package com.galrenex.zigbee

data class RegisterResult(val errors: List<RegisterEntity>)
