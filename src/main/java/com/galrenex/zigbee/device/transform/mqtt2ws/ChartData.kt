/*
 * Shape that Gson fills from an update message; any series absent from the message stays null.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

data class ChartData (
    val temperatureData: List<ChartHumitureData>? = null,
    val humidityData: List<ChartHumitureData>? = null
)
