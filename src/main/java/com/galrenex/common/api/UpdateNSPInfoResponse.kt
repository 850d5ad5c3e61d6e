/*
 * Reply to the info update. It keeps the updated device record as an untyped map when present.
 */
package com.galrenex.common.api

import com.galrenex.common.http.base.BaseResponse
import com.google.gson.annotations.SerializedName

/**
 * 更新 NSP 设备信息响应
 */
class UpdateNSPInfoResponse : BaseResponse() {
    @SerializedName("updatedThing")
    val updatedThing: Map<*, Any>? = null
}
