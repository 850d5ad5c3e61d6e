/*
 * Describes one location with administrative levels, coordinates and id; the two flags are
 * mutable, and method defaults to "manual".
 */
package com.galrenex.common.http.apis

data class WeatherLocationInfo(
    val country: String,
    val adm1: String,
    val adm2: String,
    val name: String,
    val lat: String,
    val lon: String,
    val id: String,
    var isCurrentWeatherLocation: Boolean = false,
    var isCustom: Boolean = false,
    val method: String? = "manual",
)
