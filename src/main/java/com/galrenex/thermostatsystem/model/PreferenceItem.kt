/*
 * Immutable value pairing an id and name with a target temperature.
 */
package com.galrenex.thermostatsystem.model

data class PreferenceItem(val id: String, val name: String, val targetTempC: Float)
