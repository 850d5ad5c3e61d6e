/*
 * A ProxyRequestTemplate subtype with a uri, a method and a typed WeatherRequestBody.
 */
package com.galrenex.zigbee.business.api_proxy_reques

data class WeatherRequestTemplate(
    val uri: String,
    val method: String,
    val body: WeatherRequestBody
) : ProxyRequestTemplate()
