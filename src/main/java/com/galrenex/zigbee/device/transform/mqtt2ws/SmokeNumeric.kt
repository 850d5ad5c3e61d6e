package com.galrenex.zigbee.device.transform.mqtt2ws

import android.util.Log
import com.galrenex.zigbee.UpdateStatus

/**
 * 消息转换 MQTT 转换 WebSocket
 */
fun transformSmokeNumeric(
    websocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus
) {
    val smoke = updateStatus.message["smoke"] as? Number
    val sequence = updateStatus.config.sequence
    
    // 当前检测到烟雾说明有烟雾
    smoke?.let { value ->
        Log.d("transformSmokeNumeric", "\u68c0\u6d4b\u5230\u70df\u96fe\u5177\u4f53\u6570\u503c\uff1a${value.toDouble()}")
        // A reading above 0 is reported as smoke detected and 0 as none; the raw value goes to
        // smokeValue.
        websocketParams["smoke"] = if (value.toDouble() > 0) 1 else 0
        websocketParams["trigTime"] = sequence
        websocketParams["smokeValue"] = value.toDouble()
    }
}
