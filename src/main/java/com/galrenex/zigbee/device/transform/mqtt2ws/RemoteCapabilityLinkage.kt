/*
 * Forwards the whole MQTT update to RemoteCapabilityLinkageReportDispatcher without building any
 * WebSocket parameters here.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.zigbee.UpdateStatus
import com.galrenex.zigbee.device.remote_capability_linkage.RemoteCapabilityLinkageReportDispatcher

/**
 * 远程能力联动 MQTT → WebSocket 转换
 *
 * 交给分发器处理
 */
fun transformRemoteCapabilityLinkageMqtt2WebSocket(updateStatus: UpdateStatus) {
    RemoteCapabilityLinkageReportDispatcher.dispatch(updateStatus)
}
