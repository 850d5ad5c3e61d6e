/*
 * Groups a required DeviceInfoMsg with trace and device IDs that both default to null.
 */
package com.galrenex.zigbee

import com.galrenex.common.service_manager.DeviceInfoMsg

data class DeviceDiscoveredPayload(val traceId: String? = null, val deviceId: String? = null, val information: DeviceInfoMsg)
