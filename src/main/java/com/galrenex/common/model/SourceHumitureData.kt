/*
 * Carries optional temperature, humidity and trigger time readings, and pressure stays null when
 * omitted.
 */
package com.galrenex.common.model

data class SourceHumitureData(
    val temperature: Float?,
    val humidity: Float?,
    val trigTime: String?,
    val pressure: Float? = null
)
