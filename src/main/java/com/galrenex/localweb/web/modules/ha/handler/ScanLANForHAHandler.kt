/*
 * Handles the HA LAN scan request. It reads a required duration from the message data, starts the
 * scan on the sync-to-HA service, and replies at once with code 0 under the scan response action.
 */
package com.galrenex.localweb.web.modules.ha.handler

import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.ha.HAActions
import com.galrenex.localweb.web.util.dataObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long

/**
 * 处理 HA.scanLANForHA（局域网扫描 HA，由 SyncToHAService 处理）。
 */
class ScanLANForHAHandler : BaseWsMessageHandler(HAActions.SCAN_LAN_FOR_HA) {
    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        val obj = context.dataObject() ?: return fail(10002)
        // Missing data and a missing duration key both fail with 10002.
        val duration = obj["duration"]?.jsonPrimitive?.long
            ?: return fail(10002)
        val service = ServiceManager.syncToHAService ?: return fail(50011)
        service.startSearchHALan(LocalWebModule.requireContext(), duration)
        // The reply is built directly with a null payload so that it carries the
        // SCAN_LAN_FOR_HA_RSP action.
        return WsHandleResult(0, null, HAActions.SCAN_LAN_FOR_HA_RSP)
    }
}
