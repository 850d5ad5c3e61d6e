/*
 * A Gson deserializer that turns a JSON object with an integer "template" and a "templateBody"
 * into an APIProxyRequestPayload. The body is decoded into the concrete template class that the
 * number selects. It returns null if either field is absent.
 */
package com.galrenex.zigbee.business.api_proxy_reques

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class APIProxyRequestDeserializer : JsonDeserializer<APIProxyRequestPayload> {


    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): APIProxyRequestPayload? {
        // Throws if the root element is not a JSON object.
        val jsonObject = json.asJsonObject
        val template = jsonObject.get("template")?.asInt ?: return null

        val templateBody = jsonObject.get("templateBody") ?: return null
        // Only template 2 (HTTP-to-WS proxy) is supported; anything else yields null
        val proxyRequestTemplate = when (template) {
             2 -> context.deserialize<ProxyRequestTemplate>(
                templateBody,
                 ProxyHttp2WsRequestTemplate::class.java
            )

            else -> null
        }

        // The template number is kept beside the body so templateType() can map it later.
        return proxyRequestTemplate?.let {
            APIProxyRequestPayload(
                template,
                proxyRequestTemplate
            )
        }
    }
}
