/*
 * Holds the serial number to update plus an optional new name and panel.
 */
package com.galrenex.localweb.web.modules.remote.protocol

data class SetDeviceInfoRequest(
    val serialNumber: String,
    val name: String?,
    val panel: String?
)
