/*
 * Turns an API proxy payload into an HTTP request. The payload's template supplies the path,
 * method and JSON body, and the reply is kept as a loose JSON object instead of mapped fields.
 */
package com.galrenex.zigbee.business.api_proxy_reques.api

import android.content.Context
import android.util.Log
import com.galrenex.common.http.base.BaseRequest
import com.galrenex.common.http.base.HttpMethod
import com.galrenex.zigbee.business.api_proxy_reques.APIProxyRequestPayload
import com.galrenex.zigbee.business.api_proxy_reques.ProxyHttp2WsRequestTemplate
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.util.Locale

class ProxyHttp2WsRequest(
    context: Context,
    private val payload: APIProxyRequestPayload
) :
    BaseRequest<ProxyHttp2WsResponse>(context) {

    /**
     * Construction throws ClassCastException unless the payload's templateBody is a
     * ProxyHttp2WsRequestTemplate.
     */
    private val templateBody = payload.templateBody as ProxyHttp2WsRequestTemplate
    override fun getUrl(): String {
        // Leading slashes are stripped so getApiUrl gets a relative path, e.g. "/a/b" becomes
        // "a/b".
        return getApiUrl(templateBody.uri.trimStart('/'))
    }

    override fun getMethod(): HttpMethod {
        // Matching ignores case, and any other method, such as PUT or an empty string, is sent as
        // POST.
        return when (templateBody.method.uppercase(Locale.ROOT)) {
            "POST" -> HttpMethod.POST
            "GET" -> HttpMethod.GET
            else -> HttpMethod.POST
        }

    }

    override fun getJsonBody(): JsonObject {
        // A template without a body sends an empty JSON object.
        return templateBody.body ?: JsonObject()
    }

    override fun parseResponse(jsonString: String): ProxyHttp2WsResponse {
        Log.d("TAG", "parseResponse: $jsonString")
        // unparsable or non-object responses yield a response with null data
        return ProxyHttp2WsResponse(
            runCatching { JsonParser.parseString(jsonString).takeIf { it.isJsonObject }?.asJsonObject }.getOrNull()
        )
    }

    override fun getResponseType(): Type = object : TypeToken<ProxyHttp2WsResponse>() {}.type
}
