/*
 * Topic names: the system entries are full paths, and the device entries are final segments that
 * MqttClient prefixes and MqttHandler matches by substring.
 */
package com.galrenex.bthome.gateway.mqtt

object BTHomeTopic {
    const val AVAILABILITY = "bthome/system/availability"
    const val DISCOVERING = "bthome/system/discovering"
    const val DISCOVERED = "bthome/system/discovered"
    const val DEVICE_BINDKEY_RESULT = "bindkey-result"
    const val DEVICE_INFORMATION = "information"
    const val DEVICE_DELETED = "deleted"
}
