/*
 * One entry of the payload RemoteCapabilityLinkagePublisher serializes under linkagesDeviceStates;
 * its state values are non-null.
 */
package com.galrenex.zigbee.device.remote_capability_linkage

data class RemoteCapabilityLinkageDeviceState(
    val serialNumber: String,
    val capability: String,
    val name: String?,
    val state: Map<String, Any>
)
