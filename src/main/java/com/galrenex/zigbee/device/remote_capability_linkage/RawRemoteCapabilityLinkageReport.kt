/*
 * Holds one parsed entry from a linkagesDeviceStates list: the linked device serial (null when
 * absent or blank), the capability, an optional name, and a string-keyed state whose values may be
 * null.
 */
package com.galrenex.zigbee.device.remote_capability_linkage

data class RawRemoteCapabilityLinkageReport(
    val reportedLinkedDeviceSerialNumber: String?,
    val capability: String,
    val name: String?,
    val state: Map<String, Any?>
)
