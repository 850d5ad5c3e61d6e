/*
 * Applies an MQTT broker configuration sent over the local web socket by decoding it and passing
 * its fields to syncToHAService.
 */
package com.galrenex.localweb.web.modules.ha.handler

import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.ha.HAActions
import com.galrenex.localweb.web.modules.ha.model.MQTTBrokerConfig
import com.galrenex.localweb.web.util.dataObject
import kotlinx.serialization.json.Json

/**
 * 处理 HA.setMQTTBrokerConfig（设置 HA MQTT Broker 配置，由 SyncToHAService 处理）。
 */
class SetMQTTBrokerConfigHandler : BaseWsMessageHandler(HAActions.SET_MQTT_BROKER_CONFIG) {
    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        // A request without a data object fails before anything is decoded.
        val dataObj = context.dataObject() ?: return fail(10002)
        // Unknown keys are ignored. A missing required field or a wrong type makes
        // decodeFromJsonElement throw instead of returning a failure code.
        val config = Json { ignoreUnknownKeys = true }.decodeFromJsonElement(MQTTBrokerConfig.serializer(), dataObj)
        val service = ServiceManager.syncToHAService ?: return fail(50011)
        service.handleLocalWebConfigMQTTBroker(
            LocalWebModule.requireContext(),
            config.server,
            config.username,
            config.password,
            config.authType,
            config.authEnabled,
            config.enable,
        )
        // Reported as success once handleLocalWebConfigMQTTBroker returns.
        return ok()
    }
}
