/*
 * Gson target for the dispatch reply, adding port, domain and IP to BaseResponse; initializers
 * supply defaults when a field is absent.
 */
package com.galrenex.websocket.requests

import com.galrenex.common.http.base.BaseResponse
import com.google.gson.annotations.SerializedName

class DispatchResponse : BaseResponse() {
    @SerializedName("port")
    var port: Long = 0
        private set

    @SerializedName("domain")
    val domain: String = ""

    @SerializedName("IP")
    val IP: String = ""

}
