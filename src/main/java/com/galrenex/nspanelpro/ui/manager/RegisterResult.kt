/*
 * Holds a list of RegisterEntity values, each a device id with its error.
 */
package com.galrenex.nspanelpro.ui.manager

data class RegisterResult(
	val errors: List<RegisterEntity>)
