/*
 * Handles the preview-security-audio request. The body is parsed, and its buzzerAlarmJson goes
 * straight to SceneManager.handleBuzzerAlarm with an id string, followed by an ok() reply. A
 * missing or invalid body is reported through a WsRequestException with code 10002 before any
 * buzzer call happens.
 */
package com.galrenex.localweb.web.modules.security.handler

import com.galrenex.common.manager.scene.SceneManager
import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.security.SecurityActions
import com.galrenex.localweb.web.modules.security.protocol.toPreviewSecurityAudioRequest
import com.galrenex.localweb.web.util.RequestParamException
import com.galrenex.localweb.web.util.WsRequestException
import com.galrenex.localweb.web.util.dataObject
import com.galrenex.localweb.web.util.seq
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class PreviewSecurityAudioHandler : BaseWsMessageHandler(SecurityActions.PREVIEW_SECURITY_AUDIO) {
    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        val request =
            runCatching {
                context.dataObject()?.toPreviewSecurityAudioRequest()
                    ?: throw RequestParamException("缺少请求数据")
            }.getOrElse { e ->
                if (e is RequestParamException) {
                    throw WsRequestException(
                        WsHandleResult(
                            10002,
                            buildJsonObject {
                                put("message", e.message)
                            },
                            actionRsp
                        )
                    )
                }
                throw e
            }
        // The id is the message's seq when present, otherwise the current time in milliseconds as
        // a string. ok() is returned without checking what handleBuzzerAlarm did.
        val prtVar = context.seq()?.toString() ?: System.currentTimeMillis().toString()
        SceneManager.handleBuzzerAlarm(request.buzzerAlarmJson,prtVar)
        return ok()
    }
}
