/*
 * Bridges the handler's result listener to the service's suspend listener. It converts the
 * JSONObject with JsonUtils.toMap and returns the listener's Int result to the handler as-is.
 */
package com.galrenex.websocket

import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.utils.JsonUtils.toMap
import com.galrenex.websocket.handler.SubDeviceHandler
import org.json.JSONObject

class SubDeviceHandlerResultListenerAdapter(
    private val listener: IWebSocketService.SubDeviceHandlerResultListener
): SubDeviceHandler.SubDeviceHandlerResultListener {
    override suspend fun onReceivedWSMessageWithResult(params: JSONObject): Int {
        // 转换 JSONObject 为 Map<String, Any>
        val paramsMap = params.toMap()
        return listener.onReceivedWSMessageWithResult(paramsMap)
    }
}
