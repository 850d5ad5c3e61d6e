/*
 * Barometric-pressure remote-source consumer, taking its capability string from
 * CapabilityMap.barometricPressure.name.
 */
package com.galrenex.zigbee.device.remote_capability_linkage.report_consumer

import com.galrenex.zigbee.config.CapabilityMap

object ThermostatRemoteSourceBarometricPressureReportConsumer :
    ThermostatRemoteSourceReportConsumer(CapabilityMap.barometricPressure.name)
