/*
 * Enum with exactly two constants, Local and Server, for the origin of a discovery.
 */
package com.galrenex.zigbee

enum class DiscoverSource {
    Local, Server
}
