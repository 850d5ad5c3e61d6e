/*
 * Plain value record pairing an integer type with a sub-device id and a device id.
 */
package com.galrenex.nspanelpro.ui.manager

data class HandleSubDevice(
        val type: Int,
        val subDevId: String,
        val deviceid: String,
)
