/*
 * Copies alarm fields from MQTT updates into WebSocket params.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import android.util.Log
import com.galrenex.zigbee.UpdateStatus

fun transformAlarmMqtt2WebSocket(websocketParams: MutableMap<String, Any>, updateStatus: UpdateStatus) {
    (updateStatus.message["alarmType"] as? String)?.let {
        websocketParams["alarmType"] = it
        // triggerTime is the local receive time in epoch milliseconds, not a time taken from the
        // message.
        websocketParams["triggerTime"] = System.currentTimeMillis()
    }
}

/**
 * uiid 7044 的 mqtt消息中是 alarm, ws中是 smokeAlarm
 */
fun transform7044AlarmMqtt2WebSocket(websocketParams: MutableMap<String, Any>, updateStatus: UpdateStatus) {
    (updateStatus.message["alarm"] as? Boolean)?.let {
        // A Boolean alarm becomes 1 or 0. Non-Boolean values write nothing.
        val alarm = if (it) 1 else 0
        Log.d("transform7044AlarmMqtt2WebSocket", "收到警报信息 ${it} ${updateStatus.config.sequence}")
        websocketParams["smokeAlarm"] = alarm
    }
}
