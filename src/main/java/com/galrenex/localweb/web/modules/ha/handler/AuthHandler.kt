/*
 * Handles the HA auth request. It decodes the message data into an AuthConfig and asks the
 * HA-to-Matter sync service to start authorisation with the address, port, protocol and redirect
 * values. It then replies with the redirect URL the service returns.
 */
package com.galrenex.localweb.web.modules.ha.handler

import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.ha.HAActions
import com.galrenex.localweb.web.modules.ha.model.AuthConfig
import com.galrenex.localweb.web.util.dataObject
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * 处理 HA.auth（Home Assistant 授权请求，异步）。
 */
class AuthHandler : BaseWsMessageHandler(HAActions.AUTH) {
    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        // Data that is missing or not an object fails with 10002 before any decoding.
        val dataObj = context.dataObject() ?: return fail(10002)
        val authData = Json.decodeFromJsonElement(AuthConfig.serializer(), dataObj)
        val service = ServiceManager.syncHAToMatterService ?: return fail(50010)
        // From here on, context is the Android context and hides the message context.
        val context = LocalWebModule.requireContext()
        val result = service.handleLocalWebHAAuth(
            context,
            authData.address,
            authData.port,
            authData.protocol,
            authData.redirectHost,
            authData.redirectUri
        )
        // A null result, a missing or non-Int connectStatus, or any value other than 0 all fail
        // with 50001; for example, a connectStatus of 1 gives 50001.
        if (result?.get("connectStatus") as? Int != 0) {
            return fail(50001)
        }
        // This is reached only when connectStatus is 0, and a missing or non-String redirectUrl
        // then fails with 50012.
        val redirectUrl = result?.get("redirectUrl") as? String ?: return fail(50012)
        return ok(buildJsonObject { put("redirectUrl", redirectUrl) })
    }
}
