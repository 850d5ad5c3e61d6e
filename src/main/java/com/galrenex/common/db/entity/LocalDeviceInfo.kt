/*
 * Holds a device id with its map of parameters keyed by name.
 */
package com.galrenex.common.db.entity

data class LocalDeviceInfo(
    val deviceid: String,
    val params: Map<String, Any>
)
