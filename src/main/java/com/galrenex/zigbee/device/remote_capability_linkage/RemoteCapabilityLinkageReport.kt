/*
 * Report handed to a consumer: the reporting device id, the linked device id (null when
 * unresolved), the parsed fields, and trigTime taken from the update's config sequence.
 */
package com.galrenex.zigbee.device.remote_capability_linkage

data class RemoteCapabilityLinkageReport(
    val reportingDeviceId: String,
    val reportedLinkedDeviceId: String?,
    val capability: String,
    val name: String?,
    val state: Map<String, Any?>,
    val trigTime: String
)
