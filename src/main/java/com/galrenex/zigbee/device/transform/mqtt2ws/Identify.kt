package com.galrenex.zigbee.device.transform.mqtt2ws

import com.galrenex.zigbee.UpdateStatus

fun transformIdentify( websocketParams:MutableMap<String, Any>,updateStatus:UpdateStatus){
    // Any boolean identify report is mapped to key 0
    val identify = updateStatus.message["identify"]
    (identify as? Boolean)?.let {
        websocketParams["key"] = 0
    }
}
