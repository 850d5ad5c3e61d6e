/*
 * Routes an MQTT read to its topic-specific transformer, which writes into websocketParams; topics
 * matching no branch are ignored.
 */
package com.galrenex.zigbee.device.transform.mqtt_read2ws

import com.galrenex.common.service_manager.SubDevice
import com.galrenex.zigbee.UpdateStatus

fun handelTransformMqttRead2WebSocket(
    topic: String,
    subDevice: SubDevice,
    updateStatus: UpdateStatus,
    websocketParams: MutableMap<String, Any>
) {
    when {
        topic.contains("/chart-v2") -> transformChartV2Read(
            subDevice = subDevice,
            websocketParams,
            updateStatus
        )

        topic.contains("/electric-power") -> transformElectricPowerRead(subDevice,websocketParams,updateStatus)
        // Kept after the chart-v2 branch, since any topic containing /chart-v2 also contains
        // /chart.
        topic.contains("/chart") -> transformChartRead(subDevice, websocketParams, updateStatus)
    }
}
