/*
 * Handles the refresh-fabric-list WebSocket action: fetches the showable fabrics from
 * FabricManager, pushes them out through fabricInfoNotify, then replies with
 * REFRESH_FABRIC_LIST_RSP and code 0. The message data is never read, and the fabric list travels
 * in the notification, not in the response.
 */
package com.galrenex.localweb.web.modules.matterBridge.handler

import com.galrenex.common.log.Logger
import com.galrenex.common.manager.fabric.FabricManager
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.WsMessageHandler
import com.galrenex.localweb.web.modules.matterBridge.MatterBridgeActions
import com.galrenex.localweb.web.modules.matterBridge.notifier.fabricInfoNotify

/** WS：刷新 Fabric 列表 */
object RefreshFabricListHandler : WsMessageHandler {

    private const val TAG = "MatterBridgeModule.RefreshFabricListHandler"

    override val action: String
        get() = MatterBridgeActions.REFRESH_FABRIC_LIST

    override suspend fun handle(context: WsMessageContext): WsHandleResult {
        try {
            val fabricManager = FabricManager.getInstance(LocalWebModule.requireContext())
            val appFabric = fabricManager.getShowableFabrics()
            // The notification is sent before the response is built, so if it throws, no success
            // result is returned and the catch block rethrows instead.
            fabricInfoNotify(appFabric)
            return WsHandleResult(0, action = MatterBridgeActions.REFRESH_FABRIC_LIST_RSP)
        } catch (e: Exception) {
            Logger.e(TAG, "$TAG Fail: $e")
            throw IllegalStateException("$TAG Fail: ${e.message}")
        }
    }
}
