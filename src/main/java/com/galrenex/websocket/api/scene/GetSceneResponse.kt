/*
 * Reply to GetSceneRequest; scenes stays empty when the JSON lacks a "scenes" field.
 */
package com.galrenex.websocket.api.scene

import com.galrenex.common.http.base.BaseResponse
import com.google.gson.annotations.SerializedName

class GetSceneResponse : BaseResponse() {
    @SerializedName("scenes")
    val scenes: List<Scene> = emptyList()
}
