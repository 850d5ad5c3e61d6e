/*
 * Converts powerState reports into websocket switch values, where only the string "on" counts as
 * on.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.common.service_manager.SubDevice
import com.galrenex.zigbee.UpdateStatus

/**
 * Builds one map per outlet from 0 until size, all sharing the same raw powerState; size 0 gives
 * an empty list.
 */
internal fun transformPowerToSwitches(
    size: Int,
    powerState: Any?,
) = (0 until size)
    .map {
        mapOf("outlet" to it, "switch" to powerState)
    }

internal fun transformPowerToSwitchBoolean(
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    // mqtt 中名字为 powerState ,websocket 中名字为 switch
    val powerState = updateStatus.message["powerState"]
    websocketParams["switch"] = powerState == "on"
}

internal fun transformMultiPowerMqtt2WebSocket(
    size: Int,
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    val powerState = updateStatus.message["powerState"] == "on"

    (0 until size).forEach {
        // Each key is switch_0 followed by the index, so index 2 gives switch_02.
        websocketParams["switch_0$it"] = powerState
    }
}

// 7047多路
internal fun transformMultiPower7047Mqtt2WebSocket(
    subDevice: SubDevice,
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    val powerState = updateStatus.message["powerState"] == "on"
    websocketParams["switch_00"] = powerState
}
