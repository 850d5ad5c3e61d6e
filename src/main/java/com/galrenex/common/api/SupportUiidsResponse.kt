/*
 * Reply holding the supported uiids as integers, or null when the field is missing.
 */
package com.galrenex.common.api

import com.galrenex.common.http.base.BaseResponse
import com.google.gson.annotations.SerializedName

/**
 * 获取支持 uiids 响应
 */
class SupportUiidsResponse : BaseResponse() {
    @SerializedName("uiids")
    val uiids: List<Int>? = null
}
