/*
 * One chart point: a value and a time, with the time passed to toPlainString for endTime.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

data class ChartHumitureData (
    val value: Float,
    val time: Number
)
