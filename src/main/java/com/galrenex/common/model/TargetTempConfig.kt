/*
 * Holds the lower and upper bound for a target temperature.
 */
package com.galrenex.common.model

data class TargetTempConfig(
    val min: Float,
    val max: Float
)
