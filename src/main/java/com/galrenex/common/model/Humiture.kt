/*
 * Holds formatted temperature and humidity strings, defaulting to "--" placeholders.
 */
package com.galrenex.common.model

data class Humiture(
    val temperatureC: String? = "--℃",
    val temperatureF: String? = "--℉",
    val humidity: String? = "--%RH"
)
