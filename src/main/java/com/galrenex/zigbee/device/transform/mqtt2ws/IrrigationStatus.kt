/*
 * Holds the last irrigation start and end times as strings; both default to empty.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

data class IrrigationStatus(
    val lastIrrigationTime: String = "", // 最后一次灌溉时间
    val endIrrigationTime: String = "" // 最后一次灌溉结束时间
)
