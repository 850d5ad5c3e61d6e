/*
 * Antifrost holds one target temperature, in degrees Celsius.
 */
package com.galrenex.common.model

data class Antifrost(
    val targetTempC: Float
)
