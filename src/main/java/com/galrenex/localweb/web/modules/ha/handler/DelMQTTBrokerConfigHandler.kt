/*
 * Handles the request to remove the HA MQTT broker config. It hands the work to the sync-to-HA
 * service with the Android context and turns the service's boolean result into the reply.
 */
package com.galrenex.localweb.web.modules.ha.handler

import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.ha.HAActions

/**
 * 处理 HA.delMQTTBrokerConfig（移除 HA MQTT 配置，由 SyncToHAService 处理）。
 */
class DelMQTTBrokerConfigHandler : BaseWsMessageHandler(HAActions.DEL_MQTT_BROKER_CONFIG) {
    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        // A missing service fails with 50011, which differs from the 50010 used for the
        // HA-to-Matter service.
        val service = ServiceManager.syncToHAService ?: return fail(50011)
        val ctx = LocalWebModule.requireContext()
        val success = service.handleRemoveHAMQTTConfig(ctx)
        // A false result is reported as the generic code 500.
        return if (success) ok() else fail(500)
    }
}
