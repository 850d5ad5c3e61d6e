/*
 * Carries the raw reply string that parseResponseWithOutData passes through without parsing.
 */
package com.galrenex.localweb.web.modules.sys.apis.zendesk.tickets

import com.galrenex.common.http.base.BaseResponse

data class ZendeskTicketsResponse(
    val data: String
) : BaseResponse()
