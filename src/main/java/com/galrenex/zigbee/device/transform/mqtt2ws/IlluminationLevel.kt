/*
 * Copies a String "level" value into websocket key brState; a missing or non-String level leaves
 * the map unchanged.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.zigbee.UpdateStatus

/**
 * 上报灯光等级数据
 */
fun transformIlluminationLevel(websocketParams: MutableMap<String, Any>, updateStatus: UpdateStatus) {
    val illuminationValue = updateStatus.message["level"] as? String ?: return

    websocketParams["brState"] = illuminationValue
}
