/*
 * Remote-source consumer for the humidity capability, with all handling inherited.
 */
package com.galrenex.zigbee.device.remote_capability_linkage.report_consumer

object ThermostatRemoteSourceHumidityReportConsumer :
    ThermostatRemoteSourceReportConsumer("humidity")
