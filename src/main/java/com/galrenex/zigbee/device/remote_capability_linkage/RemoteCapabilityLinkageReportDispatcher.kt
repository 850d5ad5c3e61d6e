package com.galrenex.zigbee.device.remote_capability_linkage

import com.galrenex.common.log.Logger
import com.galrenex.zigbee.UpdateStatus
import com.galrenex.zigbee.device.ZigbeeDeviceManager
import com.galrenex.zigbee.device.remote_capability_linkage.report_consumer.remoteCapabilityLinkageReportConsumers

object RemoteCapabilityLinkageReportDispatcher {
    private const val TAG = "RemoteCapabilityLinkageReport"

    /**
     * Drops the whole update when the reporting mac is not a known device; otherwise every parsed
     * report is handled in order.
     */
    fun dispatch(updateStatus: UpdateStatus) {
        val sensor = ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(updateStatus.deviceMac) ?: return
        val reports = parseRemoteCapabilityLinkageReports(updateStatus.message)

        // A capability with no registered consumer is skipped and does not stop the remaining
        // reports.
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
