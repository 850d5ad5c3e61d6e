/*
 * The weather request body: a geo string, a forecast day count and the forecast lists.
 */
package com.galrenex.zigbee.business.api_proxy_reques

data class WeatherRequestBody(
    val geo: String,
    val forecastDays: Int,
    val forecast: ForecastFields
)
