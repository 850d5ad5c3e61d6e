package com.galrenex.common.protocol.api

import com.galrenex.common.http.base.BaseResponse
import com.google.gson.annotations.SerializedName

/**
 * Wraps the histories array of the history reply, starting as an empty list.
 */
class DeviceHistoryResponse: BaseResponse() {
    @SerializedName("histories")
    val histories: List<Histories> = listOf()
}
