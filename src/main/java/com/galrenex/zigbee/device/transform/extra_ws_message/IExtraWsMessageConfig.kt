/*
 * Contract for producing extra WebSocket message maps from an MQTT topic and status update.
 */
package com.galrenex.zigbee.device.transform.extra_ws_message

import com.galrenex.zigbee.UpdateStatus

/**
 * 与uiid挂钩的，收到mqtt消息，返回额外ws消息的配置
 */
interface IExtraWsMessageConfig {
  suspend fun getExtraMessage(topic: String, updateStatus: UpdateStatus): List<Map<String, Any>>
}
