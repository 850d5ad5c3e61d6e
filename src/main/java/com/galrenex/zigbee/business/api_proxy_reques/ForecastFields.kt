/*
 * Two string lists, day and hour, used as WeatherRequestBody.forecast.
 */
package com.galrenex.zigbee.business.api_proxy_reques

data class ForecastFields(
    val day: List<String>,
    val hour: List<String>
)
