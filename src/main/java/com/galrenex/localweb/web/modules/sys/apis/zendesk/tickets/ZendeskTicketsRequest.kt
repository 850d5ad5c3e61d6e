/*
 * Sends a ticket payload as a POST to a fixed tickets URL. The JSON body comes from the wrapped
 * ZendeskTicketsRequestBody, and the reply text is wrapped as is in ZendeskTicketsResponse.
 */
package com.galrenex.localweb.web.modules.sys.apis.zendesk.tickets

import android.content.Context

import com.galrenex.common.http.base.HttpMethod
import com.galrenex.localweb.web.modules.sys.apis.zendesk.BaseZendeskRequest
import com.google.gson.Gson
import com.google.gson.JsonObject

import java.lang.reflect.Type

class ZendeskTicketsRequest(
    context: Context,
    val requestBody: ZendeskTicketsRequestBody
) : BaseZendeskRequest<ZendeskTicketsResponse>(context) {

    override fun getUrl(): String {
        return "https://helpdesk.example/api/v2/tickets"
    }

    override fun getMethod(): HttpMethod {
        return HttpMethod.POST
    }

    override fun getResponseType(): Type {
        return Any::class.java
    }

    /**
     * Keeps the whole reply unparsed, so callers read any ticket data from the raw string.
     */
    override fun parseResponseWithOutData(jsonString: String): ZendeskTicketsResponse {
        return ZendeskTicketsResponse(jsonString)
    }

    override fun getJsonBody(): JsonObject {
        // Default Gson gives {"ticket": {...}} and leaves out null fields such as an unset
        // CustomField.value.
        return Gson().toJsonTree(requestBody).asJsonObject
    }
}
