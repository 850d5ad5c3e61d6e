package com.galrenex.common.service_manager

/**
 * TRV boost support map.
 * Values represent whether boost is supported for each device id.
 */
data class ThermostatTrvBoostSupportSnapshot(
    val supportByDeviceId: Map<String, Boolean>
)
