/*
 * Sends an unmute (isOpen true) or mute command keyed to one client ID for the activity's deviceId
 * over the WebSocket service, on the IO dispatcher, returning the response map, or null when that
 * service is absent.
 */
package com.galrenex.nspanelpro.ui.details.camera

import android.util.Log
import com.galrenex.common.service_manager.ServiceManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun WebRtcViewerActivity.sendAudioSwitch(
    isOpen: Boolean,
    clientID: String
): Map<String, Any?>? = withContext(Dispatchers.IO) {

    val ctrlKey = if (isOpen) {
        "unmute"   // 开启
    } else {
        "mute"     // 关闭
    }

    Log.d("WebRtcViewerActivity", "sendAudioSwitch: 使用的控制键=$ctrlKey")

    // NO_SAVE_DB travels in the same request map as the command key.
    val response = ServiceManager
        .webSocketService
        ?.sendRelationalRequest(
            deviceId,
            mapOf(
                "$ctrlKey" to clientID,
                "NO_SAVE_DB" to true
            )
        )
    Log.d("WebRtcViewerActivity", "sendAudioSwitch: 响应结果=$response")

    response
}
