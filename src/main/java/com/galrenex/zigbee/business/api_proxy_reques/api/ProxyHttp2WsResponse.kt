/*
 * Carries a proxied reply as raw JSON, and data is null when the reply was not an object.
 */
package com.galrenex.zigbee.business.api_proxy_reques.api

import com.galrenex.common.http.base.BaseResponse
import com.google.gson.JsonObject

class ProxyHttp2WsResponse(
    val data: JsonObject? = null
) : BaseResponse() {
    override fun toString(): String = "ProxyHttp2WsResponse(data=$data)"
}
