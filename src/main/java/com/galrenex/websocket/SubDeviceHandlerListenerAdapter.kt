/*
 * Bridges the handler's listener interface to the service listener. It serializes the JSONObject
 * and parses it back with Gson into a Map before forwarding.
 */
package com.galrenex.websocket

import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.websocket.handler.SubDeviceHandler
import com.google.gson.Gson
import org.json.JSONObject

// 监听器适配器：实现 SubDeviceHandler 的接口，委托给 IWebSocketService 的接口
class SubDeviceHandlerListenerAdapter(
    private val listener: IWebSocketService.SubDeviceHandlerListener
): SubDeviceHandler.SubDeviceHandlerListener {
    override fun onReceivedWSMessage(params: JSONObject) {
        // 转换 JSONObject 为 Map<String, Any>
        val paramsMap = Gson().fromJson(params.toString(), Map::class.java) as Map<String, Any>
        listener.onReceivedWSMessage(paramsMap)
    }
}
