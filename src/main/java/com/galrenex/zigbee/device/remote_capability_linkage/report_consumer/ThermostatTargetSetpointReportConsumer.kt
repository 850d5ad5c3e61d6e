/*
 * Forwards thermostat target-setpoint linkage reports to ThermostatTargetSetpointLinkageAdapter as
 * LinkedCapabilityStateReport values.
 */
package com.galrenex.zigbee.device.remote_capability_linkage.report_consumer

import com.galrenex.common.manager.binding_relation.LinkedCapabilityStateReport
import com.galrenex.common.manager.binding_relation.adapter.ThermostatTargetSetpointLinkageAdapter
import com.galrenex.zigbee.device.remote_capability_linkage.RemoteCapabilityLinkageReport
import com.galrenex.zigbee.device.remote_capability_linkage.RemoteCapabilityLinkageReportConsumer

object ThermostatTargetSetpointReportConsumer : RemoteCapabilityLinkageReportConsumer {
    /**
     * Serves as this consumer's key in remoteCapabilityLinkageReportConsumers.
     */
    override val capability: String = "thermostat-target-setpoint"

    override fun handle(report: RemoteCapabilityLinkageReport) {
        // Here the linked device is the target and the reporting device is the source, the
        // opposite of the remote-source consumers. trigTime is not passed, so
        // LinkedCapabilityStateReport's default for it applies.
        ThermostatTargetSetpointLinkageAdapter.handleLinkedStateReported(
            LinkedCapabilityStateReport(
                targetId = report.reportedLinkedDeviceId,
                sourceId = report.reportingDeviceId,
                capability = report.capability,
                name = report.name,
                state = report.state,
            )
        )
    }
}
