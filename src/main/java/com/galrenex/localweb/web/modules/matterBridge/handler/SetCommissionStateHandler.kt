/*
 * Handles the set-commission-state WebSocket action: reads the enable flag, gets the matter bridge
 * service from ServiceHub, and turns its callback-based handleCommission into a suspending call.
 * The boolean result picks the response code: 0 on success and 500 on failure.
 */
package com.galrenex.localweb.web.modules.matterBridge.handler

import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.ServiceHub
import com.galrenex.common.utils.CoroutineScopeUtils
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.WsMessageHandler
import com.galrenex.localweb.web.modules.matterBridge.MatterBridgeActions
import com.galrenex.localweb.web.util.dataObject
import kotlinx.coroutines.coroutineScope
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonPrimitive

/** WS：控制配对开关 */
object SetCommissionStateHandler : WsMessageHandler {

    private const val TAG = "MatterBridgeModule.SetCommissionStateHandler"

    override val action: String
        get() = MatterBridgeActions.SET_COMMISSION_STATE

    override suspend fun handle(context: WsMessageContext): WsHandleResult {
        try {
            val jsonObject = context.dataObject()
            /**
             * 控制配对开关，缺省为 false
             */
            val enable = jsonObject?.get("enable")?.jsonPrimitive?.boolean ?: false
            val matterBridgeService = ServiceHub.getInstance(
                LocalWebModule.requireContext()
            ).getMatterBridgeService()
                ?: throw IllegalStateException("获取 matterBridgeService 为 null")
            // coroutineScope does not return until every coroutine launched in it has finished, so
            // handle waits for the launched commission work before building the response.
            val isSuccess = coroutineScope {
                CoroutineScopeUtils.launchWithAwaitResult(this) { callback ->
                    matterBridgeService.handleCommission(enable, 900, callback)
                }
            }
            Logger.d(TAG, "控制配对结果: isSuccess=$isSuccess")
            val code = if (!isSuccess) 500 else 0
            return WsHandleResult(code, action = MatterBridgeActions.SET_COMMISSION_STATE_RSP)
        } catch (e: Exception) {
            Logger.e(TAG, "$TAG Fail: $e")
            throw IllegalStateException("$TAG Fail: ${e.message}")
        }
    }
}
