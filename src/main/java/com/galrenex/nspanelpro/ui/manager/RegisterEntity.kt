/*
 * Pairs a device id with the integer error given for it.
 */
package com.galrenex.nspanelpro.ui.manager

data class RegisterEntity(
	val error: Int,
	val deviceid: String
)
