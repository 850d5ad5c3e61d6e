/*
 * Carries one location's fields as strings, plus a mutable flag that marks the current weather
 * location.
 */
package com.galrenex.nspanelpro.apis.city

data class WeatherLocationInfo(
    val country: String,
    val adm1: String,
    val adm2: String,
    val name: String,
    val lat: String,
    val lon: String,
    val id: String,

    var isCurrentWeatherLocation: Boolean = false
)
