/*
 * Associates a named preference with its target temperature in Celsius.
 */
package com.galrenex.common.model

data class Preference (
    val id : String,
    val name: PreferenceName,
    val targetTempC: Float
)
