/*
 * Holds a single usage figure of any numeric type.
 */
package com.galrenex.zigbee.device.transform.mqtt_read2ws

data class ElectricityInterval(val usage: Number)
