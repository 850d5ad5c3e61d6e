/*
 * Keeps longitude and latitude as text, so nothing here converts or checks them as numbers.
 */
package com.galrenex.zigbee.config

data class LocationSettings (
    val longitude : String,
    val latitude : String
)
