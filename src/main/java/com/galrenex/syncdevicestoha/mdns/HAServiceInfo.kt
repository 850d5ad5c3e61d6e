/*
 * Describes an mDNS service entry whose type defaults to Home Assistant's; toMap exports name, ip
 * and port, not the type.
 */
package com.galrenex.syncdevicestoha.mdns

data class HAServiceInfo(
    val name: String,
    val ip: String,
    val port: String,
    val serviceType: String = "_home-assistant._tcp.local."
) {
    fun toMap(): Map<String, Any> {
        return mapOf(
            "name" to name,
            "ip" to ip,
            "port" to port
        )
    }
}
