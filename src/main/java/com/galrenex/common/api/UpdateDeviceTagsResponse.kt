/*
 * Reply to the tag update. It exposes the updated device record as UpdatedThing when present.
 */
package com.galrenex.common.api

import com.galrenex.common.http.base.BaseResponse
import com.google.gson.annotations.SerializedName

/**
 * 更新设备标签响应
 */
class UpdateDeviceTagsResponse : BaseResponse() {
    @SerializedName("updatedThing")
    val updatedThing: UpdatedThing? = null
}
