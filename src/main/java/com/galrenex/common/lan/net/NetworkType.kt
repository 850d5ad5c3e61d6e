/*
 * Transport kind of the active network; UNKNOWN covers null capabilities and transports not listed
 * here.
 */
package com.galrenex.common.lan.net

enum class NetworkType {
    WIFI,
    CELLULAR,
    ETHERNET,
    VPN,
    UNKNOWN
}
