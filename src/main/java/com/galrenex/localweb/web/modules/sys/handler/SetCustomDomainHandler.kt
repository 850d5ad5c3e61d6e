/*
 * Handles the set-custom-domain request by parsing the payload, normalizing the domain label,
 * validating it only when enabling, storing the setting, then registering or unregistering the
 * mDNS name and queuing a report of the new state. A parse failure becomes a 10002 response that
 * carries the exception message. An invalid label while enabling returns 10023 before anything is
 * stored or published.
 */
package com.galrenex.localweb.web.modules.sys.handler

import com.galrenex.common.lan.CustomDomainMdnsManager
import com.galrenex.common.model.CustomDomainInfo
import com.galrenex.common.repository.CommonDataRepository
import com.galrenex.common.utils.CustomDomainUtils
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.PendingReportManager
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.sys.SysActions
import com.galrenex.localweb.web.modules.sys.protocol.toSetCustomDomainRequest
import com.galrenex.localweb.web.util.RequestParamException
import com.galrenex.localweb.web.util.WsRequestException
import com.galrenex.localweb.web.util.dataObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * 设置自定义域名。
 * 更新后写入缓存、发布 mDNS、推送 WS 上报。
 */
internal class SetCustomDomainHandler :
    BaseWsMessageHandler(SysActions.SET_CUSTOM_DOMAIN) {

    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        val data = try {
            context.dataObject()?.toSetCustomDomainRequest()
                ?: throw RequestParamException("缺少请求数据")
        } catch (e: RequestParamException) {
            // A missing payload is raised as RequestParamException inside the try, so missing and
            // malformed data both end in the same 10002 response with a message.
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

        // The normalized label, not the raw input, is what gets validated, stored, published and
        // reported.
        val normalizedDomain = data.domain?.let { CustomDomainUtils.normalizeHostnameLabel(it) }
        // Validation applies only when enabling, so a disable request with an empty or invalid
        // domain still succeeds and is stored.
        if (data.enable && !CustomDomainUtils.isValidHostnameLabel(normalizedDomain)) {
            return fail(10023)
        }

        CommonDataRepository.setCustomDomainInfo(
            CustomDomainInfo(
                enable = data.enable,
                domain = normalizedDomain
            )
        )

        if (data.enable && normalizedDomain != null) {
            CustomDomainMdnsManager.register(
                LocalWebModule.requireContext(),
                normalizedDomain
            )
        } else {
            // Any request that does not both enable and carry a domain withdraws the published
            // name.
            CustomDomainMdnsManager.unregister()
        }

        // 推送 WS report 触发上报实体
        PendingReportManager.onWSReportHandle(
            mapOf(
                "customDomain" to mapOf(
                    "enable" to data.enable,
                    "domain" to (normalizedDomain ?: "")
                )
            )
        )

        return ok()
    }
}
