/*
 * Handles the HA unlink request by calling unLinkHA on the HA-to-Matter sync service and replying
 * with success; it reads no message data.
 */
package com.galrenex.localweb.web.modules.ha.handler

import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.ha.HAActions

/**
 * 处理 HA.delAuth（解除已绑定的 Home Assistant）。
 * 逻辑委托给 SyncHAToMatterService 执行。
 */
class DelAuthHandler : BaseWsMessageHandler(HAActions.DEL_AUTH) {
    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        // Fails with 50010 when that service is not registered.
        val service = ServiceManager.syncHAToMatterService ?: return fail(50010)
        service.unLinkHA()
        return ok()
    }
}
