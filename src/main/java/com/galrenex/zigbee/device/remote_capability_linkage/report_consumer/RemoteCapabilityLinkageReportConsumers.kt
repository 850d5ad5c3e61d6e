/*
 * Builds a lookup of the four report consumers, keyed by each consumer's capability string.
 */
package com.galrenex.zigbee.device.remote_capability_linkage.report_consumer

import com.galrenex.zigbee.device.remote_capability_linkage.RemoteCapabilityLinkageReportConsumer

/**
 * associateBy keeps only the last consumer for a repeated capability, so capability strings must
 * stay distinct.
 */
val remoteCapabilityLinkageReportConsumers: Map<String, RemoteCapabilityLinkageReportConsumer> = listOf(
    ThermostatTargetSetpointReportConsumer,
    ThermostatRemoteSourceTemperatureReportConsumer,
    ThermostatRemoteSourceHumidityReportConsumer,
    ThermostatRemoteSourceBarometricPressureReportConsumer,
).associateBy { it.capability }
