/*
 * Turns an incoming device update into linkage reports and routes each one to the consumer
 * registered for its capability. dispatch resolves the reporting device by mac and calls
 * parseRemoteCapabilityLinkageReports to pull well-formed entries from the message's
 * linkagesDeviceStates list. For each entry it maps the reported serial number, which is a mac, to
 * a deviceid and calls the consumer's handle. Entries without a registered consumer are logged and
 * skipped, and the rest are handled in list order.
 */
package com.galrenex.zigbee.device.remote_capability_linkage

import com.galrenex.common.log.Logger
import com.galrenex.zigbee.UpdateStatus
import com.galrenex.zigbee.device.ZigbeeDeviceManager
import com.galrenex.zigbee.device.remote_capability_linkage.report_consumer.remoteCapabilityLinkageReportConsumers

object RemoteCapabilityLinkageReportDispatcher {
    private const val TAG = "RemoteCapabilityLinkageReport"

    fun dispatch(updateStatus: UpdateStatus) {
        // An update from an unknown mac is dropped silently before parsing, so no consumer sees
        // any of its entries.
        val sensor = ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(updateStatus.deviceMac) ?: return
        val reports = parseRemoteCapabilityLinkageReports(updateStatus.message)

        // Each entry is handled on its own: a missing consumer skips only that entry, and the loop
        // goes on to the next one.
        reports.forEach { report ->
            val consumer = remoteCapabilityLinkageReportConsumers[report.capability]
            if (consumer == null) {
                Logger.d(TAG, "未注册联动状态处理器: capability=${report.capability}")
                return@forEach
            }

            // 上报的 serialNumber 是设备 mac，按 mac 查出 deviceid；查不到时留空，仍交给处理器。
            val reportedDeviceId = report.reportedLinkedDeviceSerialNumber?.let { serialNumber ->
                ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(serialNumber)?.deviceid
                    ?: run {
                        Logger.e(TAG, "找不到联动状态对应的设备: $serialNumber，交由 sensorId 反查")
                        null
                    }
            }

            // trigTime comes from the update's config.sequence, so every report built from one
            // update carries the same value.
            consumer.handle(
                RemoteCapabilityLinkageReport(
                    reportingDeviceId = sensor.deviceid,
                    reportedLinkedDeviceId = reportedDeviceId,
                    capability = report.capability,
                    name = report.name,
                    state = report.state,
                    trigTime = updateStatus.config.sequence
                )
            )
        }
    }
}

/**
 * A message without a linkagesDeviceStates list yields an empty list. Entries are dropped when
 * they are not maps, lack a string capability or a map state, or carry a non-string serialNumber.
 * The remaining entries keep their order.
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
        val capability = deviceState["capability"] as? String ?: return@mapNotNull null
        val state = deviceState["state"] as? Map<*, *> ?: return@mapNotNull null

        // For example, {"capability":"c","state":{"on":true}} with no serialNumber or name parses
        // to serial null, name null and state {on=true}.
        RawRemoteCapabilityLinkageReport(
            reportedLinkedDeviceSerialNumber = reportingDeviceId,
            capability = capability,
            name = deviceState["name"] as? String,
            state = state.entries.mapNotNull { (key, value) ->
                val textKey = key as? String ?: return@mapNotNull null
                // Entries with non-string keys are dropped, while values, including null, are kept
                // as they are.
                textKey to value
            }.toMap(),
        )
    }
}
