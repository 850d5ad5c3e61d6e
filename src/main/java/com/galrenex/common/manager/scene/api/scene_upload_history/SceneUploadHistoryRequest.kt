/*
 * Sends a scene's upload history to the server as a POST request. The body is the Gson
 * serialization of the given request body, and the reply is parsed as a plain BaseResponse.
 */
package com.galrenex.common.manager.scene.api.scene_upload_history

import android.content.Context
import com.galrenex.common.http.base.BaseRequest
import com.galrenex.common.http.base.BaseResponse
import com.galrenex.common.http.base.HttpMethod
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class SceneUploadHistoryRequest (
    context: Context,
    private val data: SceneUploadHistoryRequestBody
) : BaseRequest<BaseResponse>(context) {
    override fun getUrl(): String =
        getApiUrl("v2/d/scene/upload-history")
    override fun getResponseType(): Type =
        object : TypeToken<BaseResponse>() {}.type

    /**
     * Gson uses the property names as JSON keys, so renaming a field changes the key sent; by
     * default it omits null fields such as triggers or extra.
     */
    override fun getJsonBody(): JsonObject =
        Gson().toJsonTree(data).asJsonObject

    override fun getMethod(): HttpMethod =
        HttpMethod.POST
}
