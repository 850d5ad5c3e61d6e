/*
 * Pairs an illumination range with its unit, both kept as plain strings.
 */
package com.galrenex.zigbee.config

data class IlluminationSettings(
    val illuminationRange: String,
    val illuminationUnit: String

)
