/*
 * Adds a Bluetooth module whose init step registers one request handler for
 * BTHome.setPairingState. The handler reads an optional state string from the message data. It
 * then sends a success response to the same session and reports that reply action as its result.
 */
package com.galrenex.localweb.web.modules.btHome

import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.WsMessageHandler
import com.galrenex.localweb.web.WsMessageManager
import com.galrenex.localweb.web.modules.BaseWsModule
import com.galrenex.localweb.web.util.dataObject
import com.galrenex.localweb.web.util.seq
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.jsonPrimitive

/**
 * 蓝牙模块
 */
class BTHomeModule : BaseWsModule("BTHome") {

    override suspend fun onInit(manager: WsMessageManager, scope: CoroutineScope) {
        super.onInit(manager, scope)

        registerRequest(
            "setPairingState",
            object : WsMessageHandler {
                override val action: String
                    get() = "BTHome.setPairingState"

                override suspend fun handle(context: WsMessageContext): WsHandleResult {
                    // 读取配对状态，当前仅读取不做处理
                    val pairingState = context.dataObject()?.get("state")?.jsonPrimitive?.content
                    // The reply action is the request action plus Rsp, so here it is
                    // BTHome.setPairingStateRsp. The seq is copied from the incoming message so
                    // the reply can be matched to its request.
                    context.manager.sendSuccessResponse(
                        sessionId = context.sessionId,
                        action = "${action}Rsp",
                        seq = context.seq()
                    )
                    return WsHandleResult(0, action = "${action}Rsp")
                }
            }
        )
    }
}
