/*
 * Converts MQTT toggle reports into WebSocket switch parameters, using either an outlet list or
 * flat switch_0N flags. The channel number comes from the part of the topic after the last
 * "/toggle/".
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import android.util.Log
import com.galrenex.zigbee.UpdateStatus
import com.galrenex.zigbee.device.ZigbeeDeviceManager
import com.galrenex.zigbee.device.convertToggleCapabilityName

public fun transformToggleMqtt2WebSocket(
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    val topic = updateStatus.topic
    val message = updateStatus.message


    val device =
        ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(updateStatus.deviceMac)
    // A device that is not found throws here, and a non-numeric capability name falls back to
    // channel 1.
    val capabilityName = convertToggleCapabilityName(
        device!!.rawMessage.capabilities,
        topic.substringAfterLast("/toggle/")
    ).toIntOrNull() ?: 1
    // topic 中的通道号从 1 开始，outlet 从 0 开始
    val outlet = capabilityName-1
    // A missing toggleState counts as "off".
    val toggleState = message["toggleState"] as String? ?: "off"

    // Copying any existing switches list keeps entries that earlier reports put into the same map.
    val switches = websocketParams["switches"] as? List<*>

    val outlets = switches?.toMutableList() ?: mutableListOf()

    var switchFound = false
    // An entry with no numeric outlet counts as outlet 0, and only the first matching entry is
    // changed.
    for (i in outlets.indices) {
        val switchItem = outlets[i] as Map<*, *>
        val switchOutlet = (switchItem["outlet"] as? Number)?.toInt() ?: 0

        if (switchOutlet == outlet) {
            val updatedSwitchItem = switchItem.toMutableMap()
            updatedSwitchItem["switch"] = toggleState
            outlets[i] = updatedSwitchItem
            switchFound = true
            break
        }
    }

    // Without a match, a new entry is appended, so the list grows one outlet at a time.
    if (!switchFound) {
        val newSwitch = mutableMapOf<String, Any>()
        newSwitch["outlet"] = outlet
        newSwitch["switch"] = toggleState
        outlets.add(newSwitch)
    }

    websocketParams["switches"] = outlets
    Log.d("transformToggleMqtt2WebSocket", "switches: ${websocketParams["switches"]}")
}


public fun transformMultiToggleMqtt2WebSocket(
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    val topic = updateStatus.topic
    val message = updateStatus.message
    // The topic number is used directly without capability conversion; for example, ".../toggle/2"
    // with "on" sets switch_01 to true.
    val outlet = topic.substringAfterLast("/toggle/").toIntOrNull() ?: 1

    // Any value other than "on", including null, writes false.
    val toggleState = message["toggleState"] as String?
    // topic 中的通道号从 1 开始，switch_0x 从 0 开始
    websocketParams["switch_0${outlet - 1}"] = toggleState == "on"
}


public fun transform7048ToggleMqtt2WebSocket(
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    val topic = updateStatus.topic
    val message = updateStatus.message
    // Uses the same channel and state handling as the multi-toggle conversion.
    val outlet = topic.substringAfterLast("/toggle/").toIntOrNull() ?: 1
    val toggleState = message["toggleState"] as String?
    websocketParams["switch_0${outlet-1}"] = toggleState == "on"
}
