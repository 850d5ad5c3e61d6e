package com.galrenex.common.model

/**
 * serviceType defaults to the Home Assistant mDNS service type.
 */
data class HAServiceInfo(
    val name: String,
    val ip: String,
    val port: String,
    val serviceType: String = "_home-assistant._tcp.local."
) {
    /**
     * Converts this HAServiceInfo to a Map of name, ip and port.
     */
    fun toMap(): Map<String, Any> {
        return mapOf(
            "name" to name,
            "ip" to ip,
            "port" to port
        )
    }
}
