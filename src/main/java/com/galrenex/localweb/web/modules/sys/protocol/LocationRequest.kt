package com.galrenex.localweb.web.modules.sys.protocol

/**
 * - lon/lat：经纬度字符串
 * - cityName：城市名称
 */
data class LocationRequest(
    val lon: String,
    val lat: String,
    val cityName: String,
)
