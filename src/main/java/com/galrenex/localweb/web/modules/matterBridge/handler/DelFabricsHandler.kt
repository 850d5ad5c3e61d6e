/*
 * Handles the delete-fabrics WebSocket action: reads the fabricList array from the message data,
 * asks FabricManager to remove those fabrics over MQTT in one batch, and replies with
 * DEL_FABRICS_RSP carrying code 0 when the batch reports success and 500 otherwise.
 */
package com.galrenex.localweb.web.modules.matterBridge.handler

import com.galrenex.common.log.Logger
import com.galrenex.common.manager.fabric.FabricManager
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.WsMessageHandler
import com.galrenex.localweb.web.modules.matterBridge.MatterBridgeActions
import com.galrenex.localweb.web.util.dataObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive

/** WS：设备批量移除 fabric */
object DelFabricsHandler : WsMessageHandler {

    private const val TAG = "MatterBridgeModule.DelFabricsHandler"

    override val action: String
        get() = MatterBridgeActions.DEL_FABRICS

    override suspend fun handle(context: WsMessageContext): WsHandleResult {
        try {
            val jsonObject = context.dataObject()
            /**
             * 待移除的fabric列表，缺省为空列表
             */
            val fabricArray = jsonObject?.get("fabricList")?.jsonArray
            // Each element must be a JSON primitive, and its content becomes the fabric id string,
            // so the number 5 becomes "5". A missing data object or key gives an empty list, which
            // is still passed to the batch call.
            val fabricList = fabricArray?.map { it.jsonPrimitive.content } ?: emptyList()

            val fabricManager = FabricManager.getInstance(LocalWebModule.requireContext())
            val isSuccess = fabricManager.batchRemoveFabricsViaMqtt(fabricList)
            Logger.d(TAG, "删除 Fabrics 结果：isSuccess=$isSuccess")
            val code = if (!isSuccess) 500 else 0
            return WsHandleResult(code, action = MatterBridgeActions.DEL_FABRICS_RSP)
        } catch (e: Exception) {
            Logger.e(TAG, "$TAG Fail: $e")
            // A malformed fabricList, such as a non-array value or an object element, also ends up
            // here. It is logged and rethrown as IllegalStateException with only the original
            // message, without the original exception as its cause.
            throw IllegalStateException("$TAG Fail: ${e.message}")
        }
    }
}
