/*
 * Reply to the my-scene call: the scene list and the total count, each null when missing.
 */
package com.galrenex.common.api

import com.galrenex.common.http.base.BaseResponse
import com.google.gson.annotations.SerializedName

class MyScenesResponse : BaseResponse() {
    @SerializedName("scenes") val scenes: List<CloudSceneItem>? = null
    @SerializedName("total") val total: Int? = null
}
