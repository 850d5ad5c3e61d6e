/*
 * Holds ezVedioSerial and p2pPasswd, the two string values returned by getPartnerDevice.
 */
package com.galrenex.common.protocol.functions

data class PartnerDevice(
    val ezVedioSerial: String,
    val p2pPasswd: String
)
