package com.galrenex.zigbee.device.remote_capability_linkage

/**
 * Turns a raw message into linkage reports, skipping malformed entries instead of failing the
 * whole batch; a missing or non-list "linkagesDeviceStates" yields an empty list.
 */
internal fun parseRemoteCapabilityLinkageReports(
    message: Map<String, Any?>,
): List<RawRemoteCapabilityLinkageReport> {
    val deviceStates = message["linkagesDeviceStates"] as? List<*> ?: return emptyList()

    return deviceStates.mapNotNull { raw ->
        val deviceState = raw as? Map<*, *> ?: return@mapNotNull null
        // A blank serial number counts as absent; a non-string one drops the entry.
        val reportingDeviceId = when (val value = deviceState["serialNumber"]) {
            null -> null
            is String -> value.takeIf { it.isNotBlank() }
            else -> return@mapNotNull null
        }
        // Capability and state are required; an entry lacking either, or with the wrong type, is
        // dropped.
        val capability = deviceState["capability"] as? String ?: return@mapNotNull null
        val state = deviceState["state"] as? Map<*, *> ?: return@mapNotNull null

        RawRemoteCapabilityLinkageReport(
            reportingDeviceId = reportingDeviceId,
            capability = capability,
            name = deviceState["name"] as? String,
            state = state.entries.mapNotNull { (key, value) ->
                val textKey = key as? String ?: return@mapNotNull null
                textKey to value
            }.toMap(),
        )
    }
}
