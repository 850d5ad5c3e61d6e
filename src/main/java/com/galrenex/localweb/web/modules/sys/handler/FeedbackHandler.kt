/*
 * Turns a feedback request from the web client into a Zendesk support ticket. When local logs are
 * requested, the logs are compressed and uploaded as an attachment, and the returned upload token
 * joins the ticket's uploads. Any failure in that step answers 10020. The ticket uses the
 * description as both body and subject, and carries the requester's name and email, a fixed tag,
 * and custom fields for device ID, app version and account. A missing or failed ticket response
 * answers 10021; otherwise the HTTP status and body are returned.
 */
package com.galrenex.localweb.web.modules.sys.handler

import com.galrenex.common.http.HttpClient
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.UserRepository
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.ui_delegate.CommonUIDelegateManager
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.sys.SysActions
import com.galrenex.localweb.web.modules.sys.apis.zendesk.attachments.AttachmentUploadsRequest
import com.galrenex.localweb.web.modules.sys.apis.zendesk.tickets.CustomField
import com.galrenex.localweb.web.modules.sys.apis.zendesk.tickets.Requester
import com.galrenex.localweb.web.modules.sys.apis.zendesk.tickets.Ticket
import com.galrenex.localweb.web.modules.sys.apis.zendesk.tickets.TicketComment
import com.galrenex.localweb.web.modules.sys.apis.zendesk.tickets.ZendeskTicketsRequest
import com.galrenex.localweb.web.modules.sys.apis.zendesk.tickets.ZendeskTicketsRequestBody
import com.galrenex.localweb.web.modules.sys.protocol.toFeedbackRequest
import com.galrenex.localweb.web.util.dataObject
import java.io.File
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class FeedbackHandler : BaseWsMessageHandler(SysActions.FEEDBACK) {
    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        // Missing data and data that does not parse both answer 10002.
        val data = context.dataObject() ?: return fail(10002)
        val request = data.toFeedbackRequest() ?: return fail(10002)
        // Copied into a mutable list so the log upload token can be appended; a null attachment
        // list starts empty.
        val attachments = request.attachments.orEmpty().toMutableList()
        if (request.localLogs) {
            val logFile = File(Logger.compressLog())
            val uploadRequest = AttachmentUploadsRequest(
                LocalWebModule.requireContext(),
                logFile
            )
            val attachmentsHttpClient = HttpClient.getInstance()
            // getOrNull turns a failed execution into null, so transport errors are handled by the
            // check below.
            val attachmentsResponse = attachmentsHttpClient.execute(uploadRequest).getOrNull()
            if (attachmentsResponse == null) {
                return fail(10020)
            }
            // 删除文件
            Logger.cleanLinkAndTar()
            // Cleanup runs once any response has arrived, before its success is checked.
            if (attachmentsResponse.isSuccess()) {
                attachments.add(attachmentsResponse.upload.token)
            } else {
                return fail(10020)
            }
        }

        // The version field is null when no UI delegate is registered.
        val zendeskTicketsRequest = ZendeskTicketsRequest(
            LocalWebModule.requireContext(),
            ZendeskTicketsRequestBody(Ticket(
                comment = TicketComment(
                    body = request.description,
                    uploads = attachments
                ),
                subject =request.description,
                requester = Requester(
                    name = request.name,
                    email = request.email
                ),
                tags = listOf("nspanelpro"),
                customFields = listOf(
                    CustomField(
                        id = 360007827712,
                        value = StaticDataManager.getDeviceID()
                    ),
                    CustomField(
                        id = 360011175192,
                        value = CommonUIDelegateManager.getDelegate()
                            ?.getAboutAppPublicVersion()
                    ),
                    CustomField(
                        id = 360007062471,
                        value = UserRepository.getInstance(LocalWebModule.requireContext()).getEweLinkAccount()
                    )
                )
            ))
        )


        val zendeskResponse = HttpClient.getInstance()
            .execute(zendeskTicketsRequest)
            .getOrNull()
        if (zendeskResponse == null || !zendeskResponse.isSuccess()) {
            return fail(10021)
        }

        // The reply echoes the ticket call's HTTP status code and response data under
        // "zendeskResponse".
        val successData = buildJsonObject {
            put("zendeskResponse", buildJsonObject {
                put("code", zendeskResponse.httpStatusCode)
                put("body", zendeskResponse.data)
            })
        }
        return ok(successData)
    }
}
