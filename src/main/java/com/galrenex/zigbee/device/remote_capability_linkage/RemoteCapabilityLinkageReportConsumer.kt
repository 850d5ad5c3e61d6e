/*
 * Handles reports for one capability; the dispatcher looks consumers up by a report's capability
 * string.
 */
package com.galrenex.zigbee.device.remote_capability_linkage

interface RemoteCapabilityLinkageReportConsumer {
    val capability: String

    fun handle(report: RemoteCapabilityLinkageReport)
}
