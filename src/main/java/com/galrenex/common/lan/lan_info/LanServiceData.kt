/*
 * Immutable record of one discovered LAN service as built by LanUtility.
 */
package com.galrenex.common.lan.lan_info

data class LanServiceData(
    val serviceType: String,
    val name: String,
    val fullName: String,
    val host: String,
    val port: Int,
    val hostAddresses: List<String>,
    val txt: Map<String, String>,
)
