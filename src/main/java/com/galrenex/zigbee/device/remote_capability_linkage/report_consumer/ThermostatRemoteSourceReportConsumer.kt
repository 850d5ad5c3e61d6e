/*
 * Shared consumer for thermostat remote-source readings. It turns a linkage report into a
 * LinkedCapabilityStateReport and hands it to ThermostatRemoteSourceLinkageAdapter. Subclasses
 * supply only the capability string, because capability and handle are final.
 */
package com.galrenex.zigbee.device.remote_capability_linkage.report_consumer

import com.galrenex.common.manager.binding_relation.LinkedCapabilityStateReport
import com.galrenex.common.manager.binding_relation.adapter.ThermostatRemoteSourceLinkageAdapter
import com.galrenex.zigbee.device.remote_capability_linkage.RemoteCapabilityLinkageReport
import com.galrenex.zigbee.device.remote_capability_linkage.RemoteCapabilityLinkageReportConsumer

abstract class ThermostatRemoteSourceReportConsumer(
    final override val capability: String,
) : RemoteCapabilityLinkageReportConsumer {
    final override fun handle(report: RemoteCapabilityLinkageReport) {
        // The reporting device becomes the target and the linked device becomes the source, the
        // reverse of the setpoint consumer. trigTime is carried through unchanged.
        ThermostatRemoteSourceLinkageAdapter.handleLinkedStateReported(
            LinkedCapabilityStateReport(
                targetId = report.reportingDeviceId,
                sourceId = report.reportedLinkedDeviceId,
                capability = report.capability,
                name = report.name,
                state = report.state,
                trigTime = report.trigTime,
            )
        )
    }
}
