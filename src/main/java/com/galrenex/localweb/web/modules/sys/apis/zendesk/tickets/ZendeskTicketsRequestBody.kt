/*
 * Wraps the ticket under a single top-level ticket key, the shape getJsonBody serializes.
 */
package com.galrenex.localweb.web.modules.sys.apis.zendesk.tickets

import com.galrenex.common.http.base.BaseResponse

data class ZendeskTicketsRequestBody(
    val ticket: Ticket
) : BaseResponse()
